// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.search;

public abstract class MultiTermSearchWidget<T> {
}
