// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.permission;

// A set of permissions, kept as bits.
public final class Permissions {
    public static final Permissions NO_PERMISSIONS = new Permissions(0L);
    public static final Permissions SEQUENCE_CHANGE_RESIDUES = new Permissions(1L);
    public static final Permissions SEQUENCE_INSERT_DELETE_RESIDUES = new Permissions(1L << 1);
    public static final Permissions SEQUENCE_ADD_FEATURES = new Permissions(1L << 2);
    public static final Permissions SEQUENCE_CHANGE_FEATURES = new Permissions(1L << 3);
    public static final Permissions ALIGNMENT_CHANGE_ALIGNMENT = new Permissions(1L << 4);
    public static final Permissions ALIGNMENT_DELETE_SEQUENCES = new Permissions(1L << 5);
    public static final Permissions ALIGNMENT_INSERT_SEQUENCES = new Permissions(1L << 6);
    public static final Permissions ALIGNMENT_REARRANGE_SEQUENCES = new Permissions(1L << 7);
    public static final Permissions ALIGNMENT_ANY_CHANGE = new Permissions((1L << 4) | (1L << 5) | (1L << 6) | (1L << 7));
    public static final Permissions ALL_PERMISSIONS = new Permissions(-1L);

    private final long bits;

    private Permissions(long bits) {
        this.bits = bits;
    }

    public static Permissions union(Permissions... permissions) {
        long b = 0L;
        for (Permissions p : permissions) {
            if (p != null) {
                b |= p.bits;
            }
        }
        return new Permissions(b);
    }

    public Permissions intersection(Permissions other) {
        return new Permissions(other == null ? 0L : bits & other.bits);
    }

    public boolean isEmpty() {
        return bits == 0L;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permissions && ((Permissions) o).bits == bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }
}
