// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

public abstract class ReorderableListWidget<T> {
}
