/*
 * Checks LindsayAlgorithm's mapping from the first sequence to the second: elements occurring once
 * in both anchor a match that grows over equal neighbours, while repeats without any anchor stay
 * at -1.
 */
package cue.diff.lindsay;

import static org.junit.Assert.assertEquals;

import cue.diff.Diff;

import org.junit.Test;

public class LindsayAlgorithmTest {

    /**
     * Maps each index of a to its partner in b, or to -1 where there is none.
     */
    private static int[] firstToSecond(Object[] a, Object[] b) {
        Diff diff = new LindsayAlgorithm().createDiff(a, b);
        int[] map = new int[a.length];
        for (int i = 0; i < a.length; i++)
            map[i] = diff.firstToSecond(i);
        return map;
    }

    @Test
    public void matchesUniqueElementsAndGrowsTheMatchBothWays() {
        assertEquals("[1, 2, 3, -1]", java.util.Arrays.toString(
            firstToSecond(new String[] { "a", "b", "c", "d" }, new String[] { "x", "a", "b", "c" })));
        // u is the only unique element, and from it the match grows to the p on each side.
        assertEquals("[0, 1, 2]", java.util.Arrays.toString(
            firstToSecond(new String[] { "p", "u", "p" }, new String[] { "p", "u", "p" })));
    }

    @Test
    public void leavesRepeatedElementsWithoutAnAnchorUnmatched() {
        assertEquals("[-1, -1]", java.util.Arrays.toString(
            firstToSecond(new String[] { "p", "p" }, new String[] { "p", "p" })));
    }
}
