// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.tools;

public abstract class DefaultToolsPanelHandler {
}
