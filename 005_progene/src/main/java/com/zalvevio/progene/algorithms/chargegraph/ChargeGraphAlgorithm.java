/*
 * Builds a single function plot of net electrical charge against pH from one or more protein
 * sequences, and exposes it as the output object and as a report graphic. calculate gathers the
 * input sequences, creates the plot with a history entry, and adds one data series per non-empty
 * sequence while reporting progress. getOutputObjects and getReportElement read the graph field,
 * so they depend on calculate having run first; cleanup clears that field. Through the permission
 * methods, the algorithm denies changing, inserting or deleting sequence residues for any object
 * and any seeker.
 */
package com.zalvevio.progene.algorithms.chargegraph;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.algorithms.sequence.FreeSequenceTools;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.algorithms.framework.CreateObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.ReportElementAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.datatypes.report.ReportElement;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.Iterator;
import java.util.List;

/**
 * Algorithm for creating charge plots of protein sequences.
 */
public class ChargeGraphAlgorithm extends AbstractSequenceInputAlgorithm implements CreateObjectsAlgorithm, ReportElementAlgorithm, PermissionController {

    private final WorkbenchManager manager;

    /**
     * Result of the latest calculate; it is null until then and after cleanup, and it is not
     * replaced when the input is empty.
     */
    private FunctionPlotImpl graph;

    public ChargeGraphAlgorithm(WorkbenchManager manager) {
        this.manager = manager;
    }

    public void setToDefault() {

    }

    public void calculate() throws PersistenceException, AlgorithmException {

        List<Sequence> seqs = getAllSequences();

        // With no input, no plot or history entry is created, so graph keeps whatever value it
        // already had.
        if(seqs.size() == 0) {
            return;
        }

        // Make history entry
        HistoryEntry historyEntry = new HistoryEntry("Make protein charge graph", manager);

        // Make graph
        graph = new FunctionPlotImpl("Protein charge");
        // The plot is named after the first sequence only, even when several sequences contribute
        // series.
        graph.setName(((ClcObject) seqs.get(0)).getName() + " charge");
        graph.startNoUndoBlock();
        graph.addHistory(historyEntry);
        graph.endNoUndoBlock();

        // Iterate through sequences
        Iterator<Sequence> iter = seqs.iterator();
        // Each sequence advances progress by the same share; for example, four sequences move it
        // by 0.25 each.
        double unitProgress = 1/((double) seqs.size());
        double progress = 0;
        while (iter.hasNext()) {

             // Check if the algorithm should be stopped
            if(shouldStop()) {
                // Stopping returns early, leaving graph holding only the series added so far.
                return;
            }
            
            // Add the data from this sequence
            ProteinSequence seq = (ProteinSequence) iter.next();
            if(seq.getLength() == 0) {
                // Empty sequences get no series, no history reference and no progress step, so
                // with any skipped sequences progress ends below 1.
                continue;
            }
            graph.addData(getData(seq, "standard"));
            historyEntry.addReferredObject(seq);

            // Update progress information
            progress += unitProgress;
            // Clamps rounding drift from summing fractions such as 1/3, which could otherwise push
            // the total slightly past 1.
            progress = Math.min(1, progress);
            setProgress(progress);
        }
    }

    /**
     * Samples the charge at 141 pH values from 0.0 to 14.0 in steps of 0.1 (i = 140 gives pH
     * 14.0). The series' start of 0.0 and step of 0.1 must match this sampling so that x values
     * line up.
     */
    private DataSeries getData(ProteinSequence seq, String type) {

        // Make data series for sequence
        int length = 141;
        double[] yData = new double[length];
        for (int i = 0; i < length; i++) {
            yData[i] = FreeSequenceTools.getCharge(seq, 0.1*i, type);
        }
        return new DataSeries(seq.getName(), "pH", "Charge", 0.0, 0.1, yData);
    }

    @Override
    public void cleanup() {
        graph = null;
    }

    public ClcObject[] getOutputObjects() {
        return new FunctionPlotImpl[]{graph};
    }

    public Class<?>[] getOutputTypes() {
        return new Class[]{FunctionPlotImpl.class};
    }

    public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep) {
        return nextStep;
    }

    /**
     * Returns true when the type is, or is a subtype of, either protein sequence or protein
     * sequence list, so subclasses are accepted too.
     */
    public boolean acceptsObject(Class<?> type) {

        Class<?>[] types = new Class[]{ProteinSequence.class, ProteinSequenceList.class};
        boolean res = false;
        for (int i = 0; i < types.length; i++) {
            Class<?> acceptableType = types[i];
            res = res || acceptableType.isAssignableFrom(type);
        }
        return res;
    }

    public boolean mayModifyInput() {
        return false;
    }

    public String getName() {
        return "Protein charge plot";
    }

    /**
     * Wraps the current graph, so it must be called after calculate and before cleanup.
     */
    public ReportElement getReportElement(WorkbenchManager manager) {

        ReportCompositeElement parent = new ReportCompositeElement();
        parent.setCaption("Electrical charge as a function of pH");
        parent.addReportElement(new ReportGraphicsElement(graph));
        return parent;
    }

    public void addHistoryInfo(HistoryEntry entry) {

    }

    /**
     * Matches the single-element array returned by getOutputObjects.
     */
    public int getOutputObjectsCount() {
        return 1;
    }

    public Permissions getDeniedPermissions(ClcObject clcObject, Object permissionSeeker) {
         return Permissions.union(Permissions.SEQUENCE_CHANGE_RESIDUES, Permissions.SEQUENCE_INSERT_DELETE_RESIDUES);
    }

    public Permissions getNotifyPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public Permissions getWarnPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public Permissions getReservedPermissions(ClcObject clcObject, Object permissionSeeker) {
        return Permissions.NO_PERMISSIONS;
    }

    public String getReason() {
        return "Creating protein charge plot";
    }
}
