/*
 * Defines a closed hierarchy of platform markers: abstract Windows and Mac groupings for
 * instanceof checks, and concrete leaves whose toString gives a readable platform name.
 */
package com.ibm.research.cue.platform;

public abstract class PlatformType {

  static class WindowsType extends PlatformType {};
  static class MacType extends PlatformType {};

  static class Windows9X extends WindowsType {
    public String toString() { return "Windows 95, 98, or ME"; }
  };

  static class WindowsNT extends WindowsType {
    public String toString() { return "Windows NT, 2000, or XP"; }
  };

  static class MacOSX extends MacType {
    public String toString() { return "Mac OS X"; }
  };

  static class Unknown extends PlatformType {
    public String toString() { return "Unknown Platform"; }
  };

  /**
   * The package-private constructor keeps subclassing within this package.
   */
  PlatformType() {
  }

}
