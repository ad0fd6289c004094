// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.ArrayList;
import java.util.List;

public final class ArrayTools {
    private ArrayTools() {
    }

    public static List<Integer> toList(int[] values) {
        List<Integer> result = new ArrayList<>(values.length);
        for (int v : values) {
            result.add(v);
        }
        return result;
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
