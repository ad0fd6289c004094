// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.math;

// An immutable point or direction in space.
public class Vector3 {
    public static final Vector3 ZERO = new Vector3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3 addBy(Vector3 v) {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 divideBy(double d) {
        return new Vector3(x / d, y / d, z / d);
    }

    public static double sqrLength(Vector3 a, Vector3 b) {
        double dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
