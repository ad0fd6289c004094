/*
 * Wraps the non-perfect-match plot model as an alignment plot info provider for a canvas. The name
 * and id are delegated to the model and the tooltip is constant. createClone makes a provider for
 * another canvas by cloning the model against that canvas's editor model and reusing the same
 * workbench manager.
 */
package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractAlignmentPlotInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class NonPerfectMatchInfoProvider extends AbstractAlignmentPlotInfoProvider<NonPerfectMatchInfoProviderModel> {

  public NonPerfectMatchInfoProvider(WorkbenchManager manager, NonPerfectMatchInfoProviderModel infoProviderModel) {
    super(manager, infoProviderModel);
  }

  public InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext) {
    NonPerfectMatchInfoProviderModel modelClone = infoProviderModel.createClone(canvasRendererContext.getEditorModel());
    // When the model cannot be cloned for the given editor model, null is returned so no provider
    // exists for that canvas.
    if (modelClone == null) {
      return null;
    }
    return new NonPerfectMatchInfoProvider(getManager(), modelClone);
  }

  public String getName() {
    return infoProviderModel.getName();
  }

  public String getId() {
    return infoProviderModel.getId();
  }

  /**
   * Constant hover text, the same for every clone.
   */
  public String getToolTipText() {
    return "Plot the percentage of reads that do not match perfectly";
  }
}
