// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.framework;

public abstract class ChildSizeTracker {
}
