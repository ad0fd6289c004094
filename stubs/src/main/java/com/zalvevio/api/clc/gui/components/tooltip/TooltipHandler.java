// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.tooltip;

public abstract class TooltipHandler {
}
