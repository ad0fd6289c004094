// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

public class DefaultMetadataColumnAndValue extends MetadataColumnAndValue {
    private final String columnName;
    private final String value;

    public DefaultMetadataColumnAndValue(String columnName, String value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return columnName + "=" + value;
    }
}
