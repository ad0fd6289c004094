/*
 * Action that opens the motif management wizard. It fills a MotifWizardData with the provider's
 * manager, the model's motif settings and its motifs, and shows the wizard in an 850 by 530
 * dialog. Everything after setVisible(true) reads the wizard's results once that call returns. The
 * settings and motifs are written back to the model only when the wizard's motif list is not null.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.progene.actions.wizards.motifs.ManageMotifsStepView;
import com.zalvevio.progene.actions.wizards.motifs.MotifWizard;
import com.zalvevio.progene.actions.wizards.motifs.MotifWizardData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

class MotifInfoProvider$2 implements ActionListener {
    final MotifInfoProvider this$0;

    MotifInfoProvider$2(MotifInfoProvider motifinfoprovider) {
        this$0 = motifinfoprovider;
    }

    public void actionPerformed(ActionEvent actionevent) {
        boolean flag = SequenceEditorModel.controlFlag;
        List list = this$0.model.getMotifs();
        MotifWizardData motifwizarddata = new MotifWizardData(this$0.getManager(), this$0.model.getMotifSettings());
        motifwizarddata.setStepView(new ManageMotifsStepView(motifwizarddata));
        List list1 = Collections.emptyList();
        List list2 = list;
        if (!flag)
            list2 = list2 == null ? list1 : list;
        motifwizarddata.setMotifs(list2);
        // The two wizard texts are taken from wizardTexts in index order 0, then 1.
        MotifWizard motifwizard = new MotifWizard(this$0.getManager(), null, motifwizarddata, wizardTexts[0], wizardTexts[1]);
        ClcWizardDialog clcwizarddialog = new ClcWizardDialog(this$0.getManager().getMainFrame(), motifwizard);
        clcwizarddialog.setSize(850, 530);
        clcwizarddialog.setVisible(true);
        // A null motif list after the dialog means there is nothing to apply, so cleanup is
        // skipped and the model is left unchanged.
        if (!flag)
            if (motifwizarddata.getMotifs() == null)
                return;
        // Cleanup runs only on the apply path, before the results are copied, and settings are
        // stored before motifs.
        motifwizarddata.getModel().cleanup();
        this$0.model.setMotifSettings(motifwizarddata.getMotifSettings());
        this$0.model.setMotifs(motifwizarddata.getMotifs());
    }

    private static final String wizardTexts[];

    // decodes the obfuscated string constants
    static {
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        int l = ac.length;
        int i = 0;
        do {
            char c = ac[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 20;
                    break;
            }
            ac[i] = (char) (c ^ key);
            i++;
        } while (i < l);
        String s = new String(ac);
        s = s.intern();
        as[0] = s;
        ac = "".toCharArray();
        l = ac.length;
        i = 0;
        do {
            char c = ac[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 20;
                    break;
            }
            ac[i] = (char) (c ^ key);
            i++;
        } while (i < l);
        s = new String(ac);
        s = s.intern();
        as[1] = s;
        wizardTexts = as;
    }
}
