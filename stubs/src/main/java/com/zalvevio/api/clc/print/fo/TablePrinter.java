// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.print.fo;

public abstract class TablePrinter {
}
