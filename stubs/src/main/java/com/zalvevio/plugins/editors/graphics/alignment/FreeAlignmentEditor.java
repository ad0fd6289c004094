// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.alignment;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;

/** The workbench's alignment editor (not rebuilt). */
public abstract class FreeAlignmentEditor extends AlignmentEditor<Alignment> {
    private static final long serialVersionUID = 1L;
}
