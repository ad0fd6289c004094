// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

/** Window lengths offered for sliding-window graphs. */
public final class InfoProviderConstants {
    public static final int[] NUCLEOTIDE_WINDOW_LENGTHS = { 21, 11, 31, 41, 51, 75, 101, 151, 201, 501, 1001 };
    public static final int[] PROTEIN_WINDOW_LENGTHS = { 11, 5, 7, 9, 13, 15, 17, 19, 21, 25, 31 };

    private InfoProviderConstants() {
    }
}
