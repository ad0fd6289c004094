/*
 * Exposes the double-match plot model as an alignment plot info provider. The name and id come
 * from the model, while the tooltip is fixed text. Cloning for another canvas rebuilds the
 * provider around the model clone made for that canvas's editor model.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class DoubleMatchInfoProvider extends AbstractAlignmentPlotInfoProvider<DoubleMatchInfoProviderModel> {

	public DoubleMatchInfoProvider(WorkbenchManager manager,
		DoubleMatchInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
	}

	public InfoProvider createClone(
		SequenceTypeCanvasRendererContext canvasRendererContext) {
		DoubleMatchInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		// A null model clone yields a null provider rather than a provider wrapping null, so
		// callers of createClone must handle null.
		if (modelClone == null) return null;
		return new DoubleMatchInfoProvider(getManager(), modelClone);
	}

	public String getName() {
		return infoProviderModel.getName();
	}

	/**
	 * Fixed hover text that does not depend on the model's state.
	 */
	public String getToolTipText() {
		return "Plot the percentage of reads that also match other places";
	}

	public String getId() {
		return infoProviderModel.getId();
	}
}
