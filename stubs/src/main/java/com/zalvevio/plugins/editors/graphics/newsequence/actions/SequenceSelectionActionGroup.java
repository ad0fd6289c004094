// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence.actions;

public abstract class SequenceSelectionActionGroup {
    public static final String ID = "SequenceSelectionActionGroup";
}
