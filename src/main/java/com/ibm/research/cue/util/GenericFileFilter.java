package com.ibm.research.cue.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter that can be converted to a javax.swing.filechooser 
 * FileFilter.
 *
 */
public abstract class GenericFileFilter implements FileFilter {
  /** The name of this filter, shown to the user in swing widgets.
   */
  public final String name;
  
  /**
   * Constructor
   * @param name The name of this filter, shown to the user in swing widgets
   */
  public GenericFileFilter(String name) {this.name = name;}
  
  /**
   * Created on first use and then reused, with no synchronization, so two threads may each build
   * one.
   */
  private javax.swing.filechooser.FileFilter swingFilter = null;
  
  /**
   * Gets the <code>javax.swing.filechooser</code> version of this file filter.
   */
  public javax.swing.filechooser.FileFilter getSwingFilter() {
    if (swingFilter == null) {
      swingFilter = new SwingFilter(this);
    }
    return swingFilter;
  }
  
  private static class SwingFilter extends javax.swing.filechooser.FileFilter {
    private GenericFileFilter filter;
    public SwingFilter(GenericFileFilter filter) {
      this.filter = filter;
    }
    public boolean accept(File f) {
      return filter.accept(f);
    }
    public String getDescription() {
      return filter.name;
    }
  }
  
  public static GenericFileFilter not(final GenericFileFilter f) {
    // The combined names are only labels for display; they do not affect how files are matched.
    return new GenericFileFilter("Not " + f.name) {
      public boolean accept(File file) {
        return !f.accept(file);
      }
    };
  }
  
  public static GenericFileFilter and(final GenericFileFilter a, final GenericFileFilter b) {
    return new GenericFileFilter("(" + a.name + " and " + b.name + ")") {
      public boolean accept(File file) {
        // This short-circuits, so b is never consulted for files that a rejects.
        return (a.accept(file) && b.accept(file));
      }
    };
  }
  
  public static GenericFileFilter or(final GenericFileFilter a, final GenericFileFilter b) {
    return new GenericFileFilter("(" + a.name + " or " + b.name + ")") {
      public boolean accept(File file) {
        return (a.accept(file) || b.accept(file));
      }
    };
  }
}
