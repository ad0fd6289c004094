/*
 * Limits editing to the columns strictly between the sequence-name and annotation columns, and
 * builds each feature's display content as a FeatureAnnotationHtml.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.clc.datatypes.tabular.feature.FeatureTableModel;
import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Map;

class FeatureAnnotationTableModel extends FeatureTableModel {

	private static final long serialVersionUID = 1478208284193663072L;

	public FeatureAnnotationTableModel(BasicSequenceAccessible seqAcc,
			Map<String, Boolean> hideMap) {
		super(seqAcc, hideMap);
	}

	/**
	 * The row index plays no part: with the name column at 1 and the annotation column at 4, only
	 * columns 2 and 3 can be edited.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex > getSeqNameCol() && columnIndex < getAnnoCol();
	}
	
	protected PreHtml createPreHtml(Feature feature) {
		return new FeatureAnnotationHtml(feature);
	}

}
