/*
 * Program step for remote BLAST. It reuses LocalProgramStepView and only switches the BLAST
 * factory and file URLs to their server forms.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class RemoteProgramStepView extends LocalProgramStepView {

    public RemoteProgramStepView(ClcWizardStepModel model,
                                 WorkbenchManager manager) {
        super(model, manager);
    }

    @Override
    protected BlastFactory getBlastFactory() {
        return BlastFactory.getRemoteInstance();
    }

    @Override
    protected ClcFileUrl getFileUrl(String path) {
        // Paths are resolved as server file URLs, matching the remote factory above.
        return ClcUrlFactory.getServerFileUrl(path);
    }
}
