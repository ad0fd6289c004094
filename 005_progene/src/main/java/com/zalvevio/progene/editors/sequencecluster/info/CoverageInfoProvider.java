/*
 * Exposes a coverage plot model as an alignment plot info provider. The name and id are read
 * straight from the model. Cloning for another canvas builds a new provider around the model's
 * clone for that canvas's editor model.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CoverageInfoProvider extends AbstractAlignmentPlotInfoProvider<CoverageInfoProviderModel> {

	public CoverageInfoProvider(WorkbenchManager manager,
			CoverageInfoProviderModel infoProviderModel) {
		super(manager, infoProviderModel);
	}

	/**
	 * The model is cloned against the new canvas's editor model, and the new provider keeps this
	 * provider's manager. The clone's result is wrapped as returned, without a null check.
	 */
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		CoverageInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new CoverageInfoProvider(getManager(), modelClone);
	}

	public String getName() {
		return infoProviderModel.getName();
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
