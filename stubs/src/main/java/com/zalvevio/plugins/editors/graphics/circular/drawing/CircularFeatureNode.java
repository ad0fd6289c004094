// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.circular.drawing;

public abstract class CircularFeatureNode {
}
