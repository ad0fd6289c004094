// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.tabular;

public abstract class TabularTools {
}
