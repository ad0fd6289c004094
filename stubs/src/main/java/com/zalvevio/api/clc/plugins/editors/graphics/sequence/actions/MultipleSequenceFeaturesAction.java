// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequencesAndFeatures;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/** An action on features selected in a table of several sequences. */
public abstract class MultipleSequenceFeaturesAction extends ClcAction {
    protected BasicSequenceAccessible sequenceAccessible;
    protected SequencesAndFeatures sequencesAndFeatures;

    public void setContext(BasicSequenceAccessible sequenceAccessible, SequencesAndFeatures sequencesAndFeatures) {
        this.sequenceAccessible = sequenceAccessible;
        this.sequencesAndFeatures = sequencesAndFeatures;
    }

    /** The action group the action is placed in. */
    protected abstract String getActionGroupId();

    /** The annotation table offers the action in the group it names. */
    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        manager.getActionManager().findActionGroup(getActionGroupId()).addAction(this);
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }

    /** The number of selected features over all sequences. */
    protected long countFeatures() {
        long count = 0;
        if (sequencesAndFeatures != null) {
            for (SequenceAndFeatures saf : sequencesAndFeatures) {
                count += saf.getFeatures().size();
            }
        }
        return count;
    }

    protected boolean hasFeatures() {
        return countFeatures() > 0;
    }

    protected boolean hasExactlyOneFeature() {
        return countFeatures() == 1;
    }

    /** True when the selection lies on exactly one sequence. */
    protected boolean isSingleSequence() {
        return sequencesAndFeatures != null && sequencesAndFeatures.size() == 1;
    }

    /** The alphabet type of the selected sequences (of the first one that has an alphabet). */
    protected String getAlphabetType() {
        if (sequencesAndFeatures != null) {
            for (SequenceAndFeatures saf : sequencesAndFeatures) {
                if (saf.getSequence() instanceof Sequence) {
                    return ((Sequence) saf.getSequence()).getAlphabetType();
                }
            }
        }
        if (sequenceAccessible instanceof Sequence) {
            return ((Sequence) sequenceAccessible).getAlphabetType();
        }
        return AlphabetTools.DNATYPE;
    }

    /** The qualifier keys of the selected features, sorted. */
    protected Set<String> getQualifiersFromFeatures() {
        Set<String> keys = new TreeSet<>();
        if (sequencesAndFeatures != null) {
            for (SequenceAndFeatures saf : sequencesAndFeatures) {
                for (Feature f : saf.getFeatures()) {
                    for (Iterator<ClcKeyValue> it = f.getAnnotationIterator(); it.hasNext();) {
                        keys.add(it.next().getKey());
                    }
                }
            }
        }
        return keys;
    }
}
