/*
 * Checks that every platform and Java version query reports false on the machine running the test,
 * and that main then prints only "Unknown Platform" to standard error.
 */
package com.ibm.research.cue.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PlatformUtilTest {

    @Test
    public void thisLinuxJavaIsNoKnownPlatformOrVm() {
        assertFalse(PlatformUtil.isMac() || PlatformUtil.isWin() || PlatformUtil.isWinNT() || PlatformUtil.isWin9X());
        assertFalse(PlatformUtil.is13() || PlatformUtil.is14() || PlatformUtil.is15());

        // Standard error is swapped for a buffer while main runs and restored in finally, so a
        // failure cannot leave the stream redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            PlatformUtil.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertEquals("Unknown Platform", printed.toString().trim());
    }
}
