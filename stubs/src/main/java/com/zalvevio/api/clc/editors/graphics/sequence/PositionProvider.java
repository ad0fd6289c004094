// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graphics.sequence;

public abstract class PositionProvider {
}
