/*
 * Offers nucleotide-sequence editors a wizard that finds the chosen restriction enzymes cutting
 * inside or outside the current selection, keeps those whose cut counts match the user's options,
 * and adds them to the editor's restriction-site display. execute turns the selection into
 * start/end arrays and builds two wizard steps. When the enzyme step is left, the chosen enzymes
 * go into calculationCutters and Calc runs. Calc fills the two name-keyed cut maps and calls
 * filterResults, which the options step also calls on every table update. If the wizard is not
 * cancelled, the result enzymes are merged into the editor's provider and the step settings are
 * kept for the next run and for user settings.
 */
package com.zalvevio.progene.actions.enzymeregion;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AbstractSequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.ClcObjectLockOwner;
import com.zalvevio.api.free.datatypes.ClcPair;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.CircularSequenceHelper;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.RestrictionSiteFragmentFinder;
import com.zalvevio.plugins.actions.RestrictionSitesAlgorithmStep1;
import com.zalvevio.plugins.actions.RestrictionSitesStepView1;
import com.zalvevio.plugins.actions.wizards.restrictionsites.RestrictionSitesUniversalWizardModel;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.sequencelist.FreeSequenceListEditorGuiProvider;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Instance fields carry data from execute through the wizard steps into Calc and back. Each run
 * overwrites starts, ends, the two cut maps and the candidate list.
 */
public class AddEnzymesInRegionAction extends AbstractSequenceTypeFeatureAction implements UserSettingsStateable {

