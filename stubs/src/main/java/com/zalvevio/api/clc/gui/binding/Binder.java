// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

/** Keeps two properties equal. */
public final class Binder {
    private Binder() {
    }

    /** The first property takes the second's value now; afterwards a change of either is copied to the other. */
    public static <T> void bind(Property<T> target, Property<T> source) {
        boolean[] busy = new boolean[1];
        target.setValue(source.getValue());
        source.addChangeListener(e -> {
            if (!busy[0]) {
                busy[0] = true;
                try {
                    target.setValue(source.getValue());
                } finally {
                    busy[0] = false;
                }
            }
        });
        target.addChangeListener(e -> {
            if (!busy[0]) {
                busy[0] = true;
                try {
                    source.setValue(target.getValue());
                } finally {
                    busy[0] = false;
                }
            }
        });
    }
}
