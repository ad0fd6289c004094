// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import javax.swing.table.AbstractTableModel;

/** A table of features (one row per feature). */
public abstract class FeatureTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /** What a retype changes: the feature's name, a qualifier, or its type. */
    public enum RetypeType {
        NAME, QUALIFIER, TYPE
    }
}
