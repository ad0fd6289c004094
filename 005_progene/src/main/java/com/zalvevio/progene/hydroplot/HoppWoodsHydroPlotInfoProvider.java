/*
 * Hydrophobicity track provider for the Hopp-Woods scale in the sequence graphics editor. Name and
 * id are taken from the model, and the tooltip matches the Hopp-Woods check box text in
 * HydroPlotStepView.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class HoppWoodsHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<HoppWoodsHydroPlotInfoProviderModel> {



	public HoppWoodsHydroPlotInfoProvider(WorkbenchManager manager, HoppWoodsHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * The clone is tied to the editor model of the given rendering context through a model clone,
	 * and it keeps the same workbench manager as this provider.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		HoppWoodsHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new HoppWoodsHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "<html>Hopp and Woods developed their hydrophobicity scale for identification of <br>" +
				"potentially antigenic sites in proteins.</html>";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
