// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** Builds GridBagConstraints step by step. */
public class GridBagConstraintsBuilder {
    private final GridBagConstraints c = new GridBagConstraints();

    public GridBagConstraintsBuilder(int gridx, int gridy) {
        c.gridx = gridx;
        c.gridy = gridy;
    }

    public GridBagConstraints build() {
        return (GridBagConstraints) c.clone();
    }

    /** Keeps the other settings and moves to the next row. */
    public GridBagConstraintsBuilder reuseIncrY() {
        c.gridy++;
        return this;
    }

    /** Keeps the other settings and moves to the cell. */
    public GridBagConstraintsBuilder reuseAt(int gridx, int gridy) {
        c.gridx = gridx;
        c.gridy = gridy;
        return this;
    }

    public GridBagConstraintsBuilder weightx(double weightx) {
        c.weightx = weightx;
        return this;
    }

    public GridBagConstraintsBuilder weighty(double weighty) {
        c.weighty = weighty;
        return this;
    }

    public GridBagConstraintsBuilder insets(int top, int left, int bottom, int right) {
        c.insets = new Insets(top, left, bottom, right);
        return this;
    }

    public GridBagConstraintsBuilder fillHorizontal() {
        c.fill = GridBagConstraints.HORIZONTAL;
        return this;
    }

    public GridBagConstraintsBuilder fillBoth() {
        c.fill = GridBagConstraints.BOTH;
        return this;
    }

    public GridBagConstraintsBuilder anchorBaselineLeading() {
        c.anchor = GridBagConstraints.BASELINE_LEADING;
        return this;
    }

    public GridBagConstraintsBuilder gridwidth(int gridwidth) {
        c.gridwidth = gridwidth;
        return this;
    }
}
