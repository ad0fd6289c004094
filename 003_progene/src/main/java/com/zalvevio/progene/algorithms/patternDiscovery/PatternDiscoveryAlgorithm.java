/*
 * Runs pattern discovery over prepared sequential data and keeps the resulting pattern HMMs as the
 * algorithm's output. Callers set data objects, input objects, alphabet, weights, pattern count
 * and refinement steps before calculate, while minLength, maxLength and searchMode come from
 * defaults or saved state. calculate picks a single-input or multi-input search and turns the mode
 * factor into a fraction. With several inputs it also refines the HMM it finds. getResults returns
 * the fallback object only until calculate gets past its empty-input check.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.progene.algorithms.MultiLengthSearch;
import com.zalvevio.progene.algorithms.SingleLengthSearch;
import com.zalvevio.progene.algorithms.HmmRefiner;
import com.zalvevio.progene.algorithms.SearchResult;
import com.zalvevio.progene.algorithms.PatternSearch;

import java.util.ArrayList;
import java.util.List;

public class PatternDiscoveryAlgorithm extends AbstractAlgorithm {
   private List<PatternHmmObject> patternHmms;
   private ClcObject fallbackObject;
   private ClcObject[] inputObjects;
   private double[] weights;
   private List<CompoundSequentialDataObject> dataObjects;
   private Alphabet alphabet;
   private int minLength;
   private int maxLength;
   private int searchMode;
   private int patternCount;
   private int refinementSteps;
   /**
    * This is the state count of the found pattern sub-model minus two, and it is set only when
    * calculate gets an HMM.
    */
   private int stateCount;
   private SearchResult lastResult = null;
   /**
    * Holds the keys for minLength, maxLength and searchMode, in that order, and saveState and
    * loadState share them.
    */
   private static final String[] keys;

   public void saveState(State s) {
      s.put(keys[0], this.minLength);
      s.put(keys[1], this.maxLength);
      s.put(keys[2], this.searchMode);
   }

   public void loadState(State s) {
      // A missing key keeps the current value, so loading a State without these entries leaves the
      // fields as they were.
      this.minLength = (Integer)s.get(keys[0], Integer.class, this.minLength);
      this.maxLength = (Integer)s.get(keys[1], Integer.class, this.maxLength);
      this.searchMode = (Integer)s.get(keys[2], Integer.class, this.searchMode);
   }

   public void setToDefault() {
      // The defaults search pattern lengths 4 to 9 with mode 0, whose factor of 1 becomes 0.01 in
      // calculate.
      this.minLength = 4;
      this.maxLength = 9;
      this.searchMode = 0;
   }

   public void calculate() throws PersistenceException, NumberFormatException, AlgorithmException {
      if (this.getInputObjects().length == 0) {
         return;
      }

      boolean singleInput = true;
      PatternSearch search;
      // One input object uses SingleLengthSearch and skips refinement, while two or more use
      // MultiLengthSearch and are refined below.
      if (this.getInputObjects().length == 1) {
         // The mode factor becomes a fraction here, so mode 2 gives 5 / 100.0 = 0.05.
         search = new SingleLengthSearch(this.dataObjects, this.alphabet, this.minLength, this.maxLength, (double)this.getModeFactor() / 100.0D, this.weights);
      } else {
         search = new MultiLengthSearch(this.dataObjects, this.alphabet, this.minLength, this.maxLength, (double)this.getModeFactor() / 100.0D, this.weights);
         singleInput = false;
      }

      ((AbstractProgressMeasurable)search).setProgressMeasurer(this.progressMeasurer);
      // The list is reset before the search, so a run that finds no HMM returns an empty result
      // array rather than the fallback object.
      this.patternHmms = new ArrayList<>();
      this.lastResult = search.findPattern(this.dataObjects, this.patternCount);
      if (this.lastResult != null) {
         if (this.lastResult.hmm != null) {
            PatternHmmObject patternHmm = new PatternHmmObject(this.lastResult.hmm);
            HmmIF hmm = patternHmm.getHmm();
            NewHmm outputHmm;
            if (singleInput) {
               // The single-input HMM holds its pattern sub-model at state 3 and the multi-input
               // one at state 2. In both cases stateCount is the sub-model's count minus two, so
               // 12 states give 10.
               NewHmm patternModel = (NewHmm)hmm.getState(3).getModel();
               this.stateCount = patternModel.getStateCount() - 2;
               // A single input keeps the search's HMM as it was found.
               outputHmm = this.lastResult.hmm;
            } else {
               NewHmm patternModel = (NewHmm)hmm.getState(2).getModel();
               this.stateCount = patternModel.getStateCount() - 2;
               // Several inputs re-fit the HMM over the same data objects with the caller's
               // weights and refinementSteps, starting from the pattern sub-model and its state
               // count.
               HmmRefiner refiner = new HmmRefiner(hmm);
               refiner.setWeights(this.weights);
               refiner.setRefinementSteps(this.refinementSteps);
               outputHmm = refiner.refine(this.dataObjects, this.stateCount, patternModel);
            }

            this.patternHmms.add(new PatternHmmObject(outputHmm));
         }
      }
   }

   public double getScore() {
      // Returns 0 until calculate has produced a result.
      return this.lastResult == null ? 0.0D : this.lastResult.score;
   }

   public int getMinLength() {
      return this.minLength;
   }

   public int getMaxLength() {
      return this.maxLength;
   }

   public int getSearchMode() {
      return this.searchMode;
   }

   // Percentage factor for the current search mode; unknown modes give 0.
   public int getModeFactor() {
      // Modes 0, 1, 2 and 3 map to 1, 2, 5 and 10.
      return this.searchMode == 0 ? 1 : (this.searchMode == 1 ? 2 : (this.searchMode == 2 ? 5 : (this.searchMode == 3 ? 10 : 0)));
   }

   public boolean setMinLength(int l) {
      // Non-positive lengths are rejected with false, and minLength stays unchanged.
      if (l <= 0) {
         return (0 & 1) != 0;
      }
      int maxSequenceLength = this.getMaxSequenceLength(this.getInputObjects());
      // A maximum of 0 means no sequence length was found, so no upper bound applies; otherwise a
      // longest sequence of 7 rejects l = 8. maxLength is not checked here.
      if (maxSequenceLength > 0 && maxSequenceLength < l) {
         return (0 & 1) != 0;
      } else {
         this.minLength = l;
         return (1 & 1) != 0;
      }
   }

   public boolean setMaxLength(int l) {
      // Only the lower bound is checked, so l equal to minLength is accepted and nothing caps it
      // at the sequence length.
      if (this.minLength > l) {
         return false;
      } else {
         this.maxLength = l;
         return (1 & 1) != 0;
      }
   }

   public void setAlphabet(Alphabet alphabet) {
      this.alphabet = alphabet;
   }

   public void setSearchMode(int i) {
      this.searchMode = i;
   }

   /**
    * Finds the longest length over the inputs, reading every sequence of a SequenceList. Any other
    * input is cast to Sequence, and an empty array gives 0.
    */
   public int getMaxSequenceLength(ClcObject[] opt) {
      int maxLength = 0;

      for(int i = 0; i < opt.length; ++i) {
         int l;
         if (opt[i] instanceof SequenceList) {
            MovableSequenceIterator itr = ((SequenceList)opt[i]).getSequenceIterator();

            while(itr.hasNext()) {
               l = itr.next().getLength();
               if (l > maxLength) {
                  maxLength = l;
               }
            }
         } else {
            l = ((Sequence)opt[i]).getLength();
            if (l > maxLength) {
               maxLength = l;
            }
         }
      }

      return maxLength;
   }

   protected ClcObject[] getResults() {
      // Before calculate reaches its search, patternHmms is null, so the fallback object is
      // returned on its own.
      return this.patternHmms == null ? new ClcObject[]{this.fallbackObject} : this.patternHmms.toArray(new ClcObject[0]);
   }

   public void cleanup() {
   }

   public void setDataObjects(List<CompoundSequentialDataObject> dataObjects) {
      this.dataObjects = dataObjects;
   }

   public void setPatternCount(int patternCount) {
      this.patternCount = patternCount;
   }

   public void setInputObjects(ClcObject[] inputObjects) {
      this.inputObjects = inputObjects;
   }

   public ClcObject[] getInputObjects() {
      return this.inputObjects;
   }

   public void setWeights(double[] weights) {
      this.weights = weights;
   }

   public void setRefinementSteps(int refinementSteps) {
      this.refinementSteps = refinementSteps;
   }

   public void setFallbackObject(ClcObject obj) {
      this.fallbackObject = obj;
   }

   /**
    * Holds the state count from the last calculate that found an HMM, and 0 before any such run.
    */
   public int getStateCount2() {
      return this.stateCount;
   }

   static {
      String[] decoded = new String[3];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      keys = decoded;
   }

   // Decodes an obfuscated state key by XOR-ing each character with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;
      do {
         int key;
         switch (i % 5) {
            case 0:
               key = 77;
               break;
            case 1:
               key = 49;
               break;
            case 2:
               key = 124;
               break;
            case 3:
               key = 99;
               break;
            default:
               key = 121;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
