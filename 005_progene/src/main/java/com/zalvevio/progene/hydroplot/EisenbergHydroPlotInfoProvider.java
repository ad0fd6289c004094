/*
 * Hydrophobicity track provider for the Eisenberg scale in the sequence graphics editor. Name and
 * id are delegated to the typed model, and the tooltip repeats the text used for the Eisenberg
 * check box in HydroPlotStepView.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EisenbergHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<EisenbergHydroPlotInfoProviderModel> {



	public EisenbergHydroPlotInfoProvider(WorkbenchManager manager, EisenbergHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * The clone uses a new model obtained from the current one for the editor model of the given
	 * rendering context, and reuses the same workbench manager.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		EisenbergHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new EisenbergHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "<html>The Eisenberg scale is a normalized consensus hydrophobicity scale which <br>" +
				"shares many features with the other hydrophobocity scales</html>";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
