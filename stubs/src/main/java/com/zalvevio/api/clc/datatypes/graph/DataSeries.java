// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.graph;

/** One named series of (x, y) points of a function plot. */
public class DataSeries implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String xTitle;
    private final String yTitle;
    private final double[] x;
    private final double[] y;

    public DataSeries(String name, String xTitle, String yTitle, double[] x, double[] y) {
        this.name = name;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.x = x;
        this.y = y;
    }

    /** Evenly spaced points: x = xStart + i * xStep. */
    public DataSeries(String name, String xTitle, String yTitle, double xStart, double xStep, double[] y) {
        this(name, xTitle, yTitle, evenX(xStart, xStep, y.length), y);
    }

    /**
     * The first point at xFirst, the last at xLast, and the ones between from xOffset in steps of
     * xIncrement (as for sliding-window plots whose two end values are copies).
     */
    public DataSeries(String name, String xTitle, String yTitle, double xFirst, double xOffset, double xIncrement, double xLast, double[] y) {
        this(name, xTitle, yTitle, windowX(xFirst, xOffset, xIncrement, xLast, y.length), y);
    }

    static double[] evenX(double start, double step, int n) {
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = start + i * step;
        }
        return x;
    }

    static double[] windowX(double first, double offset, double increment, double last, int n) {
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = offset + (i - 1) * increment;
        }
        if (n > 0) {
            x[0] = Math.min(first, n > 1 ? x[1] : first);
        }
        if (n > 1) {
            x[n - 1] = Math.max(last, x[n - 2]);
        }
        return x;
    }

    public String getName() {
        return name;
    }

    public String getXTitle() {
        return xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public double[] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }

    public int size() {
        return y.length;
    }
}
