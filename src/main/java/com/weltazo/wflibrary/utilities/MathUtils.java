package com.weltazo.wflibrary.utilities;

public class MathUtils {

    private MathUtils() {
    }

    /**
     * Rounds half up to the given number of decimals: round(5.239, 1) is 5.2.
     */
    public static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }
}
