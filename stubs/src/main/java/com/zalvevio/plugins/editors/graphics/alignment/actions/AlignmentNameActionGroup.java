// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.alignment.actions;

public abstract class AlignmentNameActionGroup {
    public static final String ALL_SEQUENCES = "AlignmentNameActionGroup.AllSequences";
}
