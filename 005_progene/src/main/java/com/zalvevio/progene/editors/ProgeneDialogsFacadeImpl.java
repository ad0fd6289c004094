/*
 * Opens a modal-or-not feature editor built from the given manager, feature and title, then
 * returns whatever feature the dialog holds once setVisible(true) returns, so the caller reads the
 * dialog's result straight after showing it.
 */
package com.zalvevio.progene.editors;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.editors.ProgeneDialogsFacade;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.io.IOException;

public class ProgeneDialogsFacadeImpl extends ProgeneDialogsFacade
{

    public Feature showEditFeatureDialog(WorkbenchManager manager, boolean nucleotideFeature, Feature feature, String title) throws IOException
    {
        EditFeatureDialog dialog = new EditFeatureDialog(manager, nucleotideFeature, feature, title);
        dialog.setVisible(true);
        return dialog.getFeature();
    }
}
