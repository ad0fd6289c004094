// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

/** Where metadata values come from: a metadata table object or a file. */
public enum MetadataValueSourceType {
    TABLE_OBJECT, FILE
}
