/*
 * Base class for background processes. Subclasses supply doRun and createIcon, and they report
 * progress and the current step through the shared activity object. run wraps doRun and turns its
 * outcome into a termination reason: a normal finish, a cancel on interruption, or an error with a
 * dialog. Every path ends by setting progress to complete and stopping. The user-visible
 * description joins the title with the activity's current step while the process runs. addAndStart
 * registers the process with the process manager and then starts it.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.process.GeneralActivity;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.Collection;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link ClcProcess} that executes in the background and has a progress report through an embedded
 * {@link GeneralActivity}.
 */
public abstract class AbstractMetadataProcess extends ClcProcess {

    protected final WorkbenchManager manager;
    private final String title;
    /**
     * Written by doRun implementations and read by getProgress, getDescription and doStop.
     */
    protected final GeneralActivity activity = new GeneralActivity();

    public AbstractMetadataProcess(WorkbenchManager workbenchManager, String title) {
        super(workbenchManager);
        this.manager = workbenchManager;
        this.title = title;
        // createIcon runs before any subclass constructor body, so implementations cannot rely on
        // subclass fields being set.
        setIcon(createIcon());
    }

    public void cleanup() {
        // nothing as default implementation
    }

    public int getProgress() {
        // The activity holds progress as a fraction, which is scaled to a percentage; e.g. 0.374
        // becomes 37.4 and rounds to 37.
        return (int) Math.round(100 * activity.getProgress());
    }

    public String getDescription() {
        String currentActivity = activity.getCurrentActivity();
        // A blank step, or a finished process, shows the title alone, e.g. "Import" instead of
        // "Import (reading rows)".
        if (StringUtils.isNotBlank(currentActivity) && !isDone()) {
            return title + " (" + currentActivity + ")";
        } else {
            return title;
        }
    }

    public String getDescToolTip() {
        return getDescription();
    }

    public boolean isStoppable() {
        return true;
    }

    public boolean isSuspendable() {
        return false;
    }

    @Override
    public void doStop() {
        super.doStop();
        // The activity is stopped as well, after the base class stop.
        activity.stopProcess();
    }

    protected abstract ClcIcon createIcon();

    protected MetadataObjectModificationExecutor getModificationExecutor() {
        return WorkbenchMetadataObjectModificationExecutor.WORKBENCH;
    }

    @Override
    public void run() {
        try {
            doRun();
            setTerminationReason(ClcProcess.TerminationReason.FINISHED_NORMALLY);
        } catch (InterruptedException e) {
            // An interruption counts as a cancel and shows no dialog.
            setTerminationReason(ClcProcess.TerminationReason.CANCELLED);
        } catch (final Exception e) {
            setTerminationReason(ClcProcess.TerminationReason.ERROR_OCCURRED, e.getMessage());
            // The error dialog is posted to the event dispatch thread, because run executes in the
            // background.
            Edt.execute(new Runnable() {

                @Override
                public void run() {
                    String msg = "Error running '" + title + "': " + e.getMessage();
                    ClcMessages.showError(manager.getCurrentMainFrame(),
                                          "Create New Metadata Table failed",
                                          msg,
                                          e,
                                          null);

                }
            });
        } finally {
            // This runs on every outcome, so progress reaches 100 and doStop is called even after
            // a cancel or an error.
            activity.setProgress(1);
            doStop();
        }
    }

    protected abstract void doRun() throws InterruptedException, Exception;

    protected void showWarnings(Collection<String> warnings) {
        final StringBuilder sb = new StringBuilder();
        String lineSeparator = Platform.getLineSeparator();
        // Callers must pass at least one warning, because with an empty collection
        // iterator().next() throws. Several warnings each get a dashed line, followed by a blank
        // line, and a single warning is used as is.
        if (warnings.size() > 1) {
            for (String warning : warnings) {
                sb.append("- ").append(warning).append(lineSeparator);
            }
            sb.append(lineSeparator);
        } else {
            sb.append(warnings.iterator().next());
        }
        // e.g. the single warning "Row skipped." becomes "Row skipped. Consult the log for more
        // details."
        sb.append(" Consult the log for more details.");
        final String msg = sb.toString();
        // The message is built on the calling thread, and only the dialog is shown later on the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                ClcMessages.showWarning(manager.getCurrentMainFrame(), msg, "Warnings running '" + title + "'");
            }
        });
    }

    public void addAndStart() {
        // The process is registered with the process manager before it is started.
        manager.getProcessManager().addProcess(this);
        start();
    }

}
