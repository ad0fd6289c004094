/*
 * Mirrors SequenceViewModel changes into the widgets of a SequenceViewPanel. Toggle boxes, the
 * choice box and two option boxes are set from model state, and toggle, choice and control changes
 * then call fireGraphChange. View and layout changes go to the panel's refresh and rebuild
 * methods, and resetStatus writes a fixed text into the status label.
 */
package com.zalvevio.progene.editors.sequence;

class SequenceEditorCallbacks implements SequenceViewModelListener
{

    public void resetStatus()
    {
        outer.statusLabel.setText(statusText);
    }

    public void viewChanged()
    {
        outer.refreshView();
    }

    public void layoutChanged()
    {
        outer.rebuildLayout();
    }

    /**
     * index must lie within toggleBoxes, or the array access throws.
     */
    public void toggleChanged(int index, boolean selected)
    {
        outer.toggleBoxes[index].setSelected(selected);
        outer.fireGraphChange();
    }

    public void togglesChanged()
    {
        int v = SequenceChangeTracker.controlFlag;
        // With the flag zero, every box is synced from the model before one fireGraphChange,
        // rather than one per box.
        for(int j1 = 0; j1 < outer.toggleBoxes.length; j1++)
        {
            outer.toggleBoxes[j1].setSelected(outer.model.isToggleSelected(j1));
            if(v != 0)
                return;
        }

        outer.fireGraphChange();
    }

    public void choiceChanged()
    {
        outer.choiceBox.setSelectedItem(outer.model.getChoice());
        outer.fireGraphChange();
    }

    /**
     * Unlike toggle and choice changes, option changes fire no graph change.
     */
    public void optionsChanged()
    {
        outer.firstOptionBox.setSelected(outer.model.isFirstOption());
        outer.secondOptionBox.setSelected(outer.model.isSecondOption());
    }

    public void controlsChanged()
    {
        // Controls are rebuilt before the graph change fires.
        outer.rebuildControls();
        outer.fireGraphChange();
    }

    final SequenceViewPanel outer;

    SequenceEditorCallbacks(SequenceViewPanel panel)
    {
        outer = panel;
    }

    /**
     * Built once by the static initializer with the same position-mod-5 XOR scheme.
     */
    private static final String statusText;

    static 
    {
        // the string constant is stored XOR-encoded with a five-character key
        char ac[] = "".toCharArray();
        for(int i1 = 0; i1 < ac.length; i1++)
        {
            char c1;
            switch(i1 % 5)
            {
            case 0: // '\0'
                c1 = 'c';
                break;

            case 1: // '\001'
                c1 = 'B';
                break;

            case 2: // '\002'
                c1 = 'v';
                break;

            case 3: // '\003'
                c1 = '\016';
                break;

            default:
                c1 = '/';
                break;
            }
            ac[i1] = (char)(ac[i1] ^ c1);
        }
        String s1 = (new String(ac)).intern();
        statusText = s1;
    }
}
