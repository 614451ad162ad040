/*
 * Shared file filters, each an anonymous GenericFileFilter with a description string, that decide
 * acceptance from case-insensitive name suffixes, file kind or hidden status. Each _D variant
 * accepts directories as well as whatever its base filter accepts, and IMAGES combines GIF and JPG
 * with .png.
 */
package com.ibm.research.cue.util;

import java.io.File;

public interface FileFilterConstants {

  public static final GenericFileFilter ALL = new GenericFileFilter("All") {
    public boolean accept(File f) {
      return true;
    }
  };

  public static final GenericFileFilter DIRECTORIES = new GenericFileFilter("Directories") {
    public boolean accept(File f) {
      // isDirectory is false for a path that does not exist, so such entries are rejected.
      return f.isDirectory();
    }
  };

  public static final GenericFileFilter FILES = new GenericFileFilter("Files") {
    public boolean accept(File f) {
      return f.isFile();
    }
  };

  public static final GenericFileFilter GIF = new GenericFileFilter("GIF Image Files") {
    public boolean accept(File f) {
      // Lowercased first, so "LOGO.GIF" passes.
      String s = f.getName().toLowerCase();
      return s.endsWith(".gif");
    }
  };

  public static final GenericFileFilter HTML = new GenericFileFilter("HTML Files") {
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      // Stylesheets ending in .css count as HTML here.
      if (s.endsWith(".htm") ||
          s.endsWith(".html") || 
          s.endsWith(".css")) {
        return true;
      }
      return false;
    }
  };

  /**
   * Same description as HTML; it differs only by also accepting directories.
   */
  public static final GenericFileFilter HTML_D = new GenericFileFilter("HTML Files") {
    public boolean accept(File f) {
      // The directory check comes first, so HTML's name test runs only for non-directories.
      if (f.isDirectory() || HTML.accept(f)) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter IMAGES = new GenericFileFilter("Image Files") {
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      // Refers to JPG, declared further down; accept runs only after the interface's fields are
      // all initialised, so JPG is set by the time this line executes.
      if (GIF.accept(f) ||
          JPG.accept(f) ||
          s.endsWith(".png")) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter IMAGES_D = new GenericFileFilter("Image Files") {
    public boolean accept(File f) {
      if (f.isDirectory() || IMAGES.accept(f)) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter JPG = new GenericFileFilter("JPEG Image Files") {
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      // Three suffixes are accepted: "photo.JPEG" lowercases to "photo.jpeg" and passes.
      if (s.endsWith(".jpg") ||
          s.endsWith(".jpeg") ||
          s.endsWith(".jpe")) {
        return true;
      }
      return false;
    }
  };

  /**
   * Rejects any name starting with a dot, such as ".profile", whether file or directory.
   */
  public static final GenericFileFilter NO_DOT = new GenericFileFilter("Regular Files") {
    public boolean accept(File f) {
      return !f.getName().startsWith(".");
    }
  };

  public static final GenericFileFilter NON_HIDDEN_DIRECTORIES = new GenericFileFilter("Directories") {
    public boolean accept(File f) {
      // Both conditions are needed: a hidden directory or any ordinary file is rejected.
      if (f.isDirectory() && !f.isHidden()) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter PDF = new GenericFileFilter("PDF Files") {
    public boolean accept(File f) {
      // Checks the name only, so a directory named "x.pdf" is accepted too.
      return f.getName().toLowerCase().endsWith(".pdf");
    }
  };

  public static final GenericFileFilter PDF_D = new GenericFileFilter("PDF Files") {
    public boolean accept(File f) {
      if (f.isDirectory() || PDF.accept(f)) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter SOUND = new GenericFileFilter("Sound Files") {
    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      // Besides audio suffixes, .mov and .avi names are also accepted.
      if (s.endsWith(".au") ||
          s.endsWith(".wav") ||
          s.endsWith(".mp3") ||
          s.endsWith(".mov") ||
          s.endsWith(".avi") ||
          s.endsWith(".aiff")) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter SOUND_D = new GenericFileFilter("Sound Files") {
    public boolean accept(File f) {
      if (f.isDirectory() || SOUND.accept(f)) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter TXT = new GenericFileFilter("Text Files") {
    public boolean accept(File f) {
      // Only the .txt suffix is recognised; other text suffixes are rejected.
      return f.getName().toLowerCase().endsWith(".txt");
    }
  };

  public static final GenericFileFilter TXT_D = new GenericFileFilter("Text Files") {
    public boolean accept(File f) {
      if (f.isDirectory() || TXT.accept(f)) {
        return true;
      }
      return false;
    }
  };

  public static final GenericFileFilter ZIP = new GenericFileFilter("Zip Files") {
    public boolean accept(File f) {
      return f.getName().toLowerCase().endsWith(".zip");
    }
  };

  /**
   * Accepts directories plus any name ending in .zip, in any case.
   */
  public static final GenericFileFilter ZIP_D = new GenericFileFilter("Zip Files") {
    public boolean accept(File f) {
      if (f.isDirectory() || ZIP.accept(f)) {
        return true;
      }
      return false;
    }
  };

}
