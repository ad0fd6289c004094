/*
 * Builds a function plot of a per-residue sequence statistic and opens it in the current
 * workspace. setInfo enables the action only for sequences of at most 5000 residues. execute
 * samples one value per residue, fills NaN values, records a history entry naming the parent
 * sequence and opens the plot coloured like the statistic.
 */
package com.zalvevio.progene.editors.sequence.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.graph.AssociativeDataSeries;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.editors.graph.AbstractPlotEditor;
import com.zalvevio.api.clc.editors.graph.FunctionPlotEditor;
import com.zalvevio.api.clc.editors.graph.FunctionSingleSeriesSidePanelModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.ExportSequenceGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.awt.event.ActionEvent;

public class ProgeneExportSequenceGraphAction extends ExportSequenceGraphAction {

	private static final long serialVersionUID = 7316602153733148456L;

	public static final String PLUGIN_GROUP = "progene";
	
	@Override
	public void setInfo(BasicIndexer basicIndexer, SequencePlotInfoProviderModel graphInfoModel) {
		super.setInfo(basicIndexer, graphInfoModel);
		// The limit is inclusive: 5000 residues enable the action, 5001 disable it and set the
		// tooltip.
		setEnabled((basicIndexer.getBasicSequence().getLength()<=5000)); // limit length of sequence

		if (!isEnabled()) {
			putValue("ShortDescription", "Sequence too long");
		} else {
			putValue("ShortDescription", null);
		}
	}
	
	@Override
	protected void execute(ActionEvent e) throws PersistenceException {

		// Without an info provider there is nothing to plot, so the action returns quietly.
		if (graphInfo==null) {
			return;
		}

		Sequence sequence = basicIndexer.getSequence();

		HistoryEntry entry = new HistoryEntry("Graph of sequence info", getManager());
		entry.addParameterEntry("Parent sequence", sequence.getName());
		// Only a sequence with an id is linked as a referred object in the history.
		if (null != sequence.getId()) {
			entry.addReferredObject(sequence);
		}

		FunctionPlotImpl graphData = new FunctionPlotImpl(graphInfo.getName()+" for "+sequence.getName());
		graphData.addHistory(entry);

		int length = sequence.getLength();
		double[] y = new double[length];
		for (int i=0; i<length; i++) {
			y[i] = graphInfo.getValue(basicIndexer, i, 1);
			// A NaN takes the already-filled previous value, or 0 at position 0, so runs are
			// carried forward: 2, NaN, NaN, 5 becomes 2, 2, 2, 5, and NaN, 3 becomes 0, 3.
			if (Double.isNaN(y[i])) {
				y[i] = (i == 0 ? 0 : y[i-1]);
			}
		}

		DataSeries dataSeries = new AssociativeDataSeries(graphInfo.getName(), "Sequence position", graphInfo.getName(), 1, 1, y, null, null);
		graphData.addData(dataSeries);

		// The rename and dirty flag are set between startNoUndoBlock and endNoUndoBlock, which
		// must stay paired.
		graphData.startNoUndoBlock();
		graphData.setName(sequence.getName()+" "+graphInfo.getName());
		graphData.setDirty(true);
		graphData.endNoUndoBlock();

		Editor ed = getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{graphData});
		// The colour is applied only when the opened editor is a FunctionPlotEditor, to its first
		// data series.
		if (ed instanceof FunctionPlotEditor) {
			FunctionPlotEditor ge = (FunctionPlotEditor)ed;
			AbstractPlotEditor.SidePanelModels spm = ge.getSidePanelModels();
			((FunctionSingleSeriesSidePanelModel)spm.dataSeriesSidePanelModels.getModel(0)).setLineColor(graphInfo.getGraphColor());
		}
	}

	/**
	 * Returning null leaves the action without an icon.
	 */
	public ClcIcon createIcon() {
		return null;
	}
	
}
