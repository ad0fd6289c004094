/*
 * Applies the same editing rule and cell-content factory as FeatureAnnotationTableModel, but on
 * the sequence-accessible feature table base, and passes the sequence accessor and hide map
 * unchanged to it.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAccessibleFeatureTableModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Map;

/**
 * Progene version of editable table
 */
public class SequenceFeatureAnnotationTableModel extends SequenceAccessibleFeatureTableModel {

    private static final long serialVersionUID = 1L;

    public SequenceFeatureAnnotationTableModel(BasicSequenceAccessible seqAcc, Map<String, Boolean> hideMap) {
        super(seqAcc, hideMap);
    }

    /**
     * Both bounds are exclusive, so the name and annotation columns stay read-only in every row.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > getSeqNameCol() && columnIndex < getAnnoCol();
    }
    
    protected PreHtml createPreHtml(Feature feature) {
        return new FeatureAnnotationHtml(feature);
    }

}
