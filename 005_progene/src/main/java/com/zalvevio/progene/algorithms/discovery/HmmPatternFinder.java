/*
 * Locates pattern occurrences in labelled sequences by decoding each sequence with a
 * pattern-discovery HMM and turning each entry into the pattern submodel on the best path into a
 * scored region feature. findPatterns uses the type string to pick the pattern submodel from the
 * configured HMM, and for the multi-sequence type first wraps it in a five-state model from
 * getPatternModelHmm. getPath rescales each calculator through getBestPathProbability before
 * reading its best path, then scores each hit against the null model. The frequency, total length,
 * null model, model score and type setters must be called before findPatterns.
 */
package com.zalvevio.progene.algorithms.discovery;

import com.zalvevio.api.base.process.AbstractProgressMeasurable;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.LabelDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequenceDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.NullModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.ProbabilityProviderModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.PathInformation;
import com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator.ProbabilityCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This Class finds the patterns in the sequences
 */
public class HmmPatternFinder extends AbstractProgressMeasurable {

    private String type;
    /**
     * getBestPathProbability accepts a probability only if it lies strictly between MIN_VALUE and
     * MAX_VALUE; outside that range the calculator's multiplier is searched for a rescaling.
     */
    public static final double MAX_VALUE = 1.7976931348623158E288;
    public static final double MIN_VALUE = 4.940656458412465e-204;
    /**
     * Smallest log-multiplier step the rescaling search tries before it gives up with NaN.
     */
    public static final double MIN_STEP = 1.0e-3;
    /**
     * Rebuilt on each getPath call, with one inner list per sequence and one score per pattern hit
     * in path order; read through getPatScores.
     */
    private List<List<Double>> patternScores;
    /**
     * Copied as text into the note annotations of every feature getPath creates.
     */
    private double modelScore;
    private HmmIF hmm;
    private Alphabet alphabet;
    private NewHmm nullModel;
    private int noise;
    /**
     * Sum of sequence lengths, used by getPatternModelHmm to size the background transition, so it
     * must be set before that call.
     */
    private int totalSequenceLength;
    /**
     * Background symbol frequencies, read by getBackgroundState when getPatternModelHmm builds the
     * background state.
     */
    private double[] frequency;

    public void setFrequency(double[] frequency) {
        this.frequency = frequency;
    }

    public void setTotalSequenceLength(int totalSequenceLength) {
        this.totalSequenceLength = totalSequenceLength;
    }

    public HmmPatternFinder(HmmIF hmm) {
        this.hmm = hmm;
    }


    /**
     * Finds the pattern occurrences in the given sequences for the configured calculator type.
     * @param compSeqs
     * @param patternNumber
     * @return the features found in each sequence, calculated with getPath, or null for an unknown type
     * 
     */
    public List<List<Feature>> findPatterns(List<CompoundSequentialDataObject> compSeqs, int patternNumber) {

        int patternLength = 0;
        // Multi-sequence type: the pattern submodel is state 2 of the configured HMM, and a new
        // five-state model is built around it for decoding.
        if(type == "PatternsInMoreSequencesCalculator"){
            NewHmm patternHmm = (NewHmm) hmm.getState(2).getModel();
            // Pattern length is the pattern HMM's state count less two.
            patternLength = patternHmm.getStateCount() -2;
            NewHmm newModel = this.getPatternModelHmm(compSeqs, patternLength, patternHmm);
            return getPath(compSeqs, newModel, patternLength, patternHmm, patternNumber, noise);
        }
        else if(type == "PatternsInOneSequenceCalculator"){
            // One-sequence type decodes with the configured HMM itself and takes its pattern
            // submodel from state 3.
            NewHmm patternHmm = (NewHmm) hmm.getState(3).getModel();
            patternLength = patternHmm.getStateCount() -2;
            return getPath(compSeqs, hmm, patternLength, patternHmm, patternNumber, noise);
        }
        // Any other type string, including an unset one, yields null.
        return null;
    }

