// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.print;

public abstract class ClcPrintable {
}
