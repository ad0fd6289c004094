/*
 * Runs hidden Markov model pattern discovery over the input sequences as a workbench algorithm
 * with a wizard step, by coordinating two sub-algorithms: one trains a model, the other finds
 * patterns with that model and supplies the features and table. calculate derives background
 * frequencies, builds compound sequence-plus-label objects and hands this shared state to both
 * sub-algorithms. It then runs one pass per requested pattern, either training a fresh model or
 * reusing a stored one. The superclass then adds the features and builds the table. User state
 * keeps the settings and a short most-recently-used list of stored model ids, which the wizard
 * view and a selector dialog use to choose a model of matching alphabet size.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.CompoundSequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.LabelDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequenceDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmIF;
import com.zalvevio.api.clc.algorithms.newhmm.models.CompoundModel;
import com.zalvevio.api.clc.algorithms.newhmm.models.SingleFrequencyModel;
import com.zalvevio.api.clc.base.algo.report.AminoAcidBackgroundDistributions;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import com.zalvevio.api.free.algorithms.framework.AbstractAddFeaturesAndCreateTableAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.algorithms.framework.SequenceModification;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.NucleotideSequenceList;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

/**
 * Adds the trained models to the superclass's feature and table outputs, except when a stored
 * model is reused.
 */
public class PatternDiscoveryAlgorithm extends AbstractAddFeaturesAndCreateTableAlgorithm implements GuiAlgorithm,
        CreateObjectsAlgorithm {

    /**
     * Receives errors from persistence lookups and model selection, which are logged rather than
     * rethrown.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Algo, PatternDiscoveryAlgorithm.class.getSimpleName());
    
    private HmmOutputAlgorithm hmmOutputAlgorithm = null;
    private PatternAndTableOutputAlgorithm featureAndTableOutputAlgorithm = null;
    /**
     * Models trained by calculate, one per pass when no stored model is reused; getOutputObjects
     * appends them to the outputs.
     */
    private List<PatternHmmObject> hmmRes;
    /**
     * Each entry pairs one input sequence with its label track, in the same order as the input
     * sequences.
     */
    private List<CompoundSequentialDataObject> compSeqs;
    private Alphabet alphabet;
    /**
     * Background residue frequencies: four values for nucleotides, twenty for the uniform protein
     * case, or the length of the named distribution.
     */
    private double[] frequency;
    /**
     * The number of patterns predicted is this value plus one, so 0 still gives one pass.
     */
    private int iterationLimit;
    private boolean useBackgroundDist;
    private String backgroundDist;
    private int backgroundDistIndex;
    /**
     * When true, calculate reuses the stored model in objects instead of training one.
     */
    private boolean useHmm = false;
    private boolean selectModelList;
    /**
     * Holds the model used for pattern finding in slot 0: the model trained in the current pass,
     * or the stored model fetched by setChosenList.
     */
    private ClcObject[] objects;
    private AlgorithmWizardStepModel model = null;
    /**
     * Ids of stored models chosen before, newest first; setChosenList keeps at most five.
     */
    private List<String> availableIds;
    private String chosenListId;

    /**
     * Cached selector filter, rebuilt by getRestrictor when the expected alphabet size changes.
     */
    private MultiSelectClassRestrictor restrictor = null;
    private int selectedIndexInView = 0;

    private boolean isNucleotide = false;
    /**
     * Alphabet size read from the last candidate model checked by the restrictor; getRestrictor
     * compares it with the expected size.
     */
    private int alphaSize;

    /**
     * Keys under which getUserState and setUserState store the settings in the shared State.
     */
    private static final String UKEY_AVAILABLE_IDS = "availableids";
    private static final String UKEY_CHOSEN_LIST_ID = "chosenlistid";

    private static final String UKEY_BACKGROUNDDISTUSE = "useBackgroundDist";
    private static final String UKEY_BACKGROUNDDIST = "backgroundDist";
    private static final String UKEY_BACKGROUNDDISTINDEX = "backgroundDistIndex";
    private static final String UKEY_SELECTMODELLIST = "selectModelList";
    private static final String UKEY_ITERATIONS = "iterations";
    private static final String UKEY_USEHMM = "usehmm";

    /**
     * Creates both sub-algorithms once; later code uses them without null checks.
     */
    public PatternDiscoveryAlgorithm(final WorkbenchManager manager) {
        super(manager);
        this.hmmOutputAlgorithm = new HmmOutputAlgorithm();
        this.featureAndTableOutputAlgorithm = new PatternAndTableOutputAlgorithm(manager);
    }

    protected String getFeatureName() {
        return this.featureAndTableOutputAlgorithm.getFeatureName();
    }

    protected String getPluralFeatureName() {
        return this.featureAndTableOutputAlgorithm.getPluralFeatureName();
    }

    /**
     * Resets the model and iteration settings. The background distribution choice is left as it
     * was. When a wizard step model exists it is notified so the view shows the reset values.
     */
    @Override
    public void setToDefault() {
        super.setToDefault();
        // Skips any sub-algorithm that has not been assigned yet.
        if (this.featureAndTableOutputAlgorithm != null) {
            this.featureAndTableOutputAlgorithm.setToDefault();
        }

        if (this.hmmOutputAlgorithm != null) {
            this.hmmOutputAlgorithm.setToDefault();
        }

        this.availableIds = new ArrayList<>();
        this.useHmm = false;
        this.selectModelList = false;
        this.iterationLimit = 0;

        if (this.model != null) {
            this.model.fireModelChanged();
        }
    }

    @Override
    public Serializable getUserState() {
        // Builds on the superclass state and lets the model sub-algorithm write its own settings
        // into the same State before the keys of this class are added.
        final State state = State.fromSerializable(super.getUserState());
        this.hmmOutputAlgorithm.updateUserState(state);

        state.put(UKEY_USEHMM, this.useHmm);
        state.put(UKEY_BACKGROUNDDISTUSE, this.useBackgroundDist);
        state.put(UKEY_BACKGROUNDDIST, this.backgroundDist);
        state.put(UKEY_BACKGROUNDDISTINDEX, this.backgroundDistIndex);
        state.put(UKEY_ITERATIONS, this.iterationLimit);
        state.put(UKEY_SELECTMODELLIST, this.selectModelList);
        state.put(UKEY_CHOSEN_LIST_ID, this.chosenListId);
        state.put(UKEY_AVAILABLE_IDS, this.availableIds);
        return state.asSerializable();
    }

    @Override
    public void setUserState(final Serializable userState) {
        // Restores the sub-algorithms first, then the superclass, then this class's keys. Each key
        // falls back to the current field value when it is absent.
        this.featureAndTableOutputAlgorithm.setUserState(userState);
        final State state = State.fromSerializable(userState);
        this.hmmOutputAlgorithm.setUserState(state);
        super.setUserState(userState);
        this.useHmm = state.get(UKEY_USEHMM, Boolean.class, this.useHmm);
        this.selectModelList = state.get(UKEY_SELECTMODELLIST, Boolean.class, this.selectModelList);
        this.useBackgroundDist = state.get(UKEY_BACKGROUNDDISTUSE, Boolean.class, this.useBackgroundDist);
        this.backgroundDist = state.get(UKEY_BACKGROUNDDIST, String.class, this.backgroundDist);
        this.iterationLimit = state.get(UKEY_ITERATIONS, Integer.class, this.iterationLimit);
        this.backgroundDistIndex = state.get(UKEY_BACKGROUNDDISTINDEX, Integer.class, this.backgroundDistIndex);
        
        // Keeps only stored ids that still exist, so models deleted since the state was saved drop
        // out of the recent list.
        @SuppressWarnings("unchecked") final List<String> ids = state.get(UKEY_AVAILABLE_IDS, List.class, Collections.emptyList());
        final List<String> validatedIds = new ArrayList<>();
        for (Iterator iter = ids.iterator(); iter.hasNext();) {
            final String element = (String)iter.next();
            if (PersistenceModelManager.getInstance().exists(element)) {
                validatedIds.add(element);
            }
        }

        this.availableIds = validatedIds;
        // A fresh wizard step model is created here because setChosenList below calls
        // fireModelChanged on it.
        this.model = (AlgorithmWizardStepModel)getFirstWizardStepModel(this.manager, null);
        this.chosenListId = state.get(UKEY_CHOSEN_LIST_ID, String.class, this.chosenListId);
        // A chosen id that no longer exists becomes the empty string, which setChosenList treats
        // as no selection and answers by setting the view index to 0.
        if (!PersistenceModelManager.getInstance().exists(this.chosenListId)) {
            this.chosenListId = "";
        }

        // Records the chosen id's position counted from 1. For example, with ids [a, b, c] and b
        // chosen, the index becomes 2.
        for (int i = 0; i < this.availableIds.size(); i++) {
            if (this.chosenListId.equals(this.availableIds.get(i))) {
                this.selectedIndexInView = i + 1;
                break;
            }
        }

        try {
            // Moves the chosen id to the front of the recent list and loads its model. A
            // persistence or I/O failure is only logged, so the rest of the restored state still
            // applies.
            setChosenList(this.chosenListId);
        } catch (final PersistenceException | IOException e) {
            LOGGER.error("", e);
        }

    }

    @Override
    public void calculate() throws PersistenceException, AlgorithmException, InterruptedException {
        final List<Sequence> seqs = getAllSequences();
        final ClcObject[] objs = getAllSequences().toArray(new ClcObject[0]);
        this.hmmOutputAlgorithm.setInputObjects(objs);
        this.featureAndTableOutputAlgorithm.setInputObjects(objs);

        // With no sequences, the sub-algorithms still receive the empty input, but nothing is
        // computed.
        if (seqs.size() == 0) {
            return;
        }

        // Pattern discovery gets 90% of the progress and the superclass's feature and table step
        // gets the remaining 10%.
        Activity pdMeasurer = getChildMeasurer(0.9);
        Activity superMeasurer = getChildMeasurer(0.1);
        setActivity(pdMeasurer);
        // Only the first sequence decides the type. Proteins use the selected distribution or a
        // uniform one, and anything else gets four equal nucleotide frequencies.
        if (seqs.get(0) instanceof ProteinSequence) {
            if (this.useBackgroundDist) {
                this.frequency = getFrequency(this.backgroundDist);
            } else {
                this.frequency = getFrequency("Uniform");
            }
        } else {
            this.frequency = getFrequency("DNA");
        }

        // One label array per sequence, as long as the sequence, with every position set to -1.
        final int[][] labels = setStartLabels(seqs);
        this.compSeqs = getSequencesWithLabels(seqs, this.alphabet, labels);
        // Warns only when both limits are passed. For example, a total size over 1000 with minimum
        // length 10 and maximum 30 (range 20 > 15) shows the dialog, while the same size with
        // range 10 does not.
        if ((this.featureAndTableOutputAlgorithm.getSize(this.compSeqs) > 1000)
                && (this.hmmOutputAlgorithm.getMaxPatternLength() - this.hmmOutputAlgorithm.getMinPatternLength() > 15)) {
            final String neverShowDialogAgainKey = "com.zalvevio.progene.algorithms.patternDiscovery.PatternDiscoveryAlgorithm.LongSequenceDialog";
            final ClcMessages.NeverShowAgainResult neverShowDialogAgain = new ClcMessages.NeverShowAgainResult();
            if (this.manager.getUserSettingsManager().shouldDialogShow(neverShowDialogAgainKey)) {
                // Any answer other than 1 stops the process with no output. The never-show-again
                // choice is saved only when the user goes on.
                if (1 != ClcMessages.showConfirm(this.manager.getCurrentMainFrame(), "Pattern discovery of the selected sequences may take considerable time and memory, and it may cause your computer to become unresponsive.", "Warning", 1, neverShowDialogAgain)) {
                    this.progressMeasurer.stopProcess();
                    return;
                }

                this.manager.getUserSettingsManager().setDialogShouldShow(neverShowDialogAgainKey, !neverShowDialogAgain.isSet());
            }

        }

        // Cleared on every run so the outputs list only this run's trained models.
        this.hmmRes = new ArrayList<>();
        setVaribalesForSubAlgorithms(labels);
        // The calculator name depends on whether there is one input sequence or several.
        if (seqs.size() > 1) {
            this.featureAndTableOutputAlgorithm.setType("PatternsInMoreSequencesCalculator");
        } else {
            this.featureAndTableOutputAlgorithm.setType("PatternsInOneSequenceCalculator");
        }

        // Each pass gets an equal share of progress. For example, iterationLimit 3 gives four
        // passes of 0.25 each. Within a pass, training takes 95% and pattern finding 5%; when
        // reusing a stored model, pattern finding takes all of it.
        for (int i = 0; i < this.iterationLimit + 1; i++) {
            double fraction = 1.0D / (this.iterationLimit + 1);
            Activity progress = this.progressMeasurer.getChildActivity(fraction);
            this.featureAndTableOutputAlgorithm.setPatternNumber(i);
            this.featureAndTableOutputAlgorithm.setUseHmm(this.useHmm);
            HistoryEntry entry = null;
            if (!this.useHmm) {
                this.hmmOutputAlgorithm.setActivity(progress.getChildActivity(0.95D));
                this.hmmOutputAlgorithm.setTotalSequenceLength(this.featureAndTableOutputAlgorithm.getSize(this.compSeqs));
                // Passes the compound sequences currently held by the pattern sub-algorithm rather
                // than the list built above.
                this.hmmOutputAlgorithm.setCompSeqs(this.featureAndTableOutputAlgorithm.getCompSeqs());
                this.hmmOutputAlgorithm.calculate();
                if (shouldStop()) {
                    return;
                }

                // The first object from the model sub-algorithm is taken as the trained model. It
                // is renamed "Model 1", "Model 2" and so on inside a no-undo block.
                this.objects = this.hmmOutputAlgorithm.getHmmModel();
                PatternHmmObject hmmObject = (PatternHmmObject)this.objects[0];
                hmmObject.startNoUndoBlock();
                hmmObject.setName("Model " + (i + 1));
                hmmObject.endNoUndoBlock();
                entry = new HistoryEntry("Patterns predicted by Hidden Markov Model developed by CLC bio", this.manager);
                entry.addParameterEntry("PatternLength ", this.hmmOutputAlgorithm.getPatternLength() + "");
                // The background entry is written only for a 20-letter alphabet, that is, only for
                // protein input.
                if ((this.alphabet != null) && (this.alphabet.size() == 20)) {
                    if (this.useBackgroundDist) {
                        entry.addParameterEntry("Background distribution included", this.backgroundDist);
                    } else {
                        entry.addParameterEntry("Background distribution included", "No");
                    }
                }

                entry.addReferredObjects(getInputObjects());
                hmmObject.addHistory(entry);
                this.hmmRes.add(hmmObject);
            }

            if (!this.useHmm) {
                this.featureAndTableOutputAlgorithm.setActivity(progress.getChildActivity(0.05D));
            } else {
                this.featureAndTableOutputAlgorithm.setActivity(progress.getChildActivity(1));
            }

            if (shouldStop()) {
                return;
            }

            // In training mode slot 0 holds the model just trained; in reuse mode it holds the
            // model fetched by setChosenList. The model is handed back to the model sub-algorithm
            // before patterns are found.
            HmmIF hmm = ((PatternHmmObject)this.objects[0]).getHmm();
            this.hmmOutputAlgorithm.setModel(this.objects[0]);
            this.featureAndTableOutputAlgorithm.setHmm(hmm);
            this.featureAndTableOutputAlgorithm.calculate();
            // The pattern count is recorded only on a trained model's history; reuse mode has no
            // entry to extend.
            if (entry != null) {
                entry.addParameterEntry("Number of patterns found with this model ", " " + this.featureAndTableOutputAlgorithm.getListSize(this.featureAndTableOutputAlgorithm.getAllPatterns()));
            }
        }
        // The superclass then adds features through getFeatures and builds the table, using the
        // last 10% of progress.
        setActivity(superMeasurer);
        super.calculate();
    }

    protected List<Feature> getFeatures(final Sequence sequence, final Activity progressMeasurer) {
        return this.featureAndTableOutputAlgorithm.getFeatures(sequence, progressMeasurer);
    }

    protected String getTableHeaderText() {
        return "Pattern discovery with hidden Markov model";
    }

    /**
     * The comment reports the pattern total from the pattern sub-algorithm, or that none was found
     * when the total is zero or less.
     */
    protected HistoryEntry getTableHistoryEntry() {
        final HistoryEntry entry = createSequenceHistory(new ArrayList<>(), true);
        final int total = this.featureAndTableOutputAlgorithm.getTotalPatterns();
        if (total > 0) {
            entry.setComment("Total patterns found " + total);
        } else {
            entry.setComment("No patterns found");
        }
        entry.addReferredObjects(getInputObjects());
        return entry;
    }

    /**
     * Records the search settings. The pattern count shown is iterationLimit plus one, and the
     * reused model's name is added only in reuse mode.
     */
    protected HistoryEntry createSequenceHistory(final List<SequenceModification> modifications, final boolean isChanged) {
        HistoryEntry hisEntry = new HistoryEntry("Patterns predicted by Hidden Markov Model developed by CLC bio", this.manager);
        hisEntry.addParameterEntry("Minimum patternLength to search for", this.hmmOutputAlgorithm.getMinPatternLength() + "");
        hisEntry.addParameterEntry("Maximum patternLength to search for", this.hmmOutputAlgorithm.getMaxPatternLength() + "");
        hisEntry.addParameterEntry("Noise parameter", this.hmmOutputAlgorithm.getTrueNoise() + "%");
        hisEntry.addParameterEntry("Number of patterns to predict ", getIterationLimit() + 1 + "");
        if (this.useHmm) {
            hisEntry.addParameterEntry("Model", ((PatternHmmObject)this.objects[0]).getName());
        }
        if ((this.alphabet != null) && (this.alphabet.size() == 20)) {
            if (this.useBackgroundDist) {
                hisEntry.addParameterEntry("Background distribution included", this.backgroundDist);
            } else {
                hisEntry.addParameterEntry("Background distribution included", "No");
            }
        }
        setComment(hisEntry, modifications);
        return hisEntry;
    }

    /**
     * Also stores the step model in this.model, replacing any earlier one, because setChosenList
     * and setToDefault notify it. Entering the step fires a change before the superclass handling
     * so the view shows the current state.
     */
    public ClcWizardStepModel getFirstWizardStepModel(final WorkbenchManager manager, final ClcWizardStepModel nextStep) {
        this.model = new AlgorithmWizardStepModel(this, manager, nextStep) {
            @Override
            protected void stepEntered() {
                fireModelChanged();
                super.stepEntered();
            }
        };
        this.model.setView(new PatternDiscoveryStepView(manager, this.model));
        return this.model;
    }

    /**
     * For example, sequences of lengths 3 and 5 give [-1, -1, -1] and five -1 values; these same
     * arrays are later handed to the pattern sub-algorithm.
     */
    public int[][] setStartLabels(final List<Sequence> sequenceList) {
        final int size = sequenceList.size();
        final int[][] startLabels = new int[size][];
        for (int i = 0; i < size; i++) {
            final Sequence seq = sequenceList.get(i);
            startLabels[i] = new int[seq.getLength()];
            Arrays.fill(startLabels[i], -1);
        }
        return startLabels;
    }

    /**
     * labels must have one array per sequence in the same order, since labels[i] is paired with
     * sequence i.
     */
    public List<CompoundSequentialDataObject> getSequencesWithLabels(final List<Sequence> sequenceList, final Alphabet alphabet, final int[][] labels) {
        final List<CompoundSequentialDataObject> compSequenceList = new ArrayList();
        for (int i = 0; i < sequenceList.size(); i++) {
            Sequence sequence = sequenceList.get(i);
            final SequenceDataObject sequenceObject = new SequenceDataObject(sequence);
            final LabelDataObject labelObject = new LabelDataObject(labels[i], 2);
            final CompoundSequentialDataObject compoundObject = new CompoundSequentialDataObject(new SequentialDataObject[] { sequenceObject, labelObject });
            compSequenceList.add(compoundObject);
        }
        return compSequenceList;
    }

    @Override
    public ClcObject[] getOutputObjects() {
        final ClcObject[] objs = super.getOutputObjects();
        if (this.useHmm) {
            return objs;
        } else {
            ClcObject[] allObjs = objs;
            if (objs != null && this.hmmRes != null) {
                allObjs = new ClcObject[objs.length + this.hmmRes.size()];
                System.arraycopy(objs, 0, allObjs, 0, objs.length);
                for (int i = 0; i < this.hmmRes.size(); i++) {
                    allObjs[objs.length + i] = this.hmmRes.get(i);
                }
            } else if (this.hmmRes != null) {
                allObjs = this.hmmRes.toArray(new ClcObject[0]);
            }

            return allObjs;
        }
    }

    @Override
    public Class<?>[] getOutputTypes() {
        final Class<?>[] classes = super.getOutputTypes();
        if (this.useHmm) {
            return classes;
        } else {
            final Class<?>[] allClasses = new Class[classes.length + 1];
            System.arraycopy(classes, 0, allClasses, 0, classes.length);
            allClasses[classes.length] = PatternHmmObject.class;
            return allClasses;
        }
    }

    protected ClcObject[] getAdditionalOutputObjects() {
        return null;
    }

    public String[] getAdditionalObjectsDescription() {
        return null;
    }

    protected Class<?>[] getAdditionalOutputTypes() {
        return null;
    }

    /**
     * Must run after frequency and compSeqs are computed. Both sub-algorithms then share the same
     * frequencies and compound sequences, and the pattern side takes its noise value from the
     * model side.
     */
    public void setVaribalesForSubAlgorithms(final int[][] labels) {
        this.hmmOutputAlgorithm.setFrequency(this.frequency);
        this.hmmOutputAlgorithm.setCompSeqs(this.compSeqs);
        this.featureAndTableOutputAlgorithm.setLabels(labels);
        this.featureAndTableOutputAlgorithm.setFrequency(this.frequency);
        this.featureAndTableOutputAlgorithm.setNoise(this.hmmOutputAlgorithm.getNoise());
        this.featureAndTableOutputAlgorithm.setCompSeqs(this.compSeqs);
    }

    /**
     * "DNA" gives four values of 0.25 and "Uniform" gives twenty values of 0.05. Any other name is
     * looked up as an amino-acid distribution, and each value is divided by 100; for example, 7.5
     * becomes 0.075.
     */
    protected double[] getFrequency(final String name) {
        if (name.equals("DNA")) {
            return new double[] { 0.25D, 0.25D, 0.25D, 0.25D };
        } else if (name.equals("Uniform")) {
            final double[] freq = new double[20];

            for (int i = 0; i < freq.length; i++) {
                freq[i] = 0.05D;
            }

            return freq;
        } else {
            final double[] dist = AminoAcidBackgroundDistributions.getDistribution(name);
            final double[] frequency = new double[dist.length];

            for (int i = 0; i < frequency.length; i++) {
                frequency[i] = dist[i] / 100.0D;
            }

            return frequency;
        }
    }

    public PatternAndTableOutputAlgorithm getFeatureAndTableOutputAlgorithm() {
        return this.featureAndTableOutputAlgorithm;
    }

    public HmmOutputAlgorithm getHmmOutputAlgorithm() {
        return this.hmmOutputAlgorithm;
    }

    /**
     * Returns model names, not ids, and keeps only models whose frequency length matches the input
     * type: 4 for nucleotides, 20 for proteins. Ids that no longer exist are removed from
     * availableIds during the scan, and fetch failures are logged and skipped.
     */
    public String[] getAvailableModels() {
        List<String> models = new ArrayList();
        if (this.availableIds != null) {
            Iterator iter = this.availableIds.iterator();
            while (iter.hasNext()) {
                String id = (String)iter.next();
                if (PersistenceModelManager.getInstance().exists(id)) {
                    try {
                        PatternHmmObject chosenModel = (PatternHmmObject)PersistenceModelManager.getInstance().fetch(id).getObject();
                        // The alphabet size is read from the first sub-model of the compound model
                        // at state 2 of the model.
                        SingleFrequencyModel frequencyModel = (SingleFrequencyModel)((CompoundModel)chosenModel.getHmm().getState(2).getModel()).getModels()[0];
                        if ((this.isNucleotide) && (frequencyModel.getFrequency().length == 4)) {
                            models.add(chosenModel.getName());
                            continue;
                        }

                        if ((!this.isNucleotide) && (frequencyModel.getFrequency().length == 20)) {
                            models.add(chosenModel.getName());
                        }
                    } catch (PersistenceException e) {
                        LOGGER.error("", e);
                    }
                } else {
                    iter.remove();
                }
            }
        }
        return models.toArray(new String[0]);
    }

    public void setNewList() {
        getNewModelListFromTree();
    }

    /**
     * Keeps the recent list newest first with at most five entries. For example, [a, b, c, d, e]
     * plus f gives [f, a, b, c, d], and choosing c again gives [c, a, b, d, e]. Requires
     * this.model to be set, because it fires a change at the end.
     */
    public void setChosenList(final String listId) throws PersistenceException, IOException {
        this.chosenListId = listId;
        if (listId.equals("")) {
            setSelectedIndex(0);
        } else {
            if (!hasUsedListBefore(listId)) {
                this.availableIds.add(0, listId);
                if (this.availableIds.size() > 5) {
                    this.availableIds.remove(this.availableIds.size() - 1);
                }
            } else {
                this.availableIds.remove(listId);
                this.availableIds.add(0, listId);
            }
            this.selectedIndexInView = 0;

            // Loads the stored model into slot 0 of objects, where calculate reads it in reuse
            // mode.
            this.objects = new ClcObject[] { (PatternHmmObject)PersistenceModelManager.getInstance().fetch(listId).getObject() };
        }

        this.model.fireModelChanged();
    }

    /**
     * An index outside the recent list is ignored, and a persistence failure is logged, so the
     * previous choice stays.
     */
    public void setChosenListFromIndex(final int selectedIndex) {
        try {
            setChosenList(this.availableIds.get(selectedIndex));
        } catch (PersistenceException | IOException e) {
            LOGGER.error("", e);
        } catch (IndexOutOfBoundsException e) {
            // just do nothing
        }
    }

    /**
     * Searches the whole list and reports whether any entry equals the id.
     */
    private boolean hasUsedListBefore(final String candidateId) {
        boolean usedBefore = false;
        for (Iterator iter = this.availableIds.iterator(); iter.hasNext();) {
            String element = (String)iter.next();
            if (element.equals(candidateId)) {
                usedBefore = true;
            }
        }

        return usedBefore;
    }

    /**
     * Opens a modal selector and returns only after it closes. On OK, the first selected object
     * becomes the chosen model; a load error is logged and the dialog still closes.
     */
    public void getNewModelListFromTree() {
        final ClcDialog dialog = new ObjectSelectorDialog(this.model.getManager().getCurrentMainFrame(), "OK", "Cancel", this.model.getManager(), getRestrictor()) {
            private static final long serialVersionUID = 9006618370321054892L;

            @Override
            protected void confirmPressed() {
                try {
                    setChosenList(getSelectedObjects()[0].getId());
                } catch (PersistenceException | IOException e) {
                    LOGGER.error("", e);
                }
                super.confirmPressed();
            }
        };
        dialog.setModal(true);
        dialog.setSize(520, 640);
        dialog.setLocationRelativeTo(this.model.getManager().getCurrentMainFrame());
        if (this.isNucleotide) {
            dialog.setTitle("Select nucleotide Hmm model");
        } else {
            dialog.setTitle("Select protein Hmm model");
        }
        dialog.setVisible(true);
    }

    /**
     * The expected size is 4 for nucleotides and 20 otherwise. Which filter gets built depends on
     * the type of the first input object. Each check stores the candidate's frequency length in
     * alphaSize, so a later call may rebuild the filter.
     */
    protected MultiSelectRestrictor getRestrictor() {
        int size = 20;
        if (this.isNucleotide) {
            size = 4;
        }

        if ((this.restrictor == null) || (this.alphaSize != size)) {
            if (((getInputObjects()[0] instanceof NucleotideSequence)) || ((getInputObjects()[0] instanceof NucleotideSequenceList))) {
                this.restrictor = new MultiSelectClassRestrictor(new Class[] { PatternHmmObject.class }, "Select a nucleotide Hmm model") {

                    public boolean canAddObject(final ClcObject[] currentSelectedObjects, final ClcObject candidateObject) {
                        if ((candidateObject instanceof PatternHmmObject)) {
                            HmmIF hmm = ((PatternHmmObject)candidateObject).getHmm();

                            PatternDiscoveryAlgorithm.this.alphaSize = ((SingleFrequencyModel)((CompoundModel)hmm.getState(2).getModel()).getModels()[0]).getFrequency().length;
                        }

                        return (super.canAddObject(currentSelectedObjects, candidateObject)) && (PatternDiscoveryAlgorithm.this.alphaSize == 4);
                    }
                }
                        .allowAddWhen(SelectionAddConstraint.SINGLE_ELEMENT);
            } else {
                this.restrictor = new MultiSelectClassRestrictor(new Class[] { PatternHmmObject.class }, "Select a protein Hmm model") {

                    public boolean canAddObject(final ClcObject[] currentSelectedObjects, final ClcObject candidateObject) {
                        if ((candidateObject instanceof PatternHmmObject)) {
                            HmmIF hmm = ((PatternHmmObject)candidateObject).getHmm();

                            PatternDiscoveryAlgorithm.this.alphaSize = ((SingleFrequencyModel)((CompoundModel)hmm.getState(2).getModel()).getModels()[0]).getFrequency().length;
                        }

                        return (super.canAddObject(currentSelectedObjects, candidateObject)) && (PatternDiscoveryAlgorithm.this.alphaSize == 20);
                    }
                }
                        .allowAddWhen(SelectionAddConstraint.SINGLE_ELEMENT);
            }
        }

        return this.restrictor;
    }

    /**
     * Passes the alphabet to both sub-algorithms and keeps it for calculate's 20-letter check in
     * the history entries.
     */
    public void setAlphabet(final Alphabet alphabet) {
        this.hmmOutputAlgorithm.setAlphabet(alphabet);
        this.featureAndTableOutputAlgorithm.setAlphabet(alphabet);
        this.alphabet = alphabet;
    }

    public boolean getBackgroundDistUse() {
        return this.useBackgroundDist;
    }

    public int getBackgroundDistIndex() {
        return this.backgroundDistIndex;
    }

    public String getBackgroundDist() {
        return this.backgroundDist;
    }

    public void setUseBackgroundDist(final boolean useBackgroundDist) {
        this.useBackgroundDist = useBackgroundDist;
    }

    public void setBackgroundDist(final String backgroundDist) {
        this.backgroundDist = backgroundDist;
    }
    
    public void setBackgroundDistIndex(final int backgroundDistIndex) {
        this.backgroundDistIndex = backgroundDistIndex;
    }

    public void setIterationLimit(final int iter) {
        this.iterationLimit = iter;
    }

    public int getIterationLimit() {
        return this.iterationLimit;
    }

    /**
     * Position of the chosen model in the wizard view's list.
     */
    public void setSelectedIndex(final int index) {
        this.selectedIndexInView = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndexInView;
    }

    public boolean isUseHmm() {
        return this.useHmm;
    }

    public void setUseHmm(final boolean useHmm) {
        this.useHmm = useHmm;
    }

    public boolean isSelectModelList() {
        return this.selectModelList;
    }

    public void setSelectModelList(final boolean selectModelList) {
        this.selectModelList = selectModelList;
    }

    /**
     * Decides which model sizes getAvailableModels accepts, the dialog title and the size
     * getRestrictor expects.
     */
    public void setNucleotide(final boolean isNucleotide) {
        this.isNucleotide = isNucleotide;
    }

    public String[] getCreationDescriptionsToolTipText() {
        return new String[] {""};
    }
    
    public String[] getModificationDescriptionsToolTipText() {
        return new String[] {""};
    }
    
}
