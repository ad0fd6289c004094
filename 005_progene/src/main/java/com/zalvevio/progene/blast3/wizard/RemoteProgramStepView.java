/*
 * Reuses the local program step view unchanged except for two lookups: the BLAST factory comes
 * from the remote instance, and database names resolve to server file URLs.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class RemoteProgramStepView extends LocalProgramStepView {

	public RemoteProgramStepView(final ClcWizardStepModel model, final WorkbenchManager wbm) {
		super(model, wbm);
	}

	@Override
	protected BlastFactory getBlastFactory() {
		return BlastFactory.getRemoteInstance();
	}

	/**
	 * Database names are treated as files on the server.
	 */
	@Override
	protected ClcFileUrl getFileUrl(final String databaseName) {
		return ClcUrlFactory.getServerFileUrl(databaseName);
	}

}
