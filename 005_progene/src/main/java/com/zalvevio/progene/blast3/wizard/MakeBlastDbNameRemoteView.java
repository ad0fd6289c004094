/*
 * Variant of the database name step that works against a server: it hands the parent the remote
 * BLAST factory and resolves paths as server file URLs.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.blast3.action.MakeBlastDbAlgoAction;

public class MakeBlastDbNameRemoteView extends MakeBlastDbNameView {

	public MakeBlastDbNameRemoteView(WorkbenchManager manager, ClcWizardStepModel model, MakeBlastDbAlgoAction.NameContainer selectedName) {
		super(manager, model, selectedName);
	}

	@Override
	protected BlastFactory getBlastFactory() {
		return BlastFactory.getRemoteInstance();
	}

	@Override
	protected ClcFileUrl getFileUrl(String path) {
		// Paths given here are treated as locations on the server, not on the local machine.
		return ClcUrlFactory.getServerFileUrl(path);
	}
}
