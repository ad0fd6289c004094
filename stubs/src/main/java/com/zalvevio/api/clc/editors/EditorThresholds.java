// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors;

/** Limits above which editors refuse slow operations. */
public final class EditorThresholds {
    public static final int TOO_MANY_CHILDREN = 1000;

    private EditorThresholds() {
    }
}
