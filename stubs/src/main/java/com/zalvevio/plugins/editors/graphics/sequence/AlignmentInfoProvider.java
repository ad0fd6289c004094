// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence;

public abstract class AlignmentInfoProvider {
}
