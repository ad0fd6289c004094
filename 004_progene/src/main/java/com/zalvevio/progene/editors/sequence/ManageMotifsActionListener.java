/*
 * Opens the motif management wizard from a SequenceViewPanel. A ManageMotifsHandler is seeded with
 * the panel model's motif options and current motifs, given its step view and wrapped in a
 * ManageMotifsWizard shown in a dialog of 850 by 530 pixels. After setVisible returns, the
 * handler's model is cleaned up and its options and motifs are written back into the panel model,
 * unless the handler ends with no motif list.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsHandler;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsStepView;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

class ManageMotifsActionListener implements ActionListener
{
    public void actionPerformed(ActionEvent actionevent)
    {
        int v = SequenceChangeTracker.controlFlag;
        List list = outer.model.getMotifs();
        ManageMotifsHandler handler = new ManageMotifsHandler(outer.getManager(), outer.model.getMotifOptions());
        // The step view takes the handler it displays, so the handler has to be built first.
        handler.setStepView(new ManageMotifsStepView(handler));
        List list1 = Collections.emptyList();
        List list2 = list;
        // When the flag is zero, a null motif list from the model is swapped for an immutable
        // empty list, so the handler is not handed null.
        if(v == 0 && list2 == null)
            list2 = list1;
        handler.setMotifs(list2);
        // The two texts go in with index 1 before index 0.
        ManageMotifsWizard wizard = new ManageMotifsWizard(outer.getManager(), null, handler, wizardTexts[1], wizardTexts[0]);
        ClcWizardDialog dialog = new ClcWizardDialog(outer.getManager().getMainFrame(), wizard);
        dialog.setSize(850, 530);
        dialog.setVisible(true);
        // A null motif list leaves the panel model unchanged and skips the cleanup as well.
        if(v == 0 && handler.getMotifs() == null)
            return;
        handler.getModel().cleanup();
        // Options are stored before motifs.
        outer.model.setMotifOptions(handler.getMotifOptions());
        outer.model.setMotifs(handler.getMotifs());
    }

    final SequenceViewPanel outer;
    /**
     * Holds the two texts, filled once by the static initializer below.
     */
    private static final String wizardTexts[];

    ManageMotifsActionListener(SequenceViewPanel panel)
    {
        outer = panel;
    }

    static 
    {
        // the string constants are stored XOR-encoded with a five-character key
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        // Index i is paired with key position i mod 5; for example, index 7 uses position 2. XOR
        // with the same key char undoes itself, so one pass restores the text.
        for(int i2 = 0; i2 < ac.length; i2++)
        {
            char c10;
            switch(i2 % 5)
            {
            case 0: // '\0'
                c10 = '\003';
                break;

            case 1: // '\001'
                c10 = '%';
                break;

            case 2: // '\002'
                c10 = '<';
                break;

            case 3: // '\003'
                c10 = 'T';
                break;

            default:
                c10 = '#';
                break;
            }
            ac[i2] = (char)(ac[i2] ^ c10);
        }
        as[0] = (new String(ac)).intern();
        // The second text uses the same key cycle.
        char ac1[] = "".toCharArray();
        for(int i2 = 0; i2 < ac1.length; i2++)
        {
            char c10;
            switch(i2 % 5)
            {
            case 0: // '\0'
                c10 = '\003';
                break;

            case 1: // '\001'
                c10 = '%';
                break;

            case 2: // '\002'
                c10 = '<';
                break;

            case 3: // '\003'
                c10 = 'T';
                break;

            default:
                c10 = '#';
                break;
            }
            ac1[i2] = (char)(ac1[i2] ^ c10);
        }
        as[1] = (new String(ac1)).intern();
        wizardTexts = as;
    }
}
