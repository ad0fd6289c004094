package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.busy.BusyRunnable;
import com.zalvevio.api.free.gui.busy.BusyRunner;
import com.zalvevio.api.free.gui.busy.BusyRunnerInput;
import com.zalvevio.api.free.gui.busy.BusyRunnerOutcome;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.AutoAssociateMatchingDeterminer;
import com.zalvevio.base.algo.metadata.MatchingScheme;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for auto-associate wizard step models.  It defines state stored and inputs in an auto-association, such
 * as {@link #getMatchingScheme() matching scheme} and {@link #getRole() role}, which marry up with choices in
 * an {@link AutoAssociateStepView}, and it defines a
 * {@link AutoAssociateMatchingDeterminer.KeyIdentifierAssociations cached determination of associations}
 * that is used as preview for the user in the step view.
 * <p>
 * As a convenience, the {@link #ensureRowAssociationsUpToDate()} can be called to check if the input data cache
 * is still valid, and to populate the cache to preview row associations to the user.
 */
public abstract class AutoAssociateStepModel extends ClcWizardStepModel
        implements FactoryRestorable {
    public static final String ID = "auto_associate_step";

    private final ClcWizardStepView view;
    private final ClcWizardStepModel nextStep;

    private static final MatchingScheme MATCHING_SCHEME_DEFAULT = MatchingScheme.getDefault();
    private MatchingScheme matchingScheme = MATCHING_SCHEME_DEFAULT;
    private static final String MATCHING_SCHEME_UKEY = "matchingScheme";

    private static final String ROLE_DEFAULT = "Sample data";
    private String role = ROLE_DEFAULT;
    private static final String ROLE_UKEY = "role";

    /**
     * Preview result, valid only for cachedForSnapshot.
     */
    private List<? extends AutoAssociateMatchingDeterminer.KeyIdentifierAssociations> cachedRowAssociations =
            Collections.emptyList();
    private InputSnapshot cachedForSnapshot;
    /**
     * Snapshot with an empty object list and a null scheme.
     */
    private final InputSnapshot invalidSnapshot = new InputSnapshot(Collections.emptyList(), null);

    /**
     * createView runs inside this constructor, so an override runs before subclass fields are
     * initialized.
     */
    public AutoAssociateStepModel(ClcWizardStepModel nextStep) {
        this.nextStep = nextStep;
        this.view = createView();
        setDescription("Association setup");
    }

    protected ClcWizardStepView createView() {
        return new AutoAssociateStepView(this);
    }

    @Override
    public String getUniqueStepID() {
        return ID;
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    public void restoreToFactory() {
        matchingScheme = MATCHING_SCHEME_DEFAULT;
        role = ROLE_DEFAULT;

        // Refreshes the preview because the scheme may have changed; no model-changed event is
        // fired here.
        ensureRowAssociationsUpToDate();
    }

    @Override
    public State saveState() {
        State state = super.saveState();
        state.put(MATCHING_SCHEME_UKEY, matchingScheme);
        state.put(ROLE_UKEY, role);
        return state;
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        // Keys missing from the state leave the current values in place; loading does not refresh
        // the preview.
        MatchingScheme matchingSchemeByState = state.get(MATCHING_SCHEME_UKEY, MatchingScheme.class);
        if (matchingSchemeByState != null) {
            this.matchingScheme = matchingSchemeByState;
        }
        String roleByState = state.get(ROLE_UKEY, String.class);
        if (roleByState != null) {
            this.role = roleByState;
        }
    }

    protected abstract List<? extends ClcObject> getInputObjects();

    @Override
    public ClcWizardStepModel next() {
        return nextStep;
    }

    @Override
    public void stepEntered() {
        // Entering the step refreshes the preview; an unchanged snapshot makes this a no-op.
        ensureRowAssociationsUpToDate();
        super.stepEntered();
    }

    @Override
    public boolean isCommitable() {
        if (!super.isCommitable())
            return false;

        // role is not blank
        if (StringUtils.isBlank(role))
            return false;

        return true;
    }

    /**
     * @return the key sources to use for key determination
     */
    protected abstract Collection<? extends AutoAssociateMatchingDeterminer.KeySource> createKeySources();

    /**
     * Returns an input snapshot based on the current input that can, for example, be used in a
     * {@link #ensureRowAssociationsUpToDate() row association determination} to know when to recompute.
     * The snapshot should be compared to previous snapshots using {@link InputSnapshot#sameAs(InputSnapshot)}.
     *
     * @return the current input snapshot, or the invalid snapshot if invalid
     */
    protected abstract InputSnapshot createInputSnapshot();

    public MatchingScheme getMatchingScheme() {
        return matchingScheme;
    }

    public void setMatchingScheme(MatchingScheme matchingScheme) {
        // Schemes are compared by identity; the preview is recomputed before listeners are
        // notified, so they see the new associations.
        if (this.matchingScheme != matchingScheme) {
            this.matchingScheme = matchingScheme;
            ensureRowAssociationsUpToDate();
            fireModelChanged();
        }
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        // Role does not affect the preview, so only listeners are notified.
        if (!Objects.equals(this.role, role)) {
            this.role = role;
            fireModelChanged();
        }
    }

    /**
     * If necessary, updates the cached row association list based on the current matching scheme.
     * <p>
     * An association determination job will be run on a separate thread; and it is safe to call this from the EDT.
     * <p>
     * A cancelled or exception association determination may produce an empty {@link #getRowAssociations() row
     * association list}, but the display will not attempt to recompute until the inputs are changed.
     * <p>
     * A successful preview determination will be cached until the input objects are changed.
     */
    public void ensureRowAssociationsUpToDate() {
        InputSnapshot snapshot = createInputSnapshot();
        // A null cache means nothing has been computed yet.
        if (cachedForSnapshot != null && cachedForSnapshot.sameAs(snapshot)) {
            // already cached
            return;
        }
        // Inputs are captured on the calling thread before the job runs elsewhere.
        Collection<? extends AutoAssociateMatchingDeterminer.KeySource> keySources = createKeySources();
        List<? extends ClcObject> inputObjects = getInputObjects();
        MatchingScheme matchingScheme = getMatchingScheme();

        JFrame owner = getOwner();

        // Carries a failure other than interruption from the worker thread back to this thread.
        AtomicReference<Exception> exceptionHolder = new AtomicReference<>();

        BusyRunnable runnable = activity -> {
            try {
                AutoAssociateMatchingDeterminer.AutoAssociateOutcome outcome = AutoAssociateMatchingDeterminer.determineMatches(
                        keySources, inputObjects, matchingScheme, activity);
                // The cache is written from the worker thread, and the snapshot is set only on
                // success.
                cachedRowAssociations = outcome.getAllAssociations();
                cachedForSnapshot = snapshot;
            } catch (InterruptedException e) {
                // rethrow so that the cancellation reaches the busy runner
                throw e;
            } catch (Exception e) {
                exceptionHolder.set(e);
            }
        };

        BusyRunnerInput busyRunnerInput = BusyRunnerInput.begin()
                .progressable()
                .cancellable()
                .message("Previewing associations")
                .runnable(runnable)
                .owner(owner)
                .finish();
        BusyRunnerOutcome busyRunnerOutcome = run(busyRunnerInput);

        Exception exception = exceptionHolder.get();
        // Cancellation or failure clears the preview and keys it to the current snapshot, so
        // associations for earlier inputs are never shown and no recompute happens until inputs change.
        if (BusyRunnerOutcome.CANCELLED == busyRunnerOutcome || exception != null) {
            cachedRowAssociations = Collections.emptyList();
            cachedForSnapshot = snapshot;
            if (exception != null) {
                String msg = "There was an error previewing the associations: " + exception.getMessage();
                ClcMessages.showError(owner, "Error previewing", msg, exception, null);
            }

        }
    }

    protected JFrame getOwner() {
        return WorkbenchManager.getSharedInstance().getCurrentMainFrame();
    }

    /**
     * Runs the busy runner.  Should, by default, display the dialog on the EDT.  Exists
     * so that tests can override to run without the dialog.
     *
     * @param busyRunnerInput
     * @return the outcome
     */
    protected BusyRunnerOutcome run(BusyRunnerInput busyRunnerInput) {
        // Must be called on the EDT; a test override of run skips this assert.
        Edt.assertOn();
        return BusyRunner.run(busyRunnerInput);
    }

    /**
     * Returns the current known row associations based on the matching scheme and input objects,
     * or an empty collection of this information does not currently exist.  The known row associations
     * are a function only of the matching scheme and the input objects; role and other association info
     * are not included.
     *
     * @return current known row associations, or an empty list
     */
    public List<? extends AutoAssociateMatchingDeterminer.KeyIdentifierAssociations> getRowAssociations() {
        return cachedRowAssociations;
    }

    /**
     * Snapshot of the input objects and matching scheme used to decide whether cached associations are still valid.
     */
    protected static class InputSnapshot {
        private final List<? extends ClcObject> inputObjects;
        private final MatchingScheme matchingScheme;

        public InputSnapshot(List<? extends ClcObject> inputObjects, MatchingScheme matchingScheme) {
            this.inputObjects = inputObjects;
            this.matchingScheme = matchingScheme;
        }

        public boolean sameAs(InputSnapshot that) {
            // Object lists are compared with List.equals, which depends on order and element
            // equals; schemes are compared by identity.
            return this.inputObjects.equals(that.inputObjects) && this.matchingScheme == that.matchingScheme;
        }
    }
}
