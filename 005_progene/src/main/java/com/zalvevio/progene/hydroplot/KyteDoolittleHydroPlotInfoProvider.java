/*
 * Hydrophobicity track provider for the Kyte-Doolittle scale in the sequence graphics editor. Its
 * name and id come from the typed model, and the tooltip is the same text as the Kyte-Doolittle
 * check box in HydroPlotStepView, including its line breaks.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class KyteDoolittleHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<KyteDoolittleHydroPlotInfoProviderModel> {



	public KyteDoolittleHydroPlotInfoProvider(WorkbenchManager manager, KyteDoolittleHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * Each clone gets a model clone built against the editor model of the given rendering context,
	 * so per-canvas state stays separate, while the workbench manager is passed along unchanged.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		KyteDoolittleHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new KyteDoolittleHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "<html>This scale can be used for identifying both surface-exposed <br>" +
		"regions as well as transmembrane regions, depending <br> on the window size used.</html>";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
