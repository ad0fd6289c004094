/*
 * Menu action that copies the names of the sequences behind the selected annotations to the
 * clipboard, enabled only while features are selected.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.editors.clipboard.ClipboardTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;

import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Set;

public class CopySequenceNamesMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {
    private static final long serialVersionUID = 1L;

    public CopySequenceNamesMultipleSequenceFeatureAction() {
        
    }

    /** Plugin ID group used by the Plugin Manager. */
    public static final String PLUGIN_GROUP = "progene";

    /** Plugin ID used by the Plugin Manager. */
    public static final String ID = "CopySequenceNamesMultipleSequenceFeatureAction";

    @Override
    public String getClassKey() {
        return ID;
    }
    
    @Override
    protected String getActionGroupId() {
        return "SequenceAnnotationEditorMultiSelectionActionGroup";
    }

    @Override
    public String getName() {
        return "Copy Sequence Names";
    }
    
    @Override
    public int getPreferredMenuLocation() {
        return 3;
    }
    
    protected void execute(ActionEvent e) throws Exception {
        // A LinkedHashSet keeps each name once, in first-seen order. A sequence with several
        // selected features, or two sequences sharing a name, therefore appears a single time in
        // the copied text.
        Set<String> names = new LinkedHashSet<String>();
        
        for (SequenceAndFeatures feats : this.sequencesAndFeatures) {
            names.add(feats.getSequence().getName());
        }
        
        ClipboardTools.copyToClipboard(names);
    }
    
    @Override
    public boolean isEnabled() {
        return hasFeatures();
    }
}