    /**
     * in this function the best path for the sequence is found. 
     * @param sequenceList
     * @param hmm
     * @param patternLength
     * @param patternHmm
     * @param patternNumber
     * @param noise
     * @return the pattern features of each sequence, or null if stopped.
     */
    public List<List<Feature>> getPath(List<CompoundSequentialDataObject> sequenceList, HmmIF hmm, int patternLength, NewHmm patternHmm, int patternNumber, int noise) {
        List<List<Feature>> allFeatures = new ArrayList<List<Feature>>();
        patternScores = new ArrayList<List<Double>>();
        for (int i = 0; i < sequenceList.size(); i++) {
            // Each sequence gets an equal share of the parent activity, and progress within that
            // share follows the path index.
            Activity progress = getActivity().getChildActivity(1.0 / sequenceList.size());
            List<Feature> features = new ArrayList<Feature>();
            List<Double> singlePatternScores = new ArrayList<Double>();
            CompoundSequentialDataObject sequenceDataObject = sequenceList.get(i);
            ProbabilityCalculator hmmCalculator = hmm.getCompatibleCalculator(sequenceDataObject);
            hmmCalculator.setDataObject(sequenceDataObject);
            ProbabilityCalculator patternCalc = patternHmm.getCompatibleCalculator(sequenceDataObject);
            patternCalc.setDataObject(sequenceDataObject);
            ProbabilityCalculator nullCalc = nullModel.getCompatibleCalculator(sequenceDataObject);
            nullCalc.setDataObject(sequenceDataObject);

            // Stopping returns null and discards the features already collected for earlier
            // sequences.
            if (this.shouldStop()) {
                return null;
            }
            List<PathInformation> path = new LinkedList<PathInformation>();
            // The return value is ignored; the call matters for the multiplier it may leave on
            // hmmCalculator, which keeps the following best-path decoding in a representable
            // range.
            getBestPathProbability(hmmCalculator);
            hmmCalculator.getBestPath(path, sequenceDataObject.getLength());
            int pathSize = path.size();


            for (int j = 0; j < pathSize; j++) {
                if (this.shouldStop()) {
                    return null;
                }
                progress.setProgress((j + 1.0) / pathSize);
                PathInformation pathInfo = path.get(j);
                // Only path entries that mark entry into the submodel named pattern produce a
                // feature, one per such entry, starting at the entry position.
                if (pathInfo.getModel().getName() == "pattern" && pathInfo.getEvent() == PathInformation.EVENT_ENTERED) {
                    int pos = pathInfo.getPosition();
                    patternCalc.getProbability(pos, pos + patternLength);
                    // For models from getPatternModelHmm, transition 4 is the hub-to-pattern jump
                    // and transition 3 the hub-to-background step, so the ratio compares the
                    // pattern against patternLength background steps under the null model.
                    double patternProb = hmm.getTransition(4).getProbability() * patternCalc.getProbability(pos, pos + patternLength);
                    double nullProb = Math.pow(hmm.getTransition(3).getProbability(), patternLength) * nullCalc.getProbability(pos, pos + patternLength);
                    // The score is 20 times the natural log of the odds, truncated toward zero;
                    // for example, odds of e^3 give 60 in the annotation and 6.0 in patternScores
                    // after division by ten.
                    int patternScore = (int) (20.0 * Math.log(patternProb / nullProb));
                    singlePatternScores.add(Double.valueOf(patternScore / 10.0));
                    // patternNumber 0 and 1 name the feature Pattern 1 and Pattern 2; every other
                    // value, including negatives, gives Pattern 3.
                    if (patternNumber == 0) {
                        Feature f = new Feature("Pattern 1", new Region(pos, pos + patternLength));
                        f.setType(FeatureTypes.REGION);
                        f.addAnnotation("note", "ModelScore: " + modelScore);
                        f.addAnnotation("note", "PatternScore: " + patternScore);
                        f.addAnnotation("note", "Patternlength: " + patternLength);
                        features.add(f);
                    } else if (patternNumber == 1) {
                        Feature f = new Feature("Pattern 2", new Region(pos, pos + patternLength));
                        f.setType(FeatureTypes.REGION);
                        f.addAnnotation("note", "ModelScore: " + modelScore);
                        f.addAnnotation("note", "PatternScore: " + patternScore);
                        f.addAnnotation("note", "Patternlength: " + patternLength);
                        features.add(f);
                    } else {
                        Feature f = new Feature("Pattern 3", new Region(pos, pos + patternLength));
                        f.setType(FeatureTypes.REGION);
                        f.addAnnotation("note", "ModelScore: " + modelScore);
                        f.addAnnotation("note", "PatternScore: " + patternScore);
                        f.addAnnotation("note", "Patternlength: " + patternLength);
                        features.add(f);
                    }
                    byte[] substitute = new byte[patternLength];
                    for (int k = 0; k < substitute.length; k++) {
                        substitute[k] = alphabet.size();
                    }
                }
            }
            patternScores.add(singlePatternScores);
            allFeatures.add(features);
        }
        return allFeatures;
    }

