/*
 * Sequence-accessible feature table model that renders annotations through FeatureAnnotationHtml
 * and decides cell editability from the static controlFlag on SequenceAnnotationEditorProgene.
 */
package com.zalvevio.progene.plugins.editors;

import com.zalvevio.api.clc.datatypes.tabular.feature.PreHtml;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAccessibleFeatureTableModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Map;

public class ProGeneSequenceFeatureTableModel extends SequenceAccessibleFeatureTableModel
{
  private static final long serialVersionUID = 1L;

  public ProGeneSequenceFeatureTableModel(BasicSequenceAccessible sequenceAccessible, Map<String, Boolean> hashmap)
  {
  	super(sequenceAccessible, hashmap);
  }

  /**
   * rowIndex plays no part. When controlFlag is set, columns below getSeqNameCol() are editable;
   * when it is clear, only columns after the sequence-name column and before the annotation column
   * are, so name column 1 and annotation column 4 allow 2 and 3.
   */
  public boolean isCellEditable(int rowIndex, int colIndex)
  {
  	boolean n=SequenceAnnotationEditorProgene.controlFlag;
  	if(n)
  		return colIndex<getSeqNameCol();
  	if(colIndex<=getSeqNameCol())
  		return false;
  	return colIndex<getAnnoCol();
  }
  
  protected PreHtml createPreHtml(Feature feature)
  {
  	return new FeatureAnnotationHtml(feature);
  }

}
