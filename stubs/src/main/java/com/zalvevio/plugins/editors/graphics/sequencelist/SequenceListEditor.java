// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencelist;

public abstract class SequenceListEditor {
}
