// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencelist.actions;

public abstract class RemoveMarkedSequenceListSequencesAction {
    // Removing sequences is always allowed here.
    public static void assertCanRemoveSelectedSequencesFromSequenceList() {
    }
}
