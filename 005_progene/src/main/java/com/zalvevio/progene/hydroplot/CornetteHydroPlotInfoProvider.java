/*
 * Hydrophobicity track provider for the Cornette scale in the sequence graphics editor. Name and
 * id come from its model, while the tooltip is fixed text that matches the Cornette check box in
 * HydroPlotStepView.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CornetteHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<CornetteHydroPlotInfoProviderModel> {



	public CornetteHydroPlotInfoProvider(WorkbenchManager manager, CornetteHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * Each clone gets a model clone bound to the editor model of the given rendering context, but
	 * keeps this provider's workbench manager.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		CornetteHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new CornetteHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "This is an optimal hydrophobicity scale based on 28 different scales";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
