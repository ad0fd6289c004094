// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.io.Serializable;

/** Two doubles (a point or size). */
public class DoubleDouble implements Serializable {
    private static final long serialVersionUID = 1L;
    public double d1;
    public double d2;

    public DoubleDouble(double d1, double d2) {
        this.d1 = d1;
        this.d2 = d2;
    }

    public static DoubleDouble with(double d1, double d2) {
        return new DoubleDouble(d1, d2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleDouble && ((DoubleDouble) o).d1 == d1 && ((DoubleDouble) o).d2 == d2;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(d1) * 31 + Double.hashCode(d2);
    }

    @Override
    public String toString() {
        return "(" + d1 + ", " + d2 + ")";
    }
}
