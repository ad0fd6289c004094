/*
 * Wraps the spliced-match plot model as an alignment plot info provider. The name and id are
 * delegated to the model, and the tooltip is a constant string. Cloning for another canvas
 * produces a new provider around the model clone made for that canvas's editor model.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class SplicedMatchInfoProvider extends AbstractAlignmentPlotInfoProvider<SplicedMatchInfoProviderModel> {

	public SplicedMatchInfoProvider(WorkbenchManager manager,
		SplicedMatchInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
	}

	public InfoProvider createClone(
		SequenceTypeCanvasRendererContext canvasRendererContext) {
		SplicedMatchInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		// If the model gives no clone for the target editor model, the caller receives null rather
		// than a provider.
		if (modelClone == null) return null;
		return new SplicedMatchInfoProvider(getManager(), modelClone);
	}

	public String getName() {
		return infoProviderModel.getName();
	}

	public String getId() {
		return infoProviderModel.getId();
	}

	/**
	 * Constant hover text describing the plotted quantity.
	 */
	public String getToolTipText() {
		return "Plot the percentage of reads that are spliced";
	}
}
