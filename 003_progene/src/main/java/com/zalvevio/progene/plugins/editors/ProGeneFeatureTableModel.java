/*
 * Feature table model that renders annotations with FeatureAnnotationHtml and picks editable
 * columns according to the shared controlFlag on SequenceAnnotationEditorProgene.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.clc.datatypes.tabular.feature.FeatureTableModel;
import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Map;

class ProGeneFeatureTableModel
    extends FeatureTableModel
{
  private static final long serialVersionUID = 1478208284193663072L;
    public ProGeneFeatureTableModel(BasicSequenceAccessible bsa,Map<String, Boolean> map)
    {
      super(bsa,map);
    }

    /**
     * The row is ignored. With the flag set, only columns left of the sequence-name column are
     * editable, otherwise only those strictly between it and the annotation column; name column 2
     * and annotation column 5 give 0–1 with the flag and 3–4 without.
     */
    public boolean isCellEditable(int i, int j)
    {
      boolean n=com.zalvevio.progene.plugins.editors.SequenceAnnotationEditorProgene.controlFlag;
      if(n)
        return j<getSeqNameCol();
      if(j<=getSeqNameCol())
        return false;
      return j<getAnnoCol();
    }

    protected PreHtml createPreHtml(Feature feature)
    {
		return new FeatureAnnotationHtml(feature);
	}

}
