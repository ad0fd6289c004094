// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel;

public enum FeatureStrandMode {
    ALL, PLUS, MINUS
}
