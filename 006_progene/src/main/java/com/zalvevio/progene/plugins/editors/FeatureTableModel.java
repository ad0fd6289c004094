/*
 * Table model that passes the sequence and its annotation map to its superclass, reports every
 * cell as editable, and creates an AnnotationHtmlEditor for any feature requested through
 * a(Feature).
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.plugins.editors.structural.d;
import com.zalvevio.plugins.editors.structural.g;

import java.util.Map;

class FeatureTableModel extends g {

    private static final long serialVersionUID = 1478208284193663072L;

    // Class constructor
	public FeatureTableModel(Sequence sequence, Map sequenceAnnotations) {
		super(sequence, sequenceAnnotations);
	}
    
    public boolean isCellEditable(int i, int j) {
        return true;
    }

	/**
	 * Each call builds a new editor for the given feature; no editor is cached here.
	 */
	@Override
	protected d a(Feature sa) {

		return new AnnotationHtmlEditor(sa);
	}
}
