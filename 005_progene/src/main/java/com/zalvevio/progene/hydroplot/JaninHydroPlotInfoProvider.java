/*
 * Hydrophobicity track provider for the Janin scale in the sequence graphics editor. Name and id
 * are delegated to the model, and the tooltip matches the Janin check box text in
 * HydroPlotStepView.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class JaninHydroPlotInfoProvider extends AbstractAveragingSequenceWindowInfoProvider<JaninHydroPlotInfoProviderModel> {



	public JaninHydroPlotInfoProvider(WorkbenchManager manager, JaninHydroPlotInfoProviderModel infoProviderModel) {
		super(manager,  infoProviderModel);
	}

	/**
	 * The model is cloned for the editor model of the given rendering context, so each canvas gets
	 * its own model while the workbench manager is shared.
	 */
	@Override
	public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
		JaninHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
		return new JaninHydroPlotInfoProvider(getManager(), modelClone);
	}


	public String getName() {
		return infoProviderModel.getName();
	}

	public String getToolTipText() {
		return "<html>This scale provides information about the accessible and buried <br>" +
				"amino acid residues of globular proteins</html>";
	}

	public String getId() {
		return infoProviderModel.getId();
	}

}
