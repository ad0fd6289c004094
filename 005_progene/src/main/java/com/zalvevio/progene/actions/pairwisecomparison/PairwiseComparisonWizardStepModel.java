/*
 * Wizard step model that chooses which pairwise comparisons the algorithm will compute. The
 * include flags live in the PairwiseComparisonAlgorithm itself. The model reads and writes those
 * flags and fires a model-changed event after each change, so the view can refresh. saveState
 * stores the keys of the included comparisons as a set under "includes", and loadState sets each
 * known key's flag from whether that set contains it. The step can be committed only when the
 * algorithm reports that it can calculate.
 */
package com.zalvevio.progene.actions.pairwisecomparison;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.algorithms.framework.Algorithm;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculators;
import com.zalvevio.progene.algorithms.pairwisecomparison.PairwiseComparisonAlgorithm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class PairwiseComparisonWizardStepModel extends AlgorithmWizardStepModel {

    /**
     * The State entry under which the set of included comparison keys is saved and loaded.
     */
    private static final String UKEY_INCLUDE = "includes";
    private PairwiseComparisonWizardStepView view;

    public PairwiseComparisonWizardStepModel(Algorithm algorithm, WorkbenchManager manager, ClcWizardStepModel nextStep) {
        super(algorithm, manager, nextStep);
    }

    private PairwiseComparisonAlgorithm getPairwiseComparisonAlgorithm() {
        // The cast assumes the constructor was given a PairwiseComparisonAlgorithm; any other
        // Algorithm fails here on first use.
        return (PairwiseComparisonAlgorithm) getAlgorithm();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadState(State state) {
        super.loadState(state);
        // When no set was saved the current flags stay as they are, but the change event below
        // still fires.
        Set<String> s = (Set<String>) state.get(UKEY_INCLUDE, Set.class);
        if (s != null) {
            // The loop walks the known keys, not the saved set. Saved keys missing from VALUES are
            // ignored, and known keys absent from the set are switched off. Example: saved {A}
            // with known keys A and B gives A included and B excluded.
            for (Iterator<String> it = PairwiseComparisonCalculators.VALUES.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                getPairwiseComparisonAlgorithm().setComparisonIncluded(key, s.contains(key));
            }
        }
        fireModelChanged();
    }

    @Override
    public State saveState() {
        State state = super.saveState();

        Set<String> s = new HashSet<String>();
        // Only included keys are stored, so an empty set means every comparison is off, and it
        // reloads that way.
        for (Iterator<String> it = PairwiseComparisonCalculators.VALUES.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            if (getPairwiseComparisonAlgorithm().isComparisonIncluded(key)) {
                s.add(key);
            }
        }
        state.put(UKEY_INCLUDE, s);
        return state;
    }

    public String getDescription() {
        return "Select comparisons to perform";
    }

    @Override
    public String getUniqueStepID() {
        return "select comparisons";
    }

    @Override
    public ClcWizardStepView getView() {
        // The view is built once on first request and reused, so it keeps its check boxes across
        // calls.
        if (view == null) {
            view = new PairwiseComparisonWizardStepView(this);
        }
        return view;
    }

    public void restoreToFactory() {
        // Resets the flags inside the algorithm, then fires the change event so the view's check
        // boxes follow.
        getPairwiseComparisonAlgorithm().setToDefault();
        fireModelChanged();
    }

    @Override
    public boolean isCommitable() {
        return getPairwiseComparisonAlgorithm().canCalculate();
    }

    public boolean isComparisonIncluded(String key) {
        return getPairwiseComparisonAlgorithm().isComparisonIncluded(key);
    }

    public void setComparisonIncluded(String key, boolean b) {
        getPairwiseComparisonAlgorithm().setComparisonIncluded(key, b);
        fireModelChanged();
    }
}
