/*
 * Renders a three-version plain-text history with PostscriptRenderer and checks the dump.ps file
 * it writes in the working directory for the PostScript header, the closing showpage and how many
 * fill and stroke commands it holds.
 */
package cue.diff.viz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cue.historyflow.api.ContentType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PostscriptRendererTest {

    @Test
    public void writesThePageOfFlowsToDumpPs() throws Exception {
        DisplayInfo display = new DisplayInfo();
        display.setHistory(HistoryGUITest.history(ContentType.PLAINTEXT, new String[] { "amy", "bob", "amy" },
            new String[] { "alpha\nbeta", "alpha\nbeta\ngamma", "beta\ngamma\nok" }));

        PostscriptRenderer.renderToFile(display, 400, 300);

        String ps = new String(Files.readAllBytes(new File("dump.ps").toPath()));
        assertTrue(ps.startsWith("%!PS-2.0\n"));
        assertTrue(ps.endsWith("showpage\n"));
        // the black page, then alpha and beta into version 2, then beta and gamma into version 3
        assertEquals(5, ps.split("\nfill\n").length - 1);
        // Splitting on a separator and subtracting one counts its occurrences, so exactly three
        // stroke lines are expected.
        assertEquals(3, ps.split("\nstroke\n").length - 1);
    }
}
