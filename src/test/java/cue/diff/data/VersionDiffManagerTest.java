/*
 * Checks VersionDiffManager on small histories: each version is split into tokens, each version is
 * diffed to the next token by token, and each token's text is traced back to the earliest version
 * that has it. The helper builds versions with rising dates and no authors.
 */
package cue.diff.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cue.diff.Diff;
import cue.historyflow.api.ContentType;
import cue.historyflow.api.IVersion;
import cue.historyflow.api.impl.DocumentHistoryImpl;
import cue.historyflow.api.impl.VersionImpl;

import java.util.Date;

import org.junit.Test;

public class VersionDiffManagerTest {

    static DocumentHistoryImpl history(String... contents) {
        IVersion[] versions = new IVersion[contents.length];
        for (int i = 0; i < contents.length; i++) {
            VersionImpl v = new VersionImpl();
            // Dates of 0, 1 and 2 milliseconds keep the versions in the given order.
            v.setDate(new Date(i));
            v.setContent(contents[i]);
            versions[i] = v;
        }
        return new DocumentHistoryImpl("page", "here", versions, ContentType.PLAINTEXT);
    }

    @Test
    public void splitsEachVersionAndDiffsItToTheNext() {
        VersionDiffManager manager = new VersionDiffManager(history("aa\nbb\ncc", "aa\nxx\nbb\ncc", "xx\ncc"));
        DiffVersion[] v = manager.diffVersions;

        // Plain text splits into lines, and starts and length count only token characters, not the
        // breaks: aa, xx and bb take 2 each, so cc starts at 6 and the version is 8 long.
        assertEquals(4, v[1].tokens.length);
        assertEquals(6, v[1].tokens[3].start);
        assertEquals(8, v[1].length);
        // Equal texts in different versions share one String instance.
        assertSame(v[0].tokens[0].string, v[1].tokens[0].string);

        Diff diff = manager.getDiffToNext(v[0]);
        // aa stays at 0, bb and cc move one place down past the inserted xx, and xx in the second
        // version has no counterpart in the first.
        assertEquals(0, diff.firstToSecond(0));
        assertEquals(2, diff.firstToSecond(1));
        assertEquals(3, diff.firstToSecond(2));
        assertEquals(Diff.NO_CORRESPONDENCE, diff.secondToFirst(1));
        // The last version has no next one, so there is no diff.
        assertNull(manager.getDiffToNext(v[2]));
    }

    @Test
    public void firstUseIsTheEarliestVersionWithTheText() {
        VersionDiffManager manager = new VersionDiffManager(history("aa\nbb", "aa\nxx", "xx\nbb"));
        DiffVersion[] v = manager.diffVersions;

        // In "aa\nbb", "aa\nxx", "xx\nbb", xx first appears in version 1, while bb counts from
        // version 0 although version 1 lacks it: first use is the earliest version with the text,
        // not the start of its latest unbroken run.
        assertSame(v[1], manager.getFirstUse(v[2].tokens[0]));
        assertSame(v[0], manager.getFirstUse(v[2].tokens[1]));
        try {
            // A token that no version contains is an error rather than a null result.
            manager.getFirstUse(new Token("never", 0));
            throw new AssertionError("no first use expected");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aSentenceKeepsItsFirstVersionWhenOthersAreAddedAfterOrBeforeIt() {
        String baked = "It is usually baked.";
        IVersion[] versions = history("<p>Bread is food. " + baked + "</p>",
            "<p>Bread is food. " + baked + " It is sold fresh.</p>",
            "<p>Bread is food. Rye is too. " + baked + " It is sold fresh.</p>").getVersions();
        VersionDiffManager manager = new VersionDiffManager(new DocumentHistoryImpl("page", "here", versions, ContentType.HTML));

        for (DiffVersion version : manager.diffVersions) {
            for (Token token : version.tokens) {
                if (token.string.startsWith(baked))
                    assertSame(manager.diffVersions[0], manager.getFirstUse(token));
            }
        }
    }
}
