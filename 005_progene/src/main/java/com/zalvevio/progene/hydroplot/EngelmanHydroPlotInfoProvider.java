/*
 * Hydrophobicity track provider for the Engelman scale in the sequence graphics editor. Its name
 * and id come from the model, and the tooltip is the same text shown on the Engelman check box in
 * HydroPlotStepView.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EngelmanHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<EngelmanHydroPlotInfoProviderModel> {



	public EngelmanHydroPlotInfoProvider(WorkbenchManager manager, EngelmanHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * Builds an independent provider for another canvas: the model is cloned against that
	 * context's editor model, while the workbench manager is shared.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		EngelmanHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new EngelmanHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "The GES-scale, is another scale which can be used for prediction of protein hydrophobicity";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
