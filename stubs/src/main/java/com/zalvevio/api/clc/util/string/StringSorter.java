// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.string;

public abstract class StringSorter {
}
