// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.exportplugins;

public abstract class CsvFileFilter {
}
