/*
 * Searches one or more sequences for a recurring pattern and builds a pattern hidden Markov model
 * from it. Callers first set the data objects, sequence objects, alphabet, weights and search
 * parameters. calculate then runs a single- or multi-sequence search depending on how many
 * sequence objects there are, and in the multi-sequence case refines the found model with
 * HmmRefiner. The search result feeds getScore, the model feeds getPatternObjects, and the inner
 * model's size feeds getStateCount. saveState and restoreState persist only seed length, mismatch
 * limit and search level.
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
import com.zalvevio.progene.algorithms.MultiSequencePatternSearch;
import com.zalvevio.progene.algorithms.SingleSequencePatternSearch;
import com.zalvevio.progene.algorithms.HmmRefiner;
import com.zalvevio.progene.algorithms.PatternSearchResult;
import com.zalvevio.progene.algorithms.PatternSearchBase;

import java.util.ArrayList;
import java.util.List;

public class PatternDiscoveryAlgorithm extends AbstractAlgorithm {
    /**
     * Set by calculate to the inner model's state count minus two; stays zero until a search
     * yields a model.
     */
    private int stateCount;
    private int refinementLimit;
    private int seedLength;
    private int maxMismatches;
    private int searchLevel;
    private ClcObject sourceObject;
    private ClcObject[] sequenceObjects;
    private double[] weights;
    private List<CompoundSequentialDataObject> dataObjects;
    /**
     * Null until calculate gets past its empty-input check; getPatternObjects treats null as "no
     * search run" and falls back to the source object.
     */
    private List<PatternHmmObject> patternHmms;
    private int refinementRounds;
    private Alphabet alphabet;
    /**
     * Null before calculate or when the search finds nothing, in which case getScore reports 0.
     */
    private PatternSearchResult result = null;
    private static final String[] keys;

    public PatternDiscoveryAlgorithm() {
		super();
    }

    public void saveState(State state) {
        // Key index 2 holds seed length, 0 holds the mismatch limit and 1 holds the search level;
        // restoreState must use the same mapping.
        state.put(keys[2], seedLength);
        state.put(keys[0], maxMismatches);
        state.put(keys[1], searchLevel);
    }

    public void restoreState(State state) {
        // Each read falls back to the current field value, so a missing key leaves that setting
        // unchanged.
        this.seedLength = (Integer) state.get(keys[2], Integer.class, Integer.valueOf(this.seedLength));
        this.maxMismatches = (Integer) state.get(keys[0],
                Integer.class, Integer.valueOf(this.maxMismatches));
        this.searchLevel = (Integer) state.get(keys[1], Integer.class,
                Integer.valueOf(this.searchLevel));
    }

    public void setToDefault() {
        seedLength = 4;
        maxMismatches = 9;
        searchLevel = 0;
    }

	public void cleanup() {
	}

    public void calculate() throws PersistenceException, NumberFormatException,
            AlgorithmException {
        // With no sequence objects nothing is searched and patternHmms keeps whatever it held
        // before.
        if (getSequenceObjects().length == 0) {
            return;
        }
		PatternSearchBase searchAlgo;
        boolean singelSequence = false;
        if (getSequenceObjects().length == 1) {
            singelSequence = true;
			// The search factor is passed as a fraction: level 2 gives a factor of 5, passed as
			// 0.05.
			searchAlgo = new SingleSequencePatternSearch(dataObjects, alphabet, seedLength,
					maxMismatches, getSearchFactor() / 100.0, weights);
        } else {
			searchAlgo = new MultiSequencePatternSearch(dataObjects, alphabet, seedLength,
					maxMismatches, getSearchFactor() / 100.0, weights);
		}
		((AbstractProgressMeasurable) searchAlgo).setProgressMeasurer(progressMeasurer);
		// Reset on every run with input, so a search that finds no model makes getPatternObjects
		// return an empty array rather than the source object.
		patternHmms = new ArrayList();
        result = searchAlgo.search(dataObjects, refinementRounds);
        if (result != null && result.hmm != null) {
			PatternHmmObject pho = new PatternHmmObject(result.hmm);
            HmmIF phoHmm = pho.getHmm();
            NewHmm stateHmm;
            NewHmm refined;
            if (singelSequence) {
                // For one sequence the inner model comes from the state at index 3, and the
                // search's own model is kept without refinement.
                stateHmm = (NewHmm) phoHmm.getState(3).getModel();
                stateCount = stateHmm.getStateCount() - 2;
                refined = result.hmm;
            } else {
                // For several sequences the inner model comes from the state at index 2, and the
                // whole model is refined using the weights and the refinement limit.
                stateHmm = (NewHmm) phoHmm.getState(2).getModel();
                stateCount = stateHmm.getStateCount() - 2;
                HmmRefiner ref = new HmmRefiner(phoHmm);
				ref.setWeights(weights);
                ref.setRefinementLimit(refinementLimit);
                refined = ref.refine(dataObjects, stateCount, stateHmm);
			}
			patternHmms.add(new PatternHmmObject(refined));
		}
    }

    public double getScore() {
        if (result == null) {
            return 0;
        }
        return result.score;
    }

    /**
     * Get the length of the patterns.
	 *
	 * @return length of patterns
	 */
	public int getSeedLength() {
		return seedLength;
	}

	public int getMaxMismatches() {
		return maxMismatches;
	}

	public int getSearchLevel() {
		return searchLevel;
	}

    /**
     * Maps levels 0 to 3 onto factors 1, 2, 5 and 10; any other level gives 0, which reaches the
     * search as 0.0.
     */
    public int getSearchFactor() {
        if (searchLevel == 0) {
            return 1;
        }
        if (searchLevel == 1) {
            return 2;
        }
        if (searchLevel == 2) {
            return 5;
        }
        if (searchLevel == 3) {
            return 10;
        }
        return 0;
    }

    public boolean setSeedLength(int length) {
        if (length <= 0) {
            return false;
        }
        // Requires sequence objects to be set first, because the longest known sequence caps the
        // seed length. For example, with a longest sequence of 120, a length of 150 is rejected.
        int maxLength = this.getMaxSequenceLength(
                getSequenceObjects());
        // The length check only applies when some sequence length is known
        if (maxLength > 0 && maxLength < length) {
            return false;
        }
        seedLength = length;
        return true;
    }

    public boolean setMaxMismatches(int mismatches) {
        // Accepts only a limit at least as large as the current seed length: with seed length 4, a
        // limit of 4 is accepted and 3 is rejected. Later seed length changes do not recheck this
        // limit.
        if (seedLength > mismatches) {
            return false;
        }
        maxMismatches = mismatches;
        return true;
    }

    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

	public void setSearchLevel(int searchLevel) {
		this.searchLevel = searchLevel;
	}

    /**
     * Takes the maximum over every sequence, walking lists through their iterator. Any element
     * that is not a SequenceList is cast to Sequence. An empty array yields 0.
     */
    public int getMaxSequenceLength(ClcObject[] sqData) {
        int maxLength = 0;
        for (int i = 0; i < sqData.length; i++) {
            int length = 0;
            if (sqData[i] instanceof SequenceList) {
                MovableSequenceIterator it = ((SequenceList)sqData[i]).getSequenceIterator();
                while (it.hasNext()) {
                    length = ((Sequence)it.next()).getLength();
                    if (length > maxLength) {
                        maxLength = length;
                    }
                }
            } else {
                length = ((Sequence)sqData[i]).getLength();
                if (length > maxLength) {
                    maxLength = length;
                }
            }
        }
        return maxLength;
    }

    protected ClcObject[] getPatternObjects() {
        if (patternHmms == null) {
            // Before any search has run, the input object itself stands in as the result.
            return new ClcObject[]{sourceObject};
        }
        // The list holds only PatternHmmObject entries, and these are returned as ClcObject
        // values.
        ClcObject[] res = (ClcObject[])patternHmms.toArray(new ClcObject[0]);
        return res;
    }

    public void setDataObjects(List<CompoundSequentialDataObject> ls) {
		dataObjects = ls;
    }

    public void setRefinementRounds(int rounds) {
        refinementRounds = rounds;
    }

    public void setSequenceObjects(ClcObject[] objs) {
        sequenceObjects = objs;
    }

    public ClcObject[] getSequenceObjects() {
        return sequenceObjects;
    }

    public void setWeights(double[] ws) {
        weights = ws;
    }

    public void setRefinementLimit(int refinementLimit) {
        this.refinementLimit = refinementLimit;
    }

    public void setSourceObject(ClcObject obj) {
        sourceObject = obj;
    }

    public int getStateCount() {
        return stateCount;
    }

    // State keys are stored encoded and decoded when the class loads
    static {
        keys = new String[] {decode(""), decode(""), decode("")};
    }

    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 5, so the mask
        // sequence repeats every five characters. Applying the same masks again restores the
        // input, and the result is interned.
        char[] data = encoded.toCharArray();
        for (int i0 = 0; i0 < data.length; ++i0) {
            int mask;
            switch (i0 % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 67;
                    break;
                default:
                    mask = 94;
                    break;
            }
            data[i0] = (char) (data[i0] ^ mask);
        }
        return new String(data).intern();
    }
}
