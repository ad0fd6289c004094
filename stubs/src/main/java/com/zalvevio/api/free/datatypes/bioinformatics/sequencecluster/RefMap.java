// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

// Maps old main-sequence positions to new ones.
public class RefMap {
    private final int[] map;

    public RefMap(int[] map) {
        this.map = map.clone();
    }

    public int map(int oldPosition) {
        return oldPosition >= 0 && oldPosition < map.length ? map[oldPosition] : -1;
    }

    public int size() {
        return map.length;
    }
}