    /**
     *
     * @return the pattern scores of each sequence
     */
    public List<List<Double>> getPatScores() {
        return patternScores;
    }

    /**
     * The labels in the current sequence are updated.
     * @param patternLength
     * @param position
     * @param sequenceNumber
     * @param currentLabels
     */
    public void updateLabels(int patternLength, int position, int sequenceNumber, int[][] currentLabels) {
        // Sets positions position through position+patternLength-1 of row sequenceNumber to 0; a
        // run past the end of the row throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < patternLength; k++) {
            currentLabels[sequenceNumber][k + position] = 0;
        }
    }

    /**
     * Combines each sequence with its labels.
     * @param sequenceList
     * @param alphabet
     * @param labels
     * @return CompoundSequentialDataObject list.
     */
    public List<CompoundSequentialDataObject> setSequencesAndLabels(List<Sequence> sequenceList, Alphabet alphabet, int[][] labels) {
        List<CompoundSequentialDataObject> compSequenceList = new ArrayList<CompoundSequentialDataObject>();
        // labels needs at least one row per sequence, and row i is paired with sequence i.
        for (int i = 0; i < sequenceList.size(); i++) {
            Sequence sequence = sequenceList.get(i);
            SequenceDataObject sequenceData = new SequenceDataObject(sequence);
            // Labels take two values; the sequence-then-label order matches the order of the two
            // sub-models in getBackgroundState.
            LabelDataObject labelData = new LabelDataObject(labels[i], 2);
            CompoundSequentialDataObject csdo = new CompoundSequentialDataObject(new SequentialDataObject[]{sequenceData, labelData});
            compSequenceList.add(csdo);
        }
        return compSequenceList;
    }

    /**
     * This function creates the new HMM model to calculate the path the New patternHMM is put forward for patter detection.
     * @param sequenceList
     * @param patternLength
     * @param patternHmm
     * @return New pattern HMM model.
     */
    public NewHmm getPatternModelHmm(List<CompoundSequentialDataObject> sequenceList, int patternLength, NewHmm patternHmm) {
        int total = this.totalSequenceLength;
        int size = sequenceList.size();
        // p is the share of background positions; for example, total 1000, 10 sequences and length
        // 10 give 900/(20+900) ≈ 0.978.
        double prob = (double) (total - size * patternLength) / (double) (2 * size + (total - size * patternLength));
        // States are 0 start, 1 hub, 2 background, 3 pattern and 4 end; background and pattern
        // both return to the hub at probability 1.
        NewHmmState[] states = new NewHmmState[5];
        int q = 0;

        states[q++] = new NewHmmState(new NullModel());
        states[q++] = new NewHmmState(new NullModel());
        states[q++] = getBackgroundState();
        states[q++] = new NewHmmState(patternHmm);
        states[q++] = new NewHmmState(new NullModel());
        HmmTransition[] transitions = new HmmTransition[6];
        int s = 0;
        transitions[s++] = new HmmTransition(0, 1, 1.0);
        transitions[s++] = new HmmTransition(2, 1, 1.0);
        transitions[s++] = new HmmTransition(3, 1, 1.0);
        // The hub leaves to background at 2p-1 and to pattern and to end at 1-p each, which sums
        // to 1; with p ≈ 0.978 these are about 0.957, 0.022 and 0.022.
        transitions[s++] = new HmmTransition(1, 2, 2 * prob - 1.0);
        transitions[s++] = new HmmTransition(1, 3, 1.0 - prob);
        transitions[s++] = new HmmTransition(1, 4, 1.0 - prob);

        return new NewHmm(states, transitions, 0, states.length - 1);
    }

    /**
     * This is the function which calculates the best probability
     *
     * @param calculator
     * @return
     */
    public double getBestPathProbability(ProbabilityCalculator calculator) {
        // The unscaled result is used only if both the best-path and the backward probabilities
        // are in range, and then the backward value is returned.
        double prob = calculator.getBestPathProbability();
        if (MIN_VALUE < prob && prob < MAX_VALUE) {
            prob = calculator.getProbabilityBackward();
            if (MIN_VALUE < prob && prob < MAX_VALUE) {
                return prob;
            }
        }
        // Otherwise the natural log of the multiplier is searched from 10 in unit steps: a value
        // that is too small moves it up, and one too large or NaN moves it down.
        double logMultiplier = 10.0;
        double step = 1.0;
        boolean moving = true;
        int direction = 0;
        do {
            calculator.setMultiplier(Math.exp(logMultiplier));
            prob = calculator.getBestPathProbability();
            if (MIN_VALUE < prob && prob < MAX_VALUE) {
                return prob;
            }
            if (prob < MAX_VALUE) {
                logMultiplier += step;
                // Once the direction flips, moving stays false, so the step halves on every later
                // pass; after ten halvings 2^-10 falls below MIN_STEP and NaN is returned.
                if (direction == -1) {
                    moving = false;
                }
                direction = 1;
            } else {
                logMultiplier -= step;
                if (direction == 1) {
                    moving = false;
                }
                direction = -1;
            }

            if (!moving) {
                step /= 2.0;
                if (step < MIN_STEP) {
                    return Double.NaN;
                }
            }

        } while (!(logMultiplier < -10) && !(logMultiplier > 20));
        // Reached when the log multiplier leaves [-10, 20]; the multiplier last set stays on the
        // calculator.
        return Double.NaN;
    }

    /**
     * used to set the new hidden markov model.
     * @param hmm
     */
    public void setHmm(NewHmm hmm) {
        this.hmm = hmm;
    }

    /**
     * sets the type of calculator
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * this function sets null hypothesis
     * @param nullModel
     */
    public void setNullModel(NewHmm nullModel) {
        this.nullModel = nullModel;
    }

    /**
     * this function returns a new HMM state.
     * @return the background state built from the frequencies.
     */
    public NewHmmState getBackgroundState() {
        // The label component gives label 0 probability 1 and label 1 probability 0, so this state
        // covers only positions labelled 0.
        double[] freq = new double[2];
        freq[0] = 1.0;
        freq[1] = 0.0;
        ProbabilityProviderModelDescription[] models = new ProbabilityProviderModelDescription[2];
        // frequency must be set beforehand; it becomes the symbol model for the sequence
        // component.
        models[0] = new SingleFrequencyModel(frequency);
        models[1] = new SingleFrequencyModel(freq);
        CompoundModel compMod = new CompoundModel(models);
        return new NewHmmState(compMod);
    }

    /**
     * it is used to set the alphabets.
     * @param alphabet
     */
    public void setAlphabet(Alphabet alphabet) {
        this.alphabet = alphabet;
    }

    /**
     * sets the modelScore
     * @param modelScore
     */
    public void setModelScore(double modelScore) {
        this.modelScore = modelScore;
    }

}
