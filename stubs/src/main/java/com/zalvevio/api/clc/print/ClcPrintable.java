// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.print;

/** An editor that can print its view. */
public interface ClcPrintable {
    void doPrint();
}
