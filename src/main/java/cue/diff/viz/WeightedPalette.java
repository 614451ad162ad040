package cue.diff.viz;

import java.util.Arrays;

/**
 * A 1D color map using the Golden Ratio.
 *
 */

public class WeightedPalette {

    /**
     * The Golden Ratio, i.e. values each separated by 0.618034, are a good palette in 1D.
     */
    static final double PHI = (1.0 + Math.sqrt(5.0)) / 2.0;

    /**
     * A reference to an indexed array element that sorts by the element's value.
     */
    static class ArrayRef implements Comparable {

        /**
         * The index of the referenced array element.
         */
        int index;

        /**
         * The value referenced by the index,
         * stored at construction time.
         */
        double val;

        /**
         * Constructs a new index and value pair from the array.
         *
         * @param values
         *            array of values
         * @param index
         *            index of the entry in the array
         */
        ArrayRef(double[] values, int index) {
            // The value is copied at construction, so hues() can overwrite val without changing
            // the weight array.
            this.index = index;
            val = values[index];
        }

        /**
         * Compares the value of this entry against the value of the other reference.
         *
         * @return -1, 0 or 1 as this value is less than, equal to or greater than the other.
         */
        public int compareTo(Object o) {
            // compareTo uses the stored val, which changes between the two sorts in hues().
            double d = val - ((ArrayRef) o).val;
            if (d == 0)
                return 0;
            else if (d < 0)
                return -1;
            return 1;
        }
    }

    /**
     * Create an array of hue values representing colors for a 1D weight.
     * Equal weights will be separated as much as possible.
     *
     * @param weight
     *            weight measure in arbitrary units
     * @return color points
     */
    public static float[] hues(double[] weight) {

        // determine the sum of the weights
        int n = weight.length;
        // If every weight is zero, sum is 0 and each hue comes out NaN; an empty array gives an
        // empty result.
        double sum = 0.0;
        int i;
        for (i = 0; i < n; i++)
            sum += weight[i];

        // index the weight array
        ArrayRef[] ref = new ArrayRef[n];
        for (i = 0; i < n; i++)
            ref[i] = new ArrayRef(weight, i);
        // The first sort ranks the entries by weight, so weights next to each other in that order
        // are given golden-ratio steps that land far apart.
        Arrays.sort(ref);

        // compute a palette
        double h = 0.0;
        for (i = 0; i < n; i++) {
            ref[i].val = h;
            // The step is PHI modulo 1, about 0.618, so the values run 0, 0.618, 0.236, 0.854, and
            // so on.
            h = (h + PHI) % 1.0;
        }

        // sort by palette value
        Arrays.sort(ref);

        // compute hues
        h = 0.0;
        // The second sort puts the entries in palette order. The hue range is then divided in that
        // order, each entry getting a slice as wide as its weight.
        float[] hues = new float[n];
        for (i = 0; i < n; i++) {
            int j = ref[i].index;
            // The hue is the middle of the entry's slice. Example: weights {1,3} in that order
            // give 0.5/4=0.125 and (1+1.5)/4=0.625.
            hues[j] = (float) ((h + weight[j] / 2.0) / sum);
            h += weight[j];
        }

        // return the hues
        return hues;
    }
}
