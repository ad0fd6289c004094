/*
 * Finds recurring patterns in a set of input sequences with a hidden Markov model and attaches
 * each match as a feature on its sequence. Before calling calculate, a caller supplies the input
 * objects, model, alphabet, pattern length bounds, step mode, results, positions, label and order.
 * The caller also supplies frequencies unless enabled is set. On the first call, calculate gathers
 * the sequences and their total length. Each call then searches for a profile model, scores it and
 * builds per-sequence segments. When a run is accepted, its features are merged into a map keyed
 * by sequence id, which getFeatures reads, and results and positions are rebuilt for the next
 * call.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.free.algorithms.framework.AbstractAddFeaturesAndCreateTableAlgorithm;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.position.SimplePosition;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.AlternateBoundedScoreSearch;
import com.zalvevio.progene.algorithms.PatternHmmBuilder;
import com.zalvevio.progene.algorithms.HmmProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PatternDiscoveryAlgorithm extends AbstractAddFeaturesAndCreateTableAlgorithm implements CreateObjectsAlgorithm, GuiAlgorithm {
    /**
     * Index 5 supplies the feature name and the search model's name, 0 the plural name, 3 and 4
     * the confirmation dialog texts, and 2 and 1 the annotation key and value prefix.
     */
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        String[] encoded = {"", "", "", "", "", ""};
        char[] key = {71, 115, 13, 107, 104};
        STRINGS = new String[encoded.length];
        for (int s = 0; s < encoded.length; s++) {
            char[] chars = encoded[s].toCharArray();
            // The key repeats cyclically, since character i uses key entry i modulo the key
            // length.
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            STRINGS[s] = new String(chars).intern();
        }
    }

    protected String getFeatureName() {
        return STRINGS[5];
    }

    protected String getPluralFeatureName() {
        return STRINGS[0];
    }

    protected HistoryEntry createSequenceHistory(List seqs, boolean alignment) {
        return null;
    }

    /**
     * Maps each sequence id to the features gathered over all accepted runs, with the newest run's
     * features placed first.
     */
    private HashMap featuresBySequence=null;
    private List features = null;

    private int minLength;
    private int maxLength;
    private int stepMode;

    private List results;
    private ClcObject[] inputObjects;
    private List sequences;
    private List sequenceObjects;
    private List sequenceIds;
    private String label;

    private int[][] positions;
    private Alphabet alphabet = null;

    /**
     * These three lists grow together, holding one entry per accepted run: its segments, its
     * likelihoods and its truncated score.
     */
    private ArrayList segmentHistory = new ArrayList();
    private List counts = new ArrayList();
    private List likelihoods = new ArrayList();

    /**
     * Adds up the number of features from each accepted run, not residue counts.
     */
    private int coveredLength;
    /**
     * Summed once, on the first calculate call, and handed to the pattern builder on every call.
     */
    private int totalSequenceLength;

    private HmmIF hmm;
    private double[] frequencies;

    private int order;

    private int score;
    private List segments;
    /**
     * When true, calculate reads frequencies from the model itself, and a single feature is enough
     * to accept a run.
     */
    private boolean enabled;

    public PatternDiscoveryAlgorithm(WorkbenchManager wM) {
        super(wM);
        sequences = new ArrayList();
        sequenceObjects = new ArrayList();
        sequenceIds = new ArrayList();
        coveredLength = 0;
        totalSequenceLength = 0;
        featuresBySequence = new HashMap();
    }

    public Serializable getUserState() {
        HashMap state = (HashMap) super.getUserState();
        return state;
    }

    public void setUserState(Serializable o) {
        super.setUserState(o);
    }

    public void setToDefault() {
        super.setToDefault();
    }

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager wb, ClcWizardStepModel aModel) {
        return null;
    }

    /**
     * Requires every input object to be a SequenceList or a Sequence, since anything else fails
     * the cast. It also needs hmm, results, alphabet and positions to be set already.
     */
    public void calculate() throws PersistenceException {
        // Sequences are gathered only when no ids are held yet, so later calls reuse the same
        // sequences, ids and total length.
        if (sequenceIds.isEmpty()) {
            sequences = new ArrayList();
            sequenceObjects = new ArrayList();
            sequenceIds = new ArrayList();
            int i=0;
            for (i=0; i<inputObjects.length; i++) {
                if (inputObjects[i] instanceof SequenceList) {
                    MovableSequenceIterator iter = (((SequenceList)inputObjects[i]).getSequenceIterator());
                    while (iter.hasNext()) {
                        Sequence seq = (Sequence)iter.next();
                        sequenceIds.add(seq.getId());
                        // Two separate objects are created per sequence: sequences serves
                        // subsequence extraction, and sequenceObjects feeds buildResults.
                        sequences.add(seq.createObject());
                        sequenceObjects.add(seq.createObject());
                        totalSequenceLength += seq.getLength();
                    }
                } else {
                    sequenceIds.add(((Sequence)inputObjects[i]).getId());
                    sequences.add(inputObjects[i].createObject());
                    sequenceObjects.add(inputObjects[i].createObject());
                    totalSequenceLength += ((Sequence)inputObjects[i]).getLength();
                }


            }
            // Large jobs need confirmation. For example, bounds 6 to 12 (a spread of 6) with 4500
            // residues trigger it, as do 3000 residues with a maximum of 60, or any total above
            // 100000. Ids are already filled when the user declines, so the next call skips both
            // collection and the prompt.
            if ((maxLength - minLength > 5 && totalSequenceLength > 4000) || (totalSequenceLength > 2000 && maxLength > 50) || totalSequenceLength > 100000) {
                if (ClcMessages.showConfirm(manager.getMainFrame(), STRINGS[3], STRINGS[4], 1)!=1) {
                    return;
                }
            }
        } if (enabled) {
            // Takes the frequencies of the first sub-model of the compound model at state index 2.
            frequencies = ((SingleFrequencyModel)((CompoundModel)hmm.getState(2).getModel()).getModels()[0]).getFrequency();
        }
        PatternHmmBuilder builder = new PatternHmmBuilder(hmm);
        builder.setLabel(label);
        builder.setTotalLength(totalSequenceLength);
        builder.setFrequencies(frequencies);
        builder.setAlphabet(alphabet);
        ((AbstractProgressMeasurable) builder).setProgressMeasurer(progressMeasurer);
        List profileHmms = new ArrayList();

        // The search gets its own copy, while the builder keeps the original array.
        double[] fr = new double[frequencies.length];
        System.arraycopy(frequencies,0,fr,0,fr.length);

        // The step size becomes a fraction, so step mode 2 gives 5, which is passed as 0.05.
        HmmProcessor hmmMaker = new AlternateBoundedScoreSearch(results, alphabet, minLength, maxLength, getStepSize()/100.0, fr);
        profileHmms.add(hmmMaker.createHmm());
        builder.setModel((NewHmm)profileHmms.get(0));
        // Each result gets weight 10.0. With more than one result, the factor is 0.1 raised to two
        // less than the state count, so 5 states give 0.001, and a single result keeps 1.0.
        double[] d = new double[results.size()];
        Arrays.fill(d,10.0);
        double bf = 1.0;
        if (d.length > 1) bf = Math.pow(0.1,hmm.getStateCount()-2);
        // The int cast truncates toward zero, so a log likelihood of -123.7 is stored as -123.
        score = (int) hmmMaker.computeLogLikelihood(results,hmm,d,bf);
        builder.setScore((double) score);
        // The nested model at state index 3 drives the search, and two less than its state count
        // is passed to buildSegments.
        NewHmm search = (NewHmm) hmm.getState(3).getModel();
        search.setName(STRINGS[5]);
        int states = search.getStateCount();
        states -= 2;
        segments = builder.buildSegments(results, hmm, states, search, order, getStepSize());
        // A null result ends the call with nothing recorded.
        if (segments == null) return;

        // A run is accepted with more than one feature in total, or with exactly one when enabled
        // is set.
        if (countFeatures(segments) > 1 || (countFeatures(segments) == 1 && enabled)) {
            segmentHistory.add(segments);
            likelihoods.add(builder.getLikelihoods());
            counts.add(new Integer(score));
            coveredLength += countFeatures(segments);

            // Segments must hold one feature list per sequence, in the same order as sequences and
            // sequenceIds.
            for (int seq=0; seq < sequences.size(); seq++) {
                List featureList = (List) segments.get(seq);
                List toAdd = new ArrayList();
                toAdd.addAll(featureList);
                // The earlier features for this id are appended after the new ones, but only when
                // that earlier list is non-empty.
                if ((featuresBySequence.get(sequenceIds.get(seq)) != null)) if (((List) featuresBySequence.get(sequenceIds.get(seq))).size() > 0)  toAdd.addAll((List) featuresBySequence.get(sequenceIds.get(seq)));
                featuresBySequence.put(sequenceIds.get(seq), toAdd);
                for (int i=0; i < featureList.size(); i++) {
                    Feature feat = (Feature) featureList.get(i);
                    Region region = feat.getRegion();
                    // Both ends take the minimum of their positions. A match from 10 to 17 sends
                    // length 7 to addPositions.
                    int start = ((SimplePosition)region.getFirstPos()).getMin();
                    int end = ((SimplePosition)region.getLastPos()).getMin();
                    String sequenceString = ((Sequence)sequences.get(seq)).getSubsequence(new Region(start,end)).getString();
                    // The annotation value is the prefix joined with the matched residues taken
                    // from the sequence copy.
                    feat.addAnnotation(STRINGS[2], STRINGS[1] + sequenceString);
                    builder.addPositions(end-start,start,seq,positions);
                }
                // Results are rebuilt after each sequence from the positions recorded so far, and
                // the last rebuild is what the next call searches.
                results = builder.buildResults(this.sequenceObjects,alphabet,positions);
                if (featureList != null && featureList.size() == 0) {
                }
            }
        }
    }

    /**
     * Returns the merged features for the sequence's id, or null if no run produced any. It also
     * keeps the returned list in the features field.
     */
    public List getFeatures(Sequence sequence, ProgressMeasurer monitor) throws PersistenceException {
        if (featuresBySequence == null) return null;
        features = (List)featuresBySequence.get(sequence.getId());
        return features;
    }

    /**
     * Every element must be a CompoundSequentialDataObject. An empty list gives 0.
     */
    public int sumLengths(List s1) {
        int sum = 0;
        for (int i=0;i<s1.size();i++) {
            sum += ((CompoundSequentialDataObject) s1.get(i)).getLength();
        }
        return sum;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }


    public void setStepMode(int mode) {
        stepMode = mode;
    }

    public void setHmm(HmmIF hmm) {
        this.hmm = hmm;
    }

    public List getResults() {
        return results;
    }

    public void setResults(List results) {
        this.results = results;
    }

    /**
     * Maps modes 0 to 3 onto steps 1, 2, 5 and 10. Any other mode yields 0, which makes the search
     * step 0.0.
     */
    public int getStepSize() {
        int step = 0;
        if (stepMode == 0) step = 1;
        if (stepMode == 1) step = 2;
        if (stepMode == 2) step = 5;
        if (stepMode == 3) step = 10;
        return step;
    }

    public ClcObject[] getInputObjects() {
        return inputObjects;
    }

    public void setInputObjects(ClcObject[] inputObjects) {
        this.inputObjects = inputObjects;
    }

    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPositions(int[][] positions) {
        this.positions = positions;
    }

    public void setFrequencies(double[] frequencies) {
        this.frequencies = frequencies;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Counts features across the per-sequence lists, so every element must itself be a List. A
     * null argument gives 0.
     */
    public int countFeatures(List seqList) {
        int sum=0;
        if (seqList == null) return 0;
        for (Iterator iter = seqList.iterator(); iter.hasNext();) {
          List s = (List)iter.next();
          sum+= s.size();
        }
        return sum;
    }

    /**
     * The fractional part is dropped by the int cast.
     */
    public void setScore(double score) {
        this.score = (int)score;
    }

    public int getScore() {
        return score;
    }

    protected ClcObject[] getAdditionalOutputObjects() {
        return null;
    }

    protected Class[] getAdditionalOutputTypes() {
        return null;
    }

    public String[] getAdditionalObjectsDescription() {
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List getSegments() {
        return segments;
    }

    public int getCoveredLength() {
        return coveredLength;
    }

    public String[] getCreationDescriptionsToolTipText() {
        return new String[]{""};
    }

    public String[] getModificationDescriptionsToolTipText() {
        return new String[]{""};
    }

}
