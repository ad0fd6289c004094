/*
 * Presents the paired-end distance plot model as an alignment plot info provider. Identity,
 * meaning the name and id, comes from the model, and the tooltip is fixed text. A clone for
 * another canvas wraps the model's clone for that canvas's editor model, with the same workbench
 * manager.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class PairedEndDistanceInfoProvider extends AbstractAlignmentPlotInfoProvider<PairedEndDistanceInfoProviderModel> {

	public PairedEndDistanceInfoProvider(WorkbenchManager manager, PairedEndDistanceInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
	}

	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		PairedEndDistanceInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		// A null clone stops here and null is returned, so the caller gets no provider for that
		// canvas.
		if (modelClone == null) return null;
		return new PairedEndDistanceInfoProvider(getManager(), modelClone);
	}

	public String getName() {
		return infoProviderModel.getName();
	}

	public String getId() {
		return infoProviderModel.getId();
	}

	/**
	 * Fixed tooltip, independent of the wrapped model.
	 */
	public String getToolTipText() {
		return "Plot the distance between the pairs for paired reads";
	}
}
