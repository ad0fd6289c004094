/*
 * Turns a per-position alignment statistic into a new function plot and opens it in the current
 * workspace. setInfo stores the indexer and info provider through the superclass and enables the
 * action only for alignments of at most 5000 positions. execute then samples one value per
 * position, wraps them in a data series, records a history entry and opens the plot with the
 * statistic's colour, switching it to histogram display.
 */
package com.zalvevio.progene.editors.sequence.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.graph.AssociativeDataSeries;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.editors.graph.AbstractPlotEditor;
import com.zalvevio.api.clc.editors.graph.FunctionPlotEditor;
import com.zalvevio.api.clc.editors.graph.FunctionPlotSidePanelModel;
import com.zalvevio.api.clc.editors.graph.FunctionSingleSeriesSidePanelModel;
import com.zalvevio.api.clc.plugins.editors.graphics.gis.actions.ExportAlignmentGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ProgeneExportAlignmentGraphAction extends ExportAlignmentGraphAction {

	private static final long serialVersionUID = 579399200199499140L;

	public static final String PLUGIN_GROUP = "progene";

	@Override
	public void setInfo(MultiIndexer multiIndexer, AlignmentPlotInfoProviderModel graphInfoModel) {
		super.setInfo(multiIndexer, graphInfoModel);

		// The limit is inclusive: length 5000 enables the action, 5001 disables it and shows the
		// explanatory tooltip.
		setEnabled((multiIndexer.getLength()<=5000));
		if (!isEnabled()) {
			putValue("ShortDescription", "Graph is too long to open in new view");
		} else {
			// Clearing the tooltip on re-enable removes a message left by an earlier, longer
			// alignment.
			putValue("ShortDescription", null);
		}
	}

	@Override
	protected void execute(ActionEvent e) throws PersistenceException {

		// Without an info provider there is nothing to plot, so the action returns quietly.
		if (graphInfo==null) {
			return;
		}

		HistoryEntry entry = new HistoryEntry("Graph of alignment info", getManager());
		// Only an object that has an id is linked as a referred object in the history.
		if (null != multiIndexer.getObject().getId()) {
			entry.addReferredObject(multiIndexer.getObject());
		}

		FunctionPlotImpl graphData = new FunctionPlotImpl(graphInfo.getName()+" for "+multiIndexer.getObject().getName());
		graphData.addHistory(entry);

		int length = multiIndexer.getLength();
		double[] y = new double[length];
		// Samples positions 0 to length-1, giving one value per alignment column.
		for (int i=0; i<length; i++) {
			y[i] = graphInfo.getValue(multiIndexer, i, 1);
		}

		DataSeries dataSeries = new AssociativeDataSeries(graphInfo.getName(), "Alignment position", graphInfo.getName(), 1, 1, y, null, null);
		graphData.addData(dataSeries);


		// The rename and dirty flag are set between startNoUndoBlock and endNoUndoBlock, which
		// must stay paired.
		graphData.startNoUndoBlock();
		graphData.setName(multiIndexer.getObject().getName()+" "+graphInfo.getName());
		graphData.setDirty(true);
		graphData.endNoUndoBlock();

		Editor ed = getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{graphData});
		// Styling applies only when the opened editor is a FunctionPlotEditor; the first data
		// series gets the statistic's colour.
		if (ed instanceof FunctionPlotEditor) {
			FunctionPlotEditor fpe = (FunctionPlotEditor)ed;
			final AbstractPlotEditor.SidePanelModels spm = fpe.getSidePanelModels();
			((FunctionSingleSeriesSidePanelModel)spm.dataSeriesSidePanelModels.getModel(0)).setLineColor(graphInfo.getGraphColor());
			// Histogram display is switched on in a task posted to the event queue rather than
			// immediately.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((FunctionPlotSidePanelModel) spm.plotSidePanelModel).setShowAsHistogram(true);
				}
			});
		}
	}


	public ClcIcon createIcon() {
		return null;
	}

}
