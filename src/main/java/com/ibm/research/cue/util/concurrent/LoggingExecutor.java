package com.ibm.research.cue.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.Executor;

import java.util.logging.Logger;

/**
 * An executor that wraps another executor and will log the case that something is interrupted while trying to
 * execute() a command.
 */
public class LoggingExecutor implements Executor {
   
   private final Executor delegate;
   private final Logger logger;
   
   public LoggingExecutor( Executor delegate, Logger logger ) {
      this.delegate = delegate;
      this.logger = logger;
   }
   
   /* (non-Javadoc)
    * @see EDU.oswego.cs.dl.util.concurrent.Executor#execute(java.lang.Runnable)
    */
   public void execute( Runnable command ) {
      
      // An interruption while enqueuing is logged and swallowed, so the command is then not run
      // and the caller is not told.
      try {
         
         delegate.execute( command );
         
      } catch( InterruptedException e ) {
         
         logger.severe( new StringBuffer( "Unexpected interruption while enqueuing task \"" ).append( command ).append( "\"" ).toString() );
         
      }
      
   }
   
}
