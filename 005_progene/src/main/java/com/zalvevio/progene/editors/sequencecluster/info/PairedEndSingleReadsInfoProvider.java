/*
 * Exposes the single-paired-read plot model as an alignment plot info provider. The class is
 * final, so this behaviour cannot be overridden. The name and id are read from the model.
 * createClone builds a provider for another canvas from the model's clone for that canvas's editor
 * model.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public final class PairedEndSingleReadsInfoProvider extends AbstractAlignmentPlotInfoProvider<PairedEndSingleReadsInfoProviderModel> {

	public PairedEndSingleReadsInfoProvider(WorkbenchManager manager, PairedEndSingleReadsInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
	}

	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		PairedEndSingleReadsInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		// A model that cannot be cloned for the target editor model produces null instead of a
		// provider.
		if (modelClone == null) return null;
		return new PairedEndSingleReadsInfoProvider(getManager(), modelClone);
	}

	public String getName() {
		return infoProviderModel.getName();
	}

	public String getId() {
		return infoProviderModel.getId();
	}

	/**
	 * The html prefix and the br tag let Swing render this tooltip on two lines, the second
	 * explaining the term in quotes.
	 */
	public String getToolTipText() {
		return "<html>Plot the percentage of reads marked as \"single paired read\"<br>(Where only one of the reads in a pair matches).";
	}
}
