/*
 * Builds a dot plot comparing one or two sequences, using a window length, a threshold and an
 * optional substitution score model. The framework passes the inputs to setObjects. calculate then
 * checks the window against both lengths, reserves cache memory sized to the product of the two
 * lengths, picks a plain-string or score-matrix calculator and wraps it in a SimpleDotPlot that
 * carries a history entry. The three parameters persist as a map through getUserState and
 * setUserState, and DotPlotStepView edits them through the public getters and setters.
 * getOutputObjects and getReportElement read the dotPlot field that calculate leaves behind, and
 * cleanup drops it along with the inputs.
 */
package com.zalvevio.progene.algorithms.dotplot;

import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.clc.datatypes.report.ReportStringElement;
import com.zalvevio.api.free.algorithms.framework.AbstractAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.InputObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.ReportElementAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum45Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum62Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum80Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.DotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.DotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Pam30Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Pam60Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.ScoreMatrixDotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.SimpleDotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.StringDotPlotCalculator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.datatypes.lazyreference.LazyReferenceCache;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.Serializable;
import java.util.HashMap;

public class DotPlotAlgorithm extends AbstractAlgorithm implements UserSettingsStateable, InputObjectsAlgorithm, CreateObjectsAlgorithm, ReportElementAlgorithm, PermissionController {

    /**
     * The single output type, which matches getOutputObjectsCount returning one.
     */
    private final static Class<?>[] OUTPUT_TYPES = {DotPlot.class};

    private final WorkbenchManager manager;

    /**
     * Inputs as given to setObjects; sequence1 and sequence2 are the first and last of them, so
     * both hold the same reference when only one object is passed.
     */
    private ClcObject[] objects;
    private Sequence sequence1, sequence2;
    /**
     * Result of the last calculate; it stays null if that run failed its checks or was interrupted
     * before the plot was built.
     */
    private DotPlot dotPlot;

    private int windowLength;
    private int threshold;
    /**
     * Index into CORRECTION_MODELS; getMatrix maps 1 to 5 to a score matrix and any other value to
     * no matrix.
     */
    private int selectedCorrectionModel;

    private final static String KEY_WINDOW_LENGTH = "windowLength";
    private final static String KEY_THRESHOLD = "threshold";
    private final static String KEY_CORRECTION_MODEL = "correctionModel";

    /**
     * This order must match the indices in getMatrix and the combo box indices in DotPlotStepView,
     * which stores the selected index directly.
     */
    private final static String[] CORRECTION_MODELS = {
        "None", "BLOSUM45", "BLOSUM62", "BLOSUM80", "PAM30", "PAM60"
    };

    public DotPlotAlgorithm(WorkbenchManager manager) {
        this.manager = manager;
    }

    @Override
    public void setToDefault() {
        // Model index 2 is the BLOSUM62 entry of CORRECTION_MODELS.
        windowLength = 9;
        threshold = -127;
        selectedCorrectionModel = 2;
    }

    @Override
    public boolean acceptsObject(Class<?> type) {
        return Sequence.class.isAssignableFrom(type);
    }

    @Override
    public void setObjects(ClcObject[] objects) {
        this.objects = objects;
        if (objects.length < 1) {
            throw new IllegalArgumentException("The dotplot algorithm works for at least one sequence");
        }
        if (objects.length > 2) {
            throw new IllegalArgumentException("The dotplot algorithm works for at most two sequences");
        }
        sequence1 = (Sequence)objects[0];
        // With one input both fields hold one reference, and calculate tests this with == so the
        // sequence is recorded once in history.
        sequence2 = (Sequence)objects[objects.length - 1]; // May be sequence1
    }

    @Override
    public ClcObject[] getInputObjects() {
        return objects;
    }

