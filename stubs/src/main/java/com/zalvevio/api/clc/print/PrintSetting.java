// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.print;

/** What is printed or exported: the visible view or the whole content. */
public enum PrintSetting {
    VIEW, ALL
}
