// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.gel;

public interface GelLaneAction {
}