    @Override
    public void calculate() throws PersistenceException, AlgorithmException {
        // Cleared first so that a run which throws or stops early never exposes the plot from a
        // previous run.
        dotPlot = null;
	// This checks the stored window rather than getWindowLength, which would clamp it; for
	// example, a window of 9 against a 5-residue sequence fails here instead of quietly becoming
	// 5.
	if (windowLength > sequence1.getLength() ||
	    windowLength > sequence2.getLength()) {
	    throw new AlgorithmException("Window length for dotplot chosen to be longer than one of the sequence lengths.", 1);
        }

        // Both strings are upper-cased before they reach either calculator, so residues arrive in
        // one letter case.
        final String s1 = sequence1.getString().toUpperCase();
        final String s2 = sequence2.getString().toUpperCase();
        // One unit per cell of the comparison grid, computed in long so the product cannot
        // overflow int; for example, 10,000 by 20,000 residues gives 200,000,000, which the
        // message below reports as 190 mb after integer division by 1024 twice.
        final long memoryNeeded = (long)s1.length() * (long)s2.length();
        final LazyReferenceCache cache = LazyReferenceCache.INSTANCE;
        final long maxMemory = cache.getMaxReservable();

        if (memoryNeeded > maxMemory) {
            throw new AlgorithmException(
                    "Need " + (memoryNeeded / 1024 / 1024) +
                    " mb. of memory to run on this dataset (available: " +
                    (maxMemory / 1024 / 1024) + " mb.)", 1);
        }

        try {
            // Reserved and allocated before any work; the finally block releases and unreserves
            // the same amount on every exit from this try, including the early returns.
            cache.reserveMemory(memoryNeeded);
            cache.allocateMemory(memoryNeeded);

            HistoryEntry his = new HistoryEntry("Create Dot Plot", manager);
            addHistoryInfo(his);

            // Identity comparison: a single input gives both fields one reference, so it is listed
            // once.
            if (sequence1 == sequence2) {
                his.addReferredObjects(new ClcObject[] {sequence1});
            } else {
                his.addReferredObjects(new ClcObject[] {sequence1, sequence2});
            }

            // Equals windowLength here, because the check above already rejected windows longer
            // than either sequence.
            final int winLen = getWindowLength();

            if (shouldStop()) {
                return;
            }

            final DotPlotCalculator calculator;
            // No matrix (model 0 or an index outside 1 to 5) selects the plain-string calculator;
            // otherwise the selected score matrix is passed in.
            if (getMatrix() == null) {
                calculator = new StringDotPlotCalculator(
                        s1, s2, winLen, sequence1.getName(), sequence2.getName());
            } else {
                calculator = new ScoreMatrixDotPlotCalculator(
                        s1, s2, winLen, getMatrix(), sequence1.getName(),
                        sequence2.getName());
            }

            // Checking shouldStop between stages lets a stop request end the run with dotPlot
            // still null.
            if (shouldStop()) {
                return;
            }

            // The below may throw a InterruptedException if the algorithm
            // is stopped - also from deep within the API.
            dotPlot = new SimpleDotPlot(
                    calculator, getThreshold(), his, super.progressMeasurer);
            dotPlot.startNoUndoBlock();
            dotPlot.addHistory(his);
            dotPlot.endNoUndoBlock();

            // A stop here returns with the finished plot already assigned, so it is still reported
            // as output.
            if (shouldStop()) {
                return;
            }

        } catch (InterruptedException e) {
        } finally {
            // An InterruptedException thrown while the SimpleDotPlot is built is swallowed and
            // leaves dotPlot null, while the memory is still returned here.
            cache.releaseMemory(memoryNeeded);
            cache.unreserveMemory(memoryNeeded);
        }
    }

    @Override
    public ClcObject[] getOutputObjects() {
        // Returns null rather than an empty array when no plot exists.
        if (dotPlot != null) {
            return new ClcObject[] {dotPlot};
        } else {
            return null;
        }
    }

    @Override
    public Class<?>[] getOutputTypes() {
        return OUTPUT_TYPES;
    }

    @Override
    public Serializable getUserState() {
        // Values are stored boxed as Integer under the KEY_ constants, which setUserState casts
        // back.
        final HashMap<String,Object> map = new HashMap<>();
        map.put(KEY_CORRECTION_MODEL, selectedCorrectionModel);
        map.put(KEY_THRESHOLD, threshold);
        map.put(KEY_WINDOW_LENGTH, windowLength);
        return map;
    }

