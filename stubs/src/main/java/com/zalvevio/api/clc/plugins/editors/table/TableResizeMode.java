// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

public enum TableResizeMode {
    AUTOMATIC, MANUAL
}
