// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors;

public abstract class EditorThresholds {
}
