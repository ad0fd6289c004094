// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencelist.actions;

public abstract class SequenceListNameActionGroup {
    public static final String SELECTED_SEQUENCE = "SequenceListNameActionGroup.SelectedSequence";
}