    @Override
    public void setUserState(Serializable state) {
        HashMap<String,Object> map = (HashMap<String, Object>)state;
        // A null state or a missing key keeps the current value, so any field absent from the map
        // keeps whatever setToDefault or an earlier setter gave it.
        if(map != null) {
            Integer i = (Integer) map.get(KEY_CORRECTION_MODEL);
            if (i != null) {
                selectedCorrectionModel = i;
            }
            i = (Integer) map.get(KEY_THRESHOLD);
            if (i != null) {
                threshold = i;
            }
            i = (Integer) map.get(KEY_WINDOW_LENGTH);
            if (i != null) {
                windowLength = i;
            }
        }
    }

    @Override
    public void cleanup() {
        // Drops the inputs and the result, so getOutputObjects returns null afterwards.
        sequence1 = sequence2 = null;
        dotPlot = null;
        objects = null;
    }

    @Override
    public ClcWizardStepModel getFirstWizardStepModel(
            WorkbenchManager manager, ClcWizardStepModel nextStep) {
        final AlgorithmWizardStepModel model =
                new AlgorithmWizardStepModel(this, manager, nextStep);
        // The step view reads and writes this algorithm's parameters through the model.
        model.setView(new DotPlotStepView(model));
        return model;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getWindowLength() {
	// Once inputs are set, the window is clamped to the shorter sequence; for example, window 9
	// with lengths 5 and 100 returns 5, which the step view then displays.
	if (sequence1 != null && sequence2 != null) {
	    return Math.min(windowLength, Math.min(sequence1.getLength(), sequence2.getLength()));
	} else {
	    return windowLength;
	}
    }

    public void setWindowLength(int windowLength) {
        this.windowLength = windowLength;
    }

    public String[] getCorrectionModelNames() {
        return CORRECTION_MODELS;
    }

    public SimpleMatrix getMatrix() {
        // Indices follow CORRECTION_MODELS: 1 BLOSUM45, 2 BLOSUM62, 3 BLOSUM80, 4 PAM30, 5 PAM60,
        // and 0 is "None".
        if (selectedCorrectionModel == 1) {
            return Blosum45Matrix.getMatrix();
        } else if (selectedCorrectionModel == 2) {
            return Blosum62Matrix.getMatrix();
        } else if (selectedCorrectionModel == 3) {
            return Blosum80Matrix.getMatrix();
        } else if (selectedCorrectionModel == 4) {
            return Pam30Matrix.getMatrix();
        } else if (selectedCorrectionModel == 5) {
            return Pam60Matrix.getMatrix();
        } else {
            return null;
        }
    }

    public int getSelectedCorrectionModel() {
        return selectedCorrectionModel;
    }

    public String getSelectedCorrectionModelString() {
        // Uses the same index to get the display name recorded in history.
        return CORRECTION_MODELS[selectedCorrectionModel];
    }

    public void setSelectedCorrectionModel(int selectedIndex) {
        this.selectedCorrectionModel = selectedIndex;
    }

    public boolean isProteinSequences() {
        // Only the first input is checked; the step view enables the model choice based on this
        // result.
        return sequence1 instanceof ProteinSequence;
    }

    @Override
    public boolean mayModifyInput() {
        return false;
    }

    @Override
    public String getName() {
        return "Dot plot";
    }

    @Override
    public ReportElement getReportElement(WorkbenchManager manager) {
        final ReportCompositeElement parent = new ReportCompositeElement();
        parent.setCaption("Dot plot of the sequence against itself");
        if (dotPlot != null) {
            parent.addReportElement(new ReportGraphicsElement(dotPlot));
        } else {
            parent.addReportElement(new ReportStringElement("No dot plot created."));
        }
        return parent;
    }

    @Override
    public void addHistoryInfo(HistoryEntry entry) {
        // Records the clamped window from getWindowLength together with the model name.
        entry.addParameterEntry("Window length", "" + getWindowLength());
        entry.addParameterEntry("Correction model", getSelectedCorrectionModelString());
    }


    @Override
    public int getOutputObjectsCount() {
        return 1;
    }

    @Override
    public Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker) {
        // Denies residue changes and residue insertion or deletion, in line with mayModifyInput
        // returning false.
        return Permissions.union(
                Permissions.SEQUENCE_CHANGE_RESIDUES, Permissions.SEQUENCE_INSERT_DELETE_RESIDUES);
    }

    @Override
    public Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    @Override
    public Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    @Override
    public Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    @Override
    public String getReason() {
        return "Creating dot plot";
    }
}
