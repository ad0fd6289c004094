// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The restriction-site track's model: the enzymes offered and which of them are shown. */
public class RestrictionSiteInfoProviderModel extends AbstractInfoProviderModel {
    private SequenceCutter[] cutters = new SequenceCutter[0];
    private final Set<String> selected = new HashSet<>();

    @Override
    public RestrictionSiteInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        RestrictionSiteInfoProviderModel clone = new RestrictionSiteInfoProviderModel();
        clone.cutters = cutters.clone();
        clone.selected.addAll(selected);
        return clone;
    }

    public String getId() {
        return "RestrictionSiteInfoProvider";
    }

    public String getName() {
        return "Restriction sites";
    }

    public SequenceCutter[] getCutters() {
        return cutters.clone();
    }

    /** Sets the enzymes offered; all of them are selected. */
    public void setCutters(SequenceCutter[] cutters) {
        this.cutters = cutters.clone();
        selected.clear();
        for (SequenceCutter c : cutters) {
            selected.add(c.getName());
        }
        fireGraphChange();
    }

    /** Selects exactly the enzymes with these names. */
    public void selectExclusiveCutters(List<String> names) {
        selected.clear();
        selected.addAll(names);
        fireGraphChange();
    }

    public List<SequenceCutter> getSelectedCutters() {
        List<SequenceCutter> result = new ArrayList<>();
        for (SequenceCutter c : cutters) {
            if (selected.contains(c.getName())) {
                result.add(c);
            }
        }
        return result;
    }
}