    public static final String PLUGIN_GROUP = "progene";
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, "AddEnzymesInRegionAction");
    private static final long serialVersionUID = -6307805356704908118L;

    private static final String HELP_PROPERTY_ID = "Show_enzymes_cutting_inside_outside_selection";
    /**
     * Set by setContext to true only for nucleotide sequences and returned by isInMenu.
     */
    private boolean shouldShow = true;

    /**
     * Built only for circular sequences in execute and then copied into starts and ends.
     */
    private List<Integer> circularStarts = null;
    private List<Integer> circularEnds = null;

    /**
     * Parallel to ends: one entry per selected interval. For a circular sequence an entry may wrap
     * past the origin, so its start is greater than its end.
     */
    private int[] starts;
    private int[] ends;
    
    /**
     * Enzymes chosen in the wizard. Created in init and refilled in the algorithm step's
     * stepExited; Calc and filterResults both walk this list.
     */
    protected List<SequenceCutter> calculationCutters = null;

    /**
     * One entry per cut that lies wholly inside any selected interval. Only the list size is read,
     * as the inside cut count.
     */
    Map<String, List<TripleTuple>> enzymeToCutsInsideSelection = new HashMap<String, List<TripleTuple>>();

    /**
     * Has no fields; each instance just marks one inside cut.
     */
    public static class TripleTuple {}

    /**
     * Each pair holds the lower cut position and an end that is at least one higher.
     */
    Map<String, List<ClcPair>> enzymeToCutsOutsideSelection = new HashMap<String, List<ClcPair>>();

    /**
     * Holds the user's inside and outside cut-count options and the region arrays; filterResults
     * and Calc both need it set first.
     */
    private transient InsideOutsideSelectionStep cutterSelectionStep = null;

    /**
     * Result of the last filterResults, read by execute once the wizard finishes.
     */
    public List<SequenceCutter> enzymesCandidatesToAdd;
    private static final String KEY_STEP_STATES = "step_states";
    /**
     * Wizard step settings, restored at the start of each execute and persisted through
     * getUserState.
     */
    private State stepStates = new State();

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        // Registering in both groups makes the same action available for single-sequence and
        // sequence-list selections.
        manager.getActionManager().findActionGroup("SequenceSelectionRestrictionActionGroup").addAction(this);
        manager.getActionManager().findActionGroup("SequenceListSelectionRestrictionActionGroup").addAction(this);
        // Must exist before execute, because stepExited clears and fills it.
        calculationCutters = new ArrayList<SequenceCutter>();
    }

    @Override
    public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo) {
        super.setContext(editor, sequence, featureInfo);

        // Only nucleotide sequences get the menu entry. Calc casts the sequence to
        // NucleotideSequence on this basis.
        shouldShow = sequence instanceof NucleotideSequence;

        Region region = sequence.getSelection().getRegion();
        // Only the first interval is tested. A zero-length selection disables the action and gives
        // the reason as the tooltip.
        if (region.getIntervalAt(0).getMaxLength() == 0) {
            putValue(Action.SHORT_DESCRIPTION, "It is not possible to find restriction sites in a selection of length zero");
            setEnabled(false);
        } else {
            putValue(Action.SHORT_DESCRIPTION, null);
            setEnabled(true);
        }
    }

    public boolean isInMenu() {
        return shouldShow;
    }

    public int getPreferredMenuLocation() {
        return 60;
    }

    /**
     * Builds one set of enzymes that pass the inside options and another that pass the outside
     * options. It then intersects them, or takes their union when no option is set. Options are
     * bits 0 to 2 meaning exactly that many cuts. Example: inside bit 1 with no outside bits gives
     * an inside set of enzymes with exactly one inside cut, an outside set of every enzyme, and an
     * intersection of those one-cut enzymes. This relies on Calc having filled both maps for every
     * enzyme in calculationCutters.
     */
    public void filterResults() {
        Set<SequenceCutter> matchingEnzymesInsideSelection = new HashSet<SequenceCutter>();
        Set<SequenceCutter> matchingEnzymesOutsideSelection = new HashSet<SequenceCutter>();

        // The non-short-circuit OR checks options 0, 1 and 2; any one of them switches the inside
        // filter on.
        boolean checkIfUserHasSelectedAtLeastOneInsideSelectionOption = cutterSelectionStep.getCutterBitsInsideSelection().get(0) | cutterSelectionStep.getCutterBitsInsideSelection().get(1) | 
                cutterSelectionStep.getCutterBitsInsideSelection().get(2);
        
        boolean checkIfUserHasSelectedAtLeastOneOutsideSelectionOption = cutterSelectionStep.getCutterBitsOutsideSelection().get(0) | cutterSelectionStep.getCutterBitsOutsideSelection().get(1) | 
                cutterSelectionStep.getCutterBitsOutsideSelection().get(2);
        
        // Later checks overwrite earlier ones, so the highest set option wins. With bits 0 and 2
        // set the limit is 2.
        int greatestInsideCutNumberAllowed = Integer.MAX_VALUE;
        if (checkIfUserHasSelectedAtLeastOneInsideSelectionOption) {
            if (cutterSelectionStep.getCutterBitsInsideSelection().get(0)) {
                greatestInsideCutNumberAllowed = 0;
            }
            if (cutterSelectionStep.getCutterBitsInsideSelection().get(1)) {
                greatestInsideCutNumberAllowed = 1;
            }
            if(cutterSelectionStep.getCutterBitsInsideSelection().get(2)) {
                greatestInsideCutNumberAllowed = 2;
            }
        }
        
        // Evaluate each enzyme
        for (int i = 0; i < calculationCutters.size(); i++) {
            // Maps are keyed by enzyme name, so the lookup needs the entry Calc put for this name.
            List<TripleTuple> insideList = enzymeToCutsInsideSelection.get(calculationCutters.get(i).getName());
            List<ClcPair> outsideList = enzymeToCutsOutsideSelection.get(calculationCutters.get(i).getName());

            // The count is one per cut entry, not per site. An enzyme with two cut positions per
            // site gets two entries per hit.
            int numberOfCutsInsideAnySelection = insideList.size();
            // Enzymes with cuts must have their exact count among the set bits and not above the
            // limit. BitSet.get returns false past the set bits, so with options 0 to 2 a count of
            // 3 or more never matches.
            if (insideList.size() > 0) {
                // We only care about the inside when cuts are present.
                if (!checkIfUserHasSelectedAtLeastOneInsideSelectionOption) {
                    // User hasn't selected any cuts for the inside. We add any enzyme that cuts.
                    matchingEnzymesInsideSelection.add(calculationCutters.get(i));
                    
                } else {
                    // User has chosen at least one cut but we do not check until atleast one cutter cuts the selection. 
                    if (cutterSelectionStep.getCutterBitsInsideSelection().get(numberOfCutsInsideAnySelection)) {
                        // We add the enzyme here because it exactly this many number times cut.
                        if(greatestInsideCutNumberAllowed >= numberOfCutsInsideAnySelection) {
                            // We add the enzyme here because the user has selected two but an enzyme (insideList != 0) cuts 2 
                            // and that is considered valid
                            // OR 
                            // The user has selected 1 and an enzyme  (insideList != 0) cuts a number 1 time, which is also valid.
                            matchingEnzymesInsideSelection.add(calculationCutters.get(i));
                        }

                    } else {
                        // A non-matching count drops the enzyme if it is already in the set.
                        if (matchingEnzymesInsideSelection.contains(calculationCutters.get(i))) {
                            // There should be no list of, for instance, 3 and the enzyme cuts twice, so we remove it from the list
                            matchingEnzymesInsideSelection.remove(calculationCutters.get(i));
                        }
                    }
                }
            } else {
                // A non-cutting enzyme passes here only when no inside option is chosen; option 0
                // is handled after the outside checks.
                if(!checkIfUserHasSelectedAtLeastOneInsideSelectionOption) {
                    matchingEnzymesInsideSelection.add(calculationCutters.get(i));
                }
            }
            
            // Outside cuts use the exact-count bit test but no upper limit.
            if(outsideList.size() > 0) {
                // With no outside option, every enzyme that cuts outside passes.
                if (!checkIfUserHasSelectedAtLeastOneOutsideSelectionOption) {
                    // User hasn't selected any cuts for the outside. We add any enzyme that cuts.
                    matchingEnzymesOutsideSelection.add(calculationCutters.get(i));
                } else {
                    // Example: three outside cuts with bits 1 and 2 set gives get(3), which is
                    // false, so the enzyme is left out.
                    if (cutterSelectionStep.getCutterBitsOutsideSelection().get(outsideList.size())) {
                        // We add the enzyme here because it exactly this many number times cut.
                        matchingEnzymesOutsideSelection.add(calculationCutters.get(i));
                    } else {
                        if (matchingEnzymesOutsideSelection.contains(calculationCutters.get(i))) {
                            // There should be no list of, for instance, 3 and the enzyme cuts twice, so we remove it from the list
                            matchingEnzymesOutsideSelection.remove(calculationCutters.get(i));
                        }
                    }
                }      
            } else {
                // Enzymes with no outside cuts pass only when no outside option is chosen.
                if(!checkIfUserHasSelectedAtLeastOneOutsideSelectionOption) {
                    matchingEnzymesOutsideSelection.add(calculationCutters.get(i));
                }
            }
            
            // Option 0 admits enzymes with no cuts on that side, even though the branches above
            // skip them when options are set.
            if(insideList.size() == 0 && cutterSelectionStep.getCutterBitsInsideSelection().get(0)) {
                matchingEnzymesInsideSelection.add(calculationCutters.get(i));
            }
            // Same rule as above for the outside.
            if(outsideList.size() == 0 && cutterSelectionStep.getCutterBitsOutsideSelection().get(0)) {
                matchingEnzymesOutsideSelection.add(calculationCutters.get(i));
            }
        }

        Set<SequenceCutter> matchingEnzymes = new HashSet<SequenceCutter>();
        // Once either side has options, an enzyme must pass both sides. A side with no options
        // already holds every enzyme, so that side does not narrow the result.
        if(checkIfUserHasSelectedAtLeastOneInsideSelectionOption | checkIfUserHasSelectedAtLeastOneOutsideSelectionOption) {
            // One or more inside/outside options were selected so we must make sure that they match.
            SequenceCutter[] inside = matchingEnzymesInsideSelection.toArray(new SequenceCutter[0]);
            SequenceCutter[] outside = matchingEnzymesOutsideSelection.toArray(new SequenceCutter[0]);
            // Intersection by equals over the two arrays, costing inside times outside
            // comparisons.
            for(int k = 0; k < inside.length; k++) {
                for(int l = 0; l < outside.length; l++) {
                    if(inside[k].equals(outside[l])) {
                        matchingEnzymes.add(inside[k]);
                    }
                }
            }
        } else {
            // Neither inside nor outside selection options were selected so every enzyme is presented.
            matchingEnzymes.addAll(matchingEnzymesInsideSelection);
            // Without options both sets hold every enzyme, so the union is the full calculation
            // list.
            matchingEnzymes.addAll(matchingEnzymesOutsideSelection);
        }

        // The list is fixed-size and backed by a fresh array; execute copies it before use.
        enzymesCandidatesToAdd = Arrays.asList(matchingEnzymes.toArray(new SequenceCutter[0]));
        // Refreshes the enzymes the options step shows.
        cutterSelectionStep.setUpToDateCutters(enzymesCandidatesToAdd);
    }

    protected void execute(ActionEvent e) {
        // Selections are only analysed on sequences below ten million bp; larger ones get an error
        // and nothing else happens.
        if (sequence.getLength() > 10000000) {
            ClcMessages.showError(editor.getComponent(), "Sequence too large",
                    "Only sequences less than " + NumberFormat.getNumberInstance().format(10000000) + " bp can be processed.");
            return;
        }
        
        int cnt = 0;

        // Each linear interval becomes one entry, from the minimum of its first position to the
        // maximum of its last.
        if (sequence.isLinear()) {
            starts = new int[sequence.getSelection().getRegion().numIntervals()];
            ends = new int[starts.length];
            for (Interval interval : sequence.getSelection().getRegion()) {
                starts[cnt] = interval.getFirstPos().getMin();
                ends[cnt] = interval.getLastPos().getMax();
                cnt += 1;
            }
        } else {
            // The two -1 values ensure that a first interval starting at 0 is never merged.
            int lastEnd = -1;
            int lastStart = -1;
            circularStarts = new ArrayList<Integer>();
            circularEnds = new ArrayList<Integer>();

            CircularSequenceHelper circularWrapperSequence = new CircularSequenceHelper(sequence);

            // An interval that starts at 0 and follows an interval with a positive end is joined
            // to that previous interval. Example on length 100: intervals 90–99 then 0–9 become
            // one entry with start 90 and end 9.
            for (Interval currentInterval : circularWrapperSequence.getSelection().getRegion()) {
                if(currentInterval.getFirstPos().getMin() == 0 && lastEnd > 0) {
                    // Each step adds one entry or replaces one, so the list size equals cnt and
                    // cnt-1 is the last entry.
                    circularStarts.remove(cnt-1);
                    circularEnds.remove(cnt-1);
                    circularStarts.add(lastStart);
                    circularEnds.add(currentInterval.getLastPos().getMax());
                } else {
                    circularStarts.add(currentInterval.getFirstPos().getMin());
                    circularEnds.add(currentInterval.getLastPos().getMax());
                }
                lastEnd = currentInterval.getLastPos().getMax();
                lastStart = currentInterval.getFirstPos().getMin();
                cnt += 1;
            }

            // Unboxes the lists into the int arrays that Calc reads.
            Integer[] tmpstart = circularStarts.toArray(new Integer[0]);
            Integer[] tmpend = circularEnds.toArray(new Integer[0]);

            starts = new int[tmpstart.length];
            ends = new int[tmpstart.length];
            for(int i = 0; i < tmpstart.length; i++) {
                starts[i] = tmpstart[i];
                ends[i] = tmpend[i];
            } 
        }

        RestrictionSiteInfoProviderModel infoProviderModel = null;
        AbstractSequenceTypeEditor<?> edit = (AbstractSequenceTypeEditor<?>) editor;
        if ((Object) edit.getGuiProvider() instanceof FreeSequenceEditorGuiProvider) {
            FreeSequenceEditorGuiProvider gui = (FreeSequenceEditorGuiProvider) (Object) edit.getGuiProvider();
            infoProviderModel = gui.getRestrictionSiteInfoProvider();
        } else if ((Object) edit.getGuiProvider() instanceof FreeSequenceListEditorGuiProvider) {
            FreeSequenceListEditorGuiProvider gui = (FreeSequenceListEditorGuiProvider) (Object) edit.getGuiProvider();
            infoProviderModel = gui.getRestrictionSiteInfoProviderModel();
        }

        // Every table update reruns filterResults, redraws the table and notifies listeners, so
        // the shown enzymes follow the option bits.
        InsideOutsideSelectionStep insideOutsideStep = new InsideOutsideSelectionStep(manager, null, sequence.getLength()) {
            @Override
            public void updateTable() {
                AddEnzymesInRegionAction.this.filterResults();
                ((InsideOutsideSelectionStepView) getView()).redrawTable();
                fireModelChanged();
            }
        };
        insideOutsideStep.setView(new InsideOutsideSelectionStepView(insideOutsideStep));

        // Assigned before Calc or filterResults can run, since both read the step.
        cutterSelectionStep = insideOutsideStep;
        // The options step receives the same interval arrays that Calc uses.
        cutterSelectionStep.setRegionStart(starts);
        cutterSelectionStep.setRegionEnds(ends);

        // The inside/outside step is passed as the following step. One Calc instance is made per
        // wizard and reused each time the step is left.
        RestrictionSitesAlgorithmStep1 algorithmStep = new RestrictionSitesAlgorithmStep1(manager, null, insideOutsideStep, 4) {
            Calc proc = new Calc(AddEnzymesInRegionAction.this.manager);
            @Override
            public void stepExited() {
                // With no output enzymes, the earlier cut maps and candidates stay as they are.
                if (getOutputEnzymes() != null) {
                    // Cleared first so the list holds exactly the enzymes just chosen.
                    AddEnzymesInRegionAction.this.calculationCutters.clear();
                    AddEnzymesInRegionAction.this.calculationCutters.addAll(getOutputEnzymes().getCutters());
                    // Runs Calc behind a busy message on the main frame.
                    BusyDialog.showBusyMessage("Calculating...", AddEnzymesInRegionAction.this.manager.getCurrentMainFrame(), true, proc, false);
                    AddEnzymesInRegionAction.this.cutterSelectionStep.setCancelFlag(true);
                }
            }
        };
        algorithmStep.setView(new RestrictionSitesStepView1(algorithmStep));

        RestrictionSitesUniversalWizardModel wizardModel = new RestrictionSitesUniversalWizardModel(
                manager, editor, algorithmStep, "Show Enzymes Cutting Inside/Outside Selection", "Show_enzymes_cutting_inside_outside_selection");
        // Restores the settings saved by the last completed run, or by setUserState.
        wizardModel.loadStepStates(stepStates);

        ClcWizardDialog dialog = new ClcWizardDialog(getManager().getCurrentMainFrame(), wizardModel);
        dialog.setSize(850, 530);
        dialog.enableHelp(HelpFetcher.fetchHelpBrooker("ZalveVioHelp"), HELP_PROPERTY_ID);
        dialog.setVisible(true);
        // Step states are saved and results applied only when the options step does not report a
        // cancelled wizard.
        if (!cutterSelectionStep.wizardWasCancelled()) {
            stepStates = wizardModel.saveStepStates();
            // Copied so later filter runs do not change what the queued Swing tasks use.
            final List<SequenceCutter> resultCutters = new ArrayList<SequenceCutter>(enzymesCandidatesToAdd);
            RestrictionSiteInfoProviderModel fprovider = null;
            StringBuilder resultAdding = new StringBuilder();
            
            // Only the two free editor GUI providers expose a restriction-site provider. For any
            // other provider fprovider stays null and nothing is applied.
            edit = (AbstractSequenceTypeEditor<?>) editor;
            if ((Object) edit.getGuiProvider() instanceof FreeSequenceEditorGuiProvider) {
                FreeSequenceEditorGuiProvider gui = (FreeSequenceEditorGuiProvider) (Object) edit.getGuiProvider();
                fprovider = gui.getRestrictionSiteInfoProvider();
            } else if ((Object) edit.getGuiProvider() instanceof FreeSequenceListEditorGuiProvider) {
                FreeSequenceListEditorGuiProvider gui = (FreeSequenceListEditorGuiProvider) (Object) edit.getGuiProvider();
                fprovider = gui.getRestrictionSiteInfoProviderModel();
            }
            
            int nrOfNewCutters = 0;
            if (fprovider != null) {
                // Starts from the cutters already shown and appends each result enzyme not already
                // present by equals, counting additions.
                List<SequenceCutter> sl = new ArrayList<SequenceCutter>(Arrays.asList(fprovider.getCutters()));

                for (SequenceCutter cutter : resultCutters) {
                    if (!sl.contains(cutter)) {
                        sl.add(cutter);
                        nrOfNewCutters++;
                    }
                }
                final int added = nrOfNewCutters;
                final SequenceCutter[] cutters = new SequenceCutter[sl.size()];
                sl.toArray(cutters);
                final RestrictionSiteInfoProviderModel fprovider1 = fprovider;
                // The provider's cutters are replaced only when something new was added.
                if (added > 0) {
                    // Both tasks are queued in order on the Swing thread, so new cutters are set
                    // before the selection by name refers to them.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fprovider1.setCutters(cutters);
                        }
                    });
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Selects exactly the result enzymes by name, including ones that were
                        // already displayed.
                        List<String> list = new ArrayList<String>();
                        for(SequenceCutter cutter : resultCutters) {
                            list.add(cutter.getName());
                        }
                        fprovider1.selectExclusiveCutters(list);
                    }
                });
            }
            if (resultAdding.length() > 0) {
                ClcMessages.showInformation(getManager().getCurrentMainFrame(), resultAdding.toString(), "Note");
            }
        }
    }

    /**
     * Background job that holds the sequence lock while it maps each enzyme's cut positions to
     * inside or outside the selection. Its progress comes from the ProgressMeasurer passed to the
     * hit search.
     */
    private class Calc extends ClcProcess implements ClcObjectLockOwner {

        private final Activity status;

        /**
         * Reset to null at each run; an empty map is put in place when the search returns none.
         */
        private Map<SequenceCutter, List<RestrictionHit>> cutHitMap;

        public Calc(WorkbenchManager manager) {
            super(manager);
            status = new ProgressMeasurer();
        }

        public int getProgress() {
            // Turns the 0-to-1 fraction into a percentage. A fraction of 0.37 gives 37.
            return (int) (100.0 * status.getProgress());
        }

        public String getDescription() {
            return "Finding cuts in selected region(s)";
        }

        public String getDescToolTip() {
            return "Finding cut in selected region(s)";
        }

        public boolean isStoppable() {
            return true;
        }

        public boolean isSuspendable() {
            return false;
        }

        public void cleanup() {
        }

        public void run() {
            cutHitMap = null;
            final NucleotideSequence seq = (NucleotideSequence) sequence;
            // If the lock cannot be taken, the Swing thread shows who holds the sequence and the
            // run ends without touching the maps.
            if (!seq.requestLock(this)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ClcMessages.showError(AddEnzymesInRegionAction.this.getManager().getCurrentMainFrame(),
                                "Lock error!",
                                seq.getOwner().getName() + " is" + Platform.getLineSeparator() +
                                        seq.getOwner().getDescription() + " on" + Platform.getLineSeparator() +
                                        seq.getName()
                        );
                    }
                });
                return;
            }

            Map<String, Integer> enzymeToNumOfCuts = new HashMap<String, Integer>();
            List<String> nCutters = new ArrayList<String>();
            List<String> sCutters = new ArrayList<String>();
            List<String> dCutters = new ArrayList<String>();
            List<String> tCutters = new ArrayList<String>();
            List<String> nfCutters = new ArrayList<String>();

            try
            {
                // Searches the whole sequence, from 0 to Integer.MAX_VALUE, for all calculation
                // cutters. The shared status lets a stop request interrupt the search.
                cutHitMap = RestrictionSiteFragmentFinder.calculateHits(calculationCutters.toArray(new SequenceCutter[0]), sequence, 0, Integer.MAX_VALUE, nCutters, sCutters, dCutters, tCutters, nfCutters, new BitSet(), enzymeToNumOfCuts, false, new SequenceCutterList(), status);
            } catch (InterruptedException se) {
                LOGGER.error("", se);
                sequence.unlock();
                super.doStop();
                return;
            }
            // No hits for any enzyme gives every chosen enzyme empty lists in both maps below.
            if (cutHitMap == null) {
                cutHitMap = new HashMap<SequenceCutter, List<RestrictionHit>>();
            }
            try {
                // Throws InterruptedException if a stop was requested after the search returned.
                status.checkStop();
            } catch (InterruptedException e) {
                sequence.unlock();
                super.doStop();
                return;
            }

            // Every enzyme gets both lists, empty when it has no hits, so filterResults finds an
            // entry for each name.
            for (SequenceCutter element : calculationCutters) {

                List<TripleTuple> cutsInsideSelection = new ArrayList<TripleTuple>();
                List<ClcPair> cutsOutsideSelection = new ArrayList<ClcPair>();
                List<RestrictionHit> listOfHitsPerEnzyme = cutHitMap.get(element);

                if (listOfHitsPerEnzyme != null) {
                    // Sorted hits make the outside pairs follow sequence order.
                    Collections.sort(listOfHitsPerEnzyme);
                    for (RestrictionHit hit : listOfHitsPerEnzyme) {
                        // Find out if the cut is inside any of the selections of the sequence
                        // Cut can be multiple, eg some cut on separate strands or just cut on the strands

                        for (int b = 0; b < element.getCutsOnPlusStrand().length; b++) {
                            // For every position on plus strand or minus strand where the enzyme cuts:
                            // If a site crosses an interval border, draw the cut as outside.
                            int maxCut = Math.max(element.getCutsOnMinusStrand()[b], element.getCutsOnPlusStrand()[b]);
                            // Takes the b-th plus and minus strand cut offsets, so both strands'
                            // cuts of one cut pair are treated as one span.
                            int minCut = Math.min(element.getCutsOnMinusStrand()[b], element.getCutsOnPlusStrand()[b]);
                            int totalCutPositionMax;
                            int totalCutPositionMin;
                            
                            
                            // On the plus strand the offsets are added to the hit position. Hit
                            // 100 with cuts 1 and 5 spans 101 to 105.
                            if (hit.isOnPosStrand()) {
                                totalCutPositionMax = hit.getPos() + maxCut;
                                totalCutPositionMin = hit.getPos() + minCut;
                            } else {
                                // On the minus strand the offsets are mirrored from the pattern's
                                // end. Hit 100, pattern length 6 and cuts 1 and 5 give max
                                // 100-1+6=105 and min 100-5+6=101.
                                totalCutPositionMax = hit.getPos() - minCut + element.getPattern().length();
                                totalCutPositionMin = hit.getPos() - maxCut + element.getPattern().length();
                            }

                            boolean cutLocatedInsideAnySelection = false;
                            if (sequence.isLinear()) {
                                for (int c = 0; c < starts.length; c++) {
                                    // A cut counts as inside only when both positions fall within
                                    // one interval; a cut crossing a border is outside.
                                    if (starts[c] <= totalCutPositionMin && ends[c] >= totalCutPositionMax) {
                                        cutLocatedInsideAnySelection = true;
                                    }
                                }
                            } else {
                                // A wrapping entry has its end moved by the sequence length, and
                                // the cut is tested both as is and shifted by one length. Length
                                // 100 with entry 90–9 gives end 109, so cut 95–97 fits as is and
                                // cut 3–5 fits as 103–105.
                                int curEnds = 0;
                                for (int c = 0; c < starts.length; c++) {
                                    if (starts[c] > ends[c]) {
                                        curEnds = ends[c] + sequence.getLength();
                                        int totalCutPositionMinShift = totalCutPositionMin + sequence.getLength();
                                        int totalCutPositionMaxShift = totalCutPositionMax + sequence.getLength();
                                        if ((starts[c] <= totalCutPositionMin && curEnds >= totalCutPositionMax) ||
                                                (starts[c] <= totalCutPositionMinShift && curEnds >= totalCutPositionMaxShift) ) {
                                            cutLocatedInsideAnySelection = true;
                                        }
                                    } else {
                                        if (starts[c] <= totalCutPositionMin && ends[c] >= totalCutPositionMax) {
                                            cutLocatedInsideAnySelection = true;
                                        }
                                    }
                                }
                            }
                            // Each cut pair of each hit adds exactly one entry, either inside or
                            // outside.
                            if(cutLocatedInsideAnySelection) {
                                cutsInsideSelection.add(new TripleTuple());
                            } else {
                                // Outside:
                                int maxEnd = totalCutPositionMax == totalCutPositionMin ? totalCutPositionMax + 1 : totalCutPositionMax;
                                cutsOutsideSelection.add(new ClcPair(totalCutPositionMin, maxEnd));
                            }
                        }
                    }
                }

                // put replaces any lists left from an earlier run for the same name.
                enzymeToCutsInsideSelection.put(element.getName(), cutsInsideSelection);
                enzymeToCutsOutsideSelection.put(element.getName(), cutsOutsideSelection);
            }

            // The step gets the fresh maps before filtering, so its table and the candidates come
            // from the same data.
            cutterSelectionStep.setEnzymeToCutsInsideSelection(enzymeToCutsInsideSelection);
            cutterSelectionStep.setEnzymeToCutsOutsideSelection(enzymeToCutsOutsideSelection);
            AddEnzymesInRegionAction.this.filterResults();
            // Progress is marked complete and the lock released before the process reports it has
            // stopped.
            status.setProgress(1.0D);
            sequence.unlock();
            super.doStop();
        }

        /**
         * Only signals the shared status; run notices through checkStop or an interrupted search,
         * then unlocks and calls super.doStop itself.
         */
        public void doStop() {
            status.stopProcess();
        }

        /**
         * Gives up the sequence lock only once the process has finished.
         */
        public boolean releaseLock(ClcObject model) {
            return isDone();
        }
    }
    
    public String getName() {
        return "Show Enzymes Cutting Inside/Outside Selection";
    }


    public boolean invokesDialog() {
        return true;
    }

    public String getHelpPropertyKey() {
        return HELP_PROPERTY_ID;
    }

    public double getVersion() {
        return 1.0D;
    }

    @Override
    public String getClassKey() {
        return "AddEnzymesInRegion";
    }

    public ClcIcon createIcon() {
        return new DefaultClcIcon("editoractions/add_enzymes_cutting_selection");
    }

    /**
     * Wraps the wizard step states under one key for user settings.
     */
    public Serializable getUserState() {
        State state = new State();
        state.put(KEY_STEP_STATES, stepStates);
        return state.asSerializable();
    }

    /**
     * The restored states are loaded into the wizard on the next execute.
     */
    public void setUserState(Serializable s) {
        State state = State.fromSerializable(s);
        stepStates = state.getChild(KEY_STEP_STATES);
    }
}
