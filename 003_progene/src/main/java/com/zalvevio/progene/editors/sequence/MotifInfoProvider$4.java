/*
 * Relays SequenceEditorListener callbacks to the widgets of the owning MotifInfoProvider. Each
 * refresh copies the matching model state into the title label, the checkboxes or the name-mode
 * combo box, or calls one of the provider's update methods. Four callbacks then call
 * fireGraphChange: setFeatureSelected, refreshFeatureSelection, refreshNameMode and
 * refreshViewState. The title, content, layout and strand refreshes do not.
 */
package com.zalvevio.progene.editors.sequence;

class MotifInfoProvider$4 implements SequenceEditorListener {
    final MotifInfoProvider this$0;

    MotifInfoProvider$4(MotifInfoProvider motifinfoprovider) {
        this$0 = motifinfoprovider;
    }

    public void refreshTitle() {
        this$0.titleLabel.setText(titleText);
    }

    public void refreshContent() {
        this$0.updateContent();
    }

    public void refreshLayout() {
        this$0.updateLayout();
    }

    /**
     * The feature index is used directly as an index into featureBoxes. It must lie in 0 to
     * featureBoxes.length-1, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setFeatureSelected(int i, boolean flag) {
        this$0.featureBoxes[i].setSelected(flag);
        this$0.fireGraphChange();
    }

    /**
     * Resyncs every checkbox from the model, then fires one graph change for the whole batch
     * rather than one per box.
     */
    public void refreshFeatureSelection() {
        boolean flag = SequenceEditorModel.controlFlag;
        for (int i = 0; i < this$0.featureBoxes.length; i++) {
            this$0.featureBoxes[i].setSelected(this$0.model.isFeatureSelected(i));
            if (flag)
                return;
            if (flag)
                break;
        }

        this$0.fireGraphChange();
    }

    public void refreshNameMode() {
        this$0.nameModeBox.setSelectedItem(this$0.model.getNameMode());
        this$0.fireGraphChange();
    }

    public void refreshStrandOptions() {
        this$0.firstStrandBox.setSelected(this$0.model.isShowFirstStrand());
        this$0.secondStrandBox.setSelected(this$0.model.isShowSecondStrand());
    }

    public void refreshViewState() {
        this$0.updateViewState();
        this$0.fireGraphChange();
    }

    private static final String titleText;

    // decodes the obfuscated string constant
    static {
        char ac[] = "".toCharArray();
        int l = ac.length;
        int i = 0;
        do {
            char c = ac[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 18;
                    break;
            }
            ac[i] = (char) (c ^ key);
            i++;
        } while (i < l);
        String s = new String(ac);
        s = s.intern();
        titleText = s;
    }
}
