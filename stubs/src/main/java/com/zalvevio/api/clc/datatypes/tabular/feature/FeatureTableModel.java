// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

public abstract class FeatureTableModel {
    public static class RetypeType {
    }
}
