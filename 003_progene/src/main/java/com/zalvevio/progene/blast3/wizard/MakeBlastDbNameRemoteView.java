/*
 * Database-naming step for remote BLAST databases. It behaves like its superclass except that its
 * factory and file URLs point to the server.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.blast3.action.MakeBlastDbAlgoAction;

public class MakeBlastDbNameRemoteView extends MakeBlastDbNameView {

    public MakeBlastDbNameRemoteView(WorkbenchManager manager,
                                     ClcWizardStepModel model,
                                     MakeBlastDbAlgoAction.Settings settings) {
        super(manager, model, settings);
    }

    @Override
    protected BlastFactory getBlastFactory() {
        // Uses the remote BLAST factory instead of the superclass default.
        return BlastFactory.getRemoteInstance();
    }

    @Override
    protected ClcFileUrl getFileUrl(String path) {
        // Resolves the path as a server file URL instead of a local one.
        return ClcUrlFactory.getServerFileUrl(path);
    }
}
