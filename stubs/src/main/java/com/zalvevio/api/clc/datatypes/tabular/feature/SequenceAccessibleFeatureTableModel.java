// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

/** A feature table over the sequences of a container. */
public abstract class SequenceAccessibleFeatureTableModel extends FeatureTableModel {
    private static final long serialVersionUID = 1L;
}
