// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

// One metadata entry of a batch: a column and its value.
public abstract class MetadataColumnAndValue {
    public abstract String getColumnName();

    public abstract String getValue();
}
