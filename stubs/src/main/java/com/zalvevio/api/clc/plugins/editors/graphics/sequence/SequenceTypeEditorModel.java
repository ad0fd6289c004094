// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The view state of a sequence-type editor: the object shown, its alphabet, and the side-panel models. */
public class SequenceTypeEditorModel {
    private final ClcObject object;
    private final Alphabet alphabet;
    private final LayoutModel layoutModel = new LayoutModel();
    private final FeatureLayoutModel featureLayoutModel = new FeatureLayoutModel();
    private final FeatureShowModel featureShowModel = new FeatureShowModel(new ArrayList<>());
    private final SequenceInfoModel sequenceInfoModel = new SequenceInfoModel();

    public SequenceTypeEditorModel(ClcObject object, Alphabet alphabet) {
        this.object = object;
        this.alphabet = alphabet;
    }

    public ClcObject getObject() {
        return object;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    public LayoutModel getLayoutModel() {
        return layoutModel;
    }

    public FeatureLayoutModel getFeatureLayoutModel() {
        return featureLayoutModel;
    }

    public FeatureShowModel getFeatureShowModel() {
        return featureShowModel;
    }

    public SequenceInfoModel getSequenceInfoModel() {
        return sequenceInfoModel;
    }

    /** Numbering and naming of the view. */
    public static class LayoutModel {
        private int tickStart; // shift of the shown numbering (0: position 1 is shown as 1)
        private final NameFormatter selectedFormatter = new NameFormatter();

        public int getTickStart() {
            return tickStart;
        }

        public void setTickStart(int tickStart) {
            this.tickStart = tickStart;
        }

        public NameFormatter getSelectedFormatter() {
            return selectedFormatter;
        }
    }

    /** How sequence names are shown. */
    public static class NameFormatter {
        public String getName(Sequence sequence) {
            return sequence.getName();
        }
    }

    /** Whether features are drawn. */
    public static class FeatureLayoutModel {
        private boolean showFeatures = true;

        public boolean isShowFeatures() {
            return showFeatures;
        }

        public void setShowFeatures(boolean showFeatures) {
            this.showFeatures = showFeatures;
        }
    }

    /** Which info-provider graphs are shown, by provider id. */
    public static class SequenceInfoModel {
        private final Set<String> shown = new HashSet<>();

        public boolean showGraph(String id) {
            return shown.contains(id);
        }

        public void setShowGraph(String id, boolean show) {
            if (show) {
                shown.add(id);
            } else {
                shown.remove(id);
            }
        }
    }
}
