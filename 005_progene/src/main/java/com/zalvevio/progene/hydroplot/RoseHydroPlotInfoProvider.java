/*
 * Exposes the Rose et al. hydrophobicity as a sequence-editor info provider on the averaging
 * window base class. Name and id come from the model, while the HTML tooltip text is fixed here.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAveragingSequenceWindowInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/**
 * The {@link InfoProvider} that calculates and displays the Rose et al.
 * hydrophobicity.
 */
public class RoseHydroPlotInfoProvider
        extends
        AbstractAveragingSequenceWindowInfoProvider<RoseHydroPlotInfoProviderModel> {

    public RoseHydroPlotInfoProvider(WorkbenchManager manager, RoseHydroPlotInfoProviderModel infoProviderModel) {
        super(manager, infoProviderModel);
    }

    public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
        // A clone gets a model cloned for the target canvas's editor model, and it keeps this
        // provider's workbench manager.
        RoseHydroPlotInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext
                .getEditorModel());
        return new RoseHydroPlotInfoProvider(getManager(), modelClone);
    }

    public String getName() {
        return infoProviderModel.getName();
    }

    public String getToolTipText() {
        // The text is HTML so that the br tags split it over three lines.
        return "<html>The scale by Rose et al. is correlated to the average area of buried<br>amino acids in globular proteins. This results in a scale which will <br>show the surface accessibility</html>";
    }

    public String getId() {
        return infoProviderModel.getId();
    }
}
