/*
 * Detects the running Java version and operating system once, when the class loads, from system
 * properties, and keeps them in static fields that the query methods only read, so no setup call
 * is needed. It also opens a URL in the default browser with a platform-specific command, showing
 * an error dialog if launching fails.
 */
package com.ibm.research.cue.platform;

import com.ibm.research.cue.platform.PlatformType.*;

import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;

public class PlatformUtil {

  public static final int VM_13 = 1;
  public static final int VM_14 = 2;
  public static final int VM_15 = 3;
  public static final int UNKNOWN = -1;

  private static PlatformType platform;
  private static int vm;
  public static final String vendor = System.getProperty("java.vendor");

  static {
    String version = System.getProperty("java.version");
    // Matched by prefix, so "1.4.2_05" gives VM_14, and any other version string gives UNKNOWN.
    if (version.startsWith("1.3")){
        vm = VM_13;
    } else if (version.startsWith("1.4")) {
        vm = VM_14;
    } else if (version.startsWith("1.5")) {
        vm = VM_15;
    } else {
        vm = UNKNOWN;
    }

    // Lowercased so the checks below ignore case; for example "Windows XP" contains none of 98, 95
    // or me and becomes WindowsNT, while "Windows Me" becomes Windows9X.
    String os = System.getProperty("os.name").toLowerCase();
    if (os.indexOf("mac os x") != -1){
        platform = new MacOSX();
    }else if (os.startsWith("win")) {
      if (os.indexOf("98") == -1 && os.indexOf("95") == -1 && os.indexOf("me") == -1) {
        platform = new WindowsNT();
      } else {
        platform = new Windows9X();
      }
    } else {
      platform = new Unknown();
    }
  }

  private PlatformUtil() {
  }

  public static boolean isMac() {
    return (platform instanceof MacType);
  }

  public static boolean isWin() {
    return (platform instanceof WindowsType);
  }

  public static boolean isWinNT() {
    return (platform instanceof WindowsNT);
  }

  public static boolean isWin9X() {
    return (platform instanceof Windows9X);
  }

  public static boolean is13(){
    if (vm==VM_13){
        return true;
    }
    return false;
  }

  public static boolean is14(){
    if (vm==VM_14){
        return true;
    }
    return false;
  }

  public static boolean is15(){
    if (vm==VM_15){
        return true;
    }
    return false;
  }

  public static void showUrl(URL url) {
    try {
      String urlString = url.toExternalForm();
      if (isMac()) {
        // The Mac OS X open command will open a URL 
        // in the default browser
        Runtime.getRuntime().exec(new String[] { "open", urlString });
      } else {    
        // Every non-Mac platform, Unknown included, takes this cmd.exe start path; the empty
        // quoted argument fills start's window-title slot, so the quoted URL is taken as the
        // target.
        Runtime.getRuntime().exec(
                new String[] 
                {   
                    "cmd.exe",
                    "/c",
                    "start", 
                    "\"\"",
                    "\"" + urlString + "\""
                }
            );   
      }
    } catch (IOException e) { 
      // A null parent centres the dialog on the screen.
      JOptionPane.showMessageDialog(null, "Cannot launch browser: " +
                                    e.getMessage(), "Cannot launch browser", 
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  public static void main(String [] args) {
   System.err.println(platform);
  }

}
