/*
 * Holds one E series at a time as integer digit strings. setSeries takes every 1st, 2nd or 4th
 * entry of the E24 or E192 table and sets shift, and every later value is built as digits x 10^k.
 * nearestOf snaps any positive number onto that grid, and valuesIn lists the grid values inside a
 * range. pair and findBestPair combine the two to search two- and three-resistor combinations.
 * Results land in public fields, several names per result, so a caller reads them after
 * findNearest, findBestPair, findRatio or calculate, and a later call overwrites them.
 */
package it.android.demi.elettronica.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * IEC 60063 preferred-number series (E6 ... E192): nearest standard value in any decade, and the
 * standard pairs whose ratio, sum or parallel value comes closest to a target. Results are left
 * in public fields.
 */
public class ESeries {

    /**
     * The constant order equals the setSeries index, because the constructor and
     * setSeries(SeriesType) pass ordinal().
     */
    public enum SeriesType { E6, E12, E24, E48, E96, E192 }

    /** Spinner labels; the index is the one setSeries(int) takes. */
    public static final String[] seriesNames = {"E6", "E12", "E24", "E48", "E96", "E192"};

    // E24 with its historical values; E12 and E6 are every 2nd and 4th entry
    private static final int[] E24 = {10, 11, 12, 13, 15, 16, 18, 20, 22, 24, 27, 30,
            33, 36, 39, 43, 47, 51, 56, 62, 68, 75, 82, 91};
    // E192; E96 and E48 are every 2nd and 4th entry
    private static final int[] E192 = {100, 101, 102, 104, 105, 106, 107, 109, 110, 111, 113, 114,
            115, 117, 118, 120, 121, 123, 124, 126, 127, 129, 130, 132, 133, 135, 137, 138, 140, 142,
            143, 145, 147, 149, 150, 152, 154, 156, 158, 160, 162, 164, 165, 167, 169, 172, 174, 176,
            178, 180, 182, 184, 187, 189, 191, 193, 196, 198, 200, 203, 205, 208, 210, 213, 215, 218,
            221, 223, 226, 229, 232, 234, 237, 240, 243, 246, 249, 252, 255, 258, 261, 264, 267, 271,
            274, 277, 280, 284, 287, 291, 294, 298, 301, 305, 309, 312, 316, 320, 324, 328, 332, 336,
            340, 344, 348, 352, 357, 361, 365, 370, 374, 379, 383, 388, 392, 397, 402, 407, 412, 417,
            422, 427, 432, 437, 442, 448, 453, 459, 464, 470, 475, 481, 487, 493, 499, 505, 511, 517,
            523, 530, 536, 542, 549, 556, 562, 569, 576, 583, 590, 597, 604, 612, 619, 626, 634, 642,
            649, 657, 665, 673, 681, 690, 698, 706, 715, 723, 732, 741, 750, 759, 768, 777, 787, 796,
            806, 816, 825, 835, 845, 856, 866, 876, 887, 898, 909, 920, 931, 942, 953, 965, 976, 988};

    /** E24 and E12 mantissas, 1.0 ... 9.1 and 1.0 ... 8.2. */
    public static final double[] e24Mantissas = mantissas(1);
    /**
     * These initializers call mantissas, which reads E24, so they must stay below E24's
     * declaration or E24 would still be null when they run.
     */
    public static final double[] e12Mantissas = mantissas(2);

    // Several names per result, one per calling screen
    public double nearest, nearestValue, snapped, normalized;
    /**
     * Filled by findBestPair: the R1 and R2 whose ratio is closest to the target, and the error in
     * percent.
     */
    public double bestR1, ratioFirst, r1, bestR2, ratioSecond, r2, ratioError;
    /**
     * Filled by calculate: R1 over the sum R2a+R2b, and R1 over R2a in parallel with R2b, each
     * with its percent error.
     */
    public double seriesR1, seriesR2a, seriesR2b, seriesError;
    public double parallelR1, parallelR2a, parallelR2b, parallelError;
    public double series1, series2, parallel1, parallel2;

    /**
     * The ascending digits of the chosen series: two digits (10 ... 91) for E6 to E24, three (100
     * ... 988) for E48 to E192.
     */
    private int[] digits;
    private int shift;   // digits x 10^k lies in [10^(k+shift), 10^(k+shift+1))

    public ESeries(SeriesType type) {
        setSeries(type.ordinal());
    }

