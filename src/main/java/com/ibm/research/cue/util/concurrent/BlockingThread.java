package com.ibm.research.cue.util.concurrent;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.lang.reflect.InvocationTargetException;

/**
 * A thread for blocking requests. This is useful for when a blocking call should be made asynchronously. The
 * BlockingThread class allows all of this to be accomplished with a FIFO queueing mechanism. The user can specify
 * anything and the EDU.oswego.cs.dl.util.concurrent.Callable mechanism will be used.
 */
public class BlockingThread {

   /**
    * A pool of exactly one thread, so submitted calls run one at a time in the order they were
    * queued.
    */
   private final PooledExecutor commandExecutor;

   public BlockingThread() {

      /*
       * One and only one thread is created for each object. This is all that is needed to handle blocking requests.
       */
      commandExecutor = new PooledExecutor(1);
      // When the single thread is busy, the submitting caller waits instead of the task being
      // rejected or run on the caller's thread.
      commandExecutor.waitWhenBlocked();

   }

   /**
    * Asynchronous invocation of blocking calls. This method will block until the call is complete (very important to
    * note). The Callable class that hold the blocking call is given to the methods which executes control to a thread
    * waiting in a FIFO loop. When it's the Callable object's turn to be executed, call() is executed.
    * 
    * @param command the callable wrapping the blocking call
    * @return the result of the callable
    * @throws InterruptedException
    * @throws InvocationTargetException
    */
   public Object invoke(Callable command) throws InterruptedException, InvocationTargetException {

      // The setter runnable stores the callable's result or its exception in this future, which
      // get() then hands back.
      final FutureResult futureResult = new FutureResult();
      final Runnable runner = futureResult.setter(command);
      commandExecutor.execute(runner);

      // Blocks the caller until the pooled thread has run the command; an exception from call()
      // surfaces here as InvocationTargetException.
      return futureResult.get();

   }

}
