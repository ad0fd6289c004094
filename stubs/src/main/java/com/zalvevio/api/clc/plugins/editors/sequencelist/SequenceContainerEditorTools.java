// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.sequencelist;

public final class SequenceContainerEditorTools {
    private SequenceContainerEditorTools() {
    }

    public static String getCannotRemoveAllSequencesMessage() {
        return "At least one sequence must remain";
    }
}