    public void setSeries(SeriesType type) {
        setSeries(type.ordinal());
    }

    /** 0 E6, 1 E12, 2 E24, 3 E48, 4 E96, 5 E192. */
    public void setSeries(int index) {
        // Indexes 0 to 2 take E24 and 3 to 5 take E192, with a step of 4, 2 or 1 by index % 3.
        // Example: index 1 gives step 2 and the 12 digits 10, 12, 15 ... 82; index 3 gives step 4
        // and 48 digits.
        int[] base = index < 3 ? E24 : E192;
        int step = 4 >> (index % 3);
        shift = index < 3 ? 1 : 2;
        digits = new int[base.length / step];
        for (int i = 0; i < digits.length; i++)
            digits[i] = base[i * step];
    }

    public void selectSeries(int index) { setSeries(index); }

    public void findNearest(double v) {
        nearest = nearestValue = snapped = normalized = nearestOf(v);
    }

    public void normalize(double v) { findNearest(v); }

    // The ratio searches run R1 over the series values of the 1k...10k decade; R2 follows.
    public void findBestPair(double ratio) {
        findBestPair(ratio, 1e3);
    }

    /**
     * The LM317's R1/R2: R1 over 100...1k (its usual 240 ohms is in that decade), so that the
     * adjust-pin current through R2, which the ratio leaves out, adds little to Vout.
     */
    public void findRatio(double ratio) {
        findBestPair(ratio, 100);
    }

    /**
     * Tries each series value of [lo, 10·lo) as R1, snaps a/ratio to the series for R2, and keeps
     * the smallest relative error; strict < keeps the smallest R1 on ties. Example, E24 and ratio
     * 2: 1000 gives 510 (-2%), 1100 gives 560, and 1500 gives exactly 750, so R1 = 1500, R2 = 750,
     * 0%.
     */
    private void findBestPair(double ratio, double lo) {
        double best = Double.POSITIVE_INFINITY;
        for (double a : valuesIn(lo, 10 * lo)) {
            double b = nearestOf(a / ratio);
            double err = a / b / ratio - 1;
            if (Math.abs(err) < Math.abs(best)) {
                best = err;
                bestR1 = ratioFirst = r1 = a;
                bestR2 = ratioSecond = r2 = b;
            }
        }
        // A signed percentage: positive when the pair's ratio is above the target.
        ratioError = best * 100;
    }

    /**
     * Fills every result for v: the nearest value; as a ratio, R1/R2, R1/(R2a+R2b) and
     * R1/(R2a||R2b) with their % errors; as a capacitance, the pairs whose series value
     * C1C2/(C1+C2) (series1/2) and parallel value C1+C2 (parallel1/2) come closest to v.
     */
    public void calculate(double v) {
        findNearest(v);
        // series1/series2 use pair with parallel set, because capacitors in series combine as
        // product over sum.
        double[] p = pair(v, true);
        series1 = p[0];
        series2 = p[1];
        p = pair(v, false);
        parallel1 = p[0];
        parallel2 = p[1];

        findBestPair(v);
        double bestS = Double.POSITIVE_INFINITY, bestP = Double.POSITIVE_INFINITY;
        // For each R1 in 1k ... 10k the R2 combination must come to R1/v. A pair that pair() left
        // as NaN has a NaN error, which never passes the < test, so it is never kept.
        for (double a : valuesIn(1e3, 1e4)) {
            double[] s = pair(a / v, false);
            double err = a / (s[0] + s[1]) / v - 1;
            if (Math.abs(err) < Math.abs(bestS)) {
                bestS = err;
                seriesR1 = a;
                seriesR2a = s[0];
                seriesR2b = s[1];
            }
            s = pair(a / v, true);
            // R1 divided by the parallel value R2a·R2b/(R2a+R2b), written as
            // R1·(R2a+R2b)/(R2a·R2b), against v.
            err = a * (s[0] + s[1]) / (s[0] * s[1]) / v - 1;
            if (Math.abs(err) < Math.abs(bestP)) {
                bestP = err;
                parallelR1 = a;
                parallelR2a = s[0];
                parallelR2b = s[1];
            }
        }
        seriesError = bestS * 100;
        parallelError = bestP * 100;
    }

