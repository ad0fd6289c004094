package com.zalvevio.progene.base.algo.tree;

/**
 * The distance tree methods offered for k-mer trees and for the start trees of the likelihood tools.
 */
public enum TreeMethod {
    NEIGHBOR_JOINING("Neighbor Joining"),
    UPGMA("UPGMA");

    private final String label;

    TreeMethod(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
