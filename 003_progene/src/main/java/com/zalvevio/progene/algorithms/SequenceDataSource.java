/*
 * Adapts a Sequence to ResidueSource. Length and alphabet size come from the sequence, and each
 * position's distribution comes from AlphabetTools applied to the residue index there. reset,
 * accumulate and finish do nothing.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class SequenceDataSource implements ResidueSource {
  Sequence sequence;
  /**
   * Static, so one value is shared by every instance; AbstractScoreModel reads it inside its
   * index-building loops.
   */
  public static boolean fastExit;
  
  public SequenceDataSource(Sequence s) {
    sequence = s;
  }
  
  public int getLength() {
    return sequence.getLength();
  }
  
  public int getAlphabetSize() {
    return sequence.getAlphabet().size();
  }
  
  /**
   * The residue lookup can throw PersistenceException, which is passed on to the caller.
   */
  public double[] getDistribution(int i) throws PersistenceException {
    return AlphabetTools.getDistribution(sequence.getAlphabet(), sequence.getResidueIndexAt(i));
  }
  
  public void reset() {}
  
  public void accumulate(int offset, double[] dist, double weight) {}
  
  public void finish() {}
}