    /**
     * The pair of series values whose sum (or, with parallel, product over sum) is closest to t,
     * the larger at most 100 times the smaller. The larger one of a sum lies in [t/2, t), the
     * smaller one of a parallel pair in (t, 2t]; the range is widened by 10% so near-equal pairs
     * are not missed.
     */
    private double[] pair(double t, boolean parallel) {
        // NaN is left when there are no candidates or every one breaks the 100:1 limit.
        double[] out = {Double.NaN, Double.NaN};
        double best = Double.POSITIVE_INFINITY;
        // The parallel range starts just above t because a = t would divide by zero below.
        // Example, E24, t = 100: for a sum, a runs 47 ... 91 and 82 + 18 hits 100 exactly; for
        // parallel, a = 110 needs 1100, which is in the series, and 110||1100 = 100.
        List<Double> candidates = parallel ? valuesIn(Math.nextUp(t), 2.2 * t) : valuesIn(t / 2.2, t);
        for (double a : candidates) {
            double b = nearestOf(parallel ? t * a / (a - t) : t - a);
            double err = Math.abs((parallel ? a * b / (a + b) : a + b) / t - 1);
            // The 100:1 limit drops pairs where one part is negligible, such as an a just above t
            // with a huge b.
            if (err < best && Math.max(a, b) <= 100 * Math.min(a, b)) {
                best = err;
                out[0] = a;
                out[1] = b;
            }
        }
        return out;
    }

    /** The series values v with lo <= v < hi, ascending. */
    private List<Double> valuesIn(double lo, double hi) {
        List<Double> out = new ArrayList<>();
        // Non-positive, NaN or infinite bounds give an empty list.
        if (!(lo > 0 && hi < Double.POSITIVE_INFINITY))
            return out;
        // k starts one decade lower than needed, as a margin for log10 rounding; the range test
        // drops the extra values. Example, E24, [1000, 10000): k runs from 1 to 3 and only the k =
        // 2 values 1000 ... 9100 are kept.
        for (int k = (int) Math.floor(Math.log10(lo)) - shift - 1; k <= Math.floor(Math.log10(hi)) - shift; k++)
            for (int d : digits) {
                double v = value(d, k);
                if (v >= lo && v < hi)
                    out.add(v);
            }
        return out;
    }

    /**
     * The closest series value (a tie goes to the lower one). It is built as digits x 10^k, so an
     * exact series value comes back as the very double that digits x 10^k (or / 10^-k) gives.
     * Zero, negative and non-finite input is returned unchanged.
     */
    private double nearestOf(double v) {
        if (!(v > 0 && v < Double.POSITIVE_INFINITY))
            return v;
        int first = digits[0];
        // v = m x 10^k with first <= m < 10 x first
        int k = (int) Math.floor(Math.log10(v)) - shift;
        double m = scale(v, k);
        // log10 can round across a decade boundary; one step of k brings m back into range.
        if (m < first)
            m = scale(v, --k);
        else if (m >= 10 * first)
            m = scale(v, ++k);
        // Here m >= first, so the scan stops at index 0 at the latest, on the largest entry not
        // above m.
        int i = digits.length - 1;
        while (digits[i] > m)
            i--;
        int lower = digits[i];
        // Past the last entry the next value is the first of the next decade, 10·first. Example,
        // E24, v = 96: lower is 91, upper is 100, and 100 is returned.
        int upper = i + 1 < digits.length ? digits[i + 1] : 10 * first;
        // The 1e-9 lets rounding noise in m still count as a tie. Example: v = 5000 gives m = 50
        // between 47 and 51, and 3 > 1, so 5100 is returned; v = 49 is 2 from both and gives 47.
        return value(m - lower <= upper - m + 1e-9 ? lower : upper, k);
    }

    private static double value(int d, int k) {
        // For negative k it divides by an exact power of ten instead of multiplying by a rounded
        // 10^-k, so 47 with k = -1 gives the double nearest 4.7.
        return k >= 0 ? d * pow10(k) : d / pow10(-k);
    }

    // v / 10^k
    private static double scale(double v, int k) {
        return k >= 0 ? v / pow10(k) : v * pow10(-k);
    }

    // exact up to 10^22
    private static double pow10(int k) {
        double p = 1;
        for (int i = 0; i < k; i++)
            p *= 10;
        return p;
    }

    private static double[] mantissas(int step) {
        // E24 has 24 entries, so step 1 gives 24 mantissas and step 2 gives 12.
        double[] out = new double[E24.length / step];
        for (int i = 0; i < out.length; i++)
            out[i] = E24[i * step] / 10.0;
        return out;
    }
}
