// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.sequencelist;

public abstract class SequenceContainerEditorTools {
}
