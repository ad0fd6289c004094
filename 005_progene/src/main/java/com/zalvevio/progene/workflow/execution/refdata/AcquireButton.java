/*
 * Drives a reference-data download for one acquire option from a Swing button. A click on the
 * event thread reads the step view's selected data set, switches the caption to the in-progress
 * text, disables the button, marks the data set as acquiring and starts a worker thread. The
 * worker asks the data set to acquire its relevant elements, then polls the returned handle every
 * 500 ms and posts progress back to the event thread. Polling ends when the acquire callback's
 * onDone clears keepAlive or when a poll fails. Results are then applied on the event thread:
 * caption restore, a dialog for failures and a refresh for acquired elements.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.refdata.ReferenceDataDownloadErrors;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireException;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireOption;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireProgress;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireCallback;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireHandle;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireResult;
import com.zalvevio.api.free.gui.dialog.ClcMessages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Single button with caption and underlying
 * {@link ReferenceDataAcquireOption}, taking care
 * of updating the caption while downloading.
 */
class AcquireButton extends JButton {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = ClcLogger.getLogger (ClcLogger.Core, AcquireButton.class);

    /**
     * Supplies the selection, progress bar and dialog parent, and receives refresh calls; the
     * worker thread reaches it only through code posted to the event thread.
     */
    private final WorkflowReferenceDataSetStepView stepView;
    /**
     * Fixed per button: its two descriptions are the idle and in-progress captions, and the same
     * object is passed to acquireElements and to the data set's acquiring and done markers.
     */
    private final ReferenceDataAcquireOption acquireOption;

    public AcquireButton(WorkflowReferenceDataSetStepView stepView, ReferenceDataAcquireOption acquireOption) {
	super(acquireOption.getDescription());
	this.stepView = stepView;
	this.acquireOption = acquireOption;
	this.addActionListener(new DownloadButtonListener());
    }

    /**
     * Only resets the text; re-enabling the button is left to the caller.
     */
    void restoreCaption() {
	setText (acquireOption.getDescription());
    }

    void setCurrentlyAcquiring() {
	setText (acquireOption.getInProgressDescription ());
	setEnabled (false);
    }

    /**
     * Runs on the event thread. The data set is marked before refreshToReflectAcquiring so the
     * refreshed rendering already shows it as acquiring, including in other data sets that share
     * elements.
     */
    private void startDownload(WorkflowReferenceDataSet wfReferenceDataSet) {

	setCurrentlyAcquiring();
	stepView.updateProgress("Starting download", 0.0);

	// Mark datasets as being updated
	wfReferenceDataSet.markCurrentlyAcquiring(acquireOption); 
	// mark element/datasets as being acquired so they appear in the UI as being acquired
	// Note they may be relevant in other datasets as well
	stepView.refreshToReflectAcquiring(wfReferenceDataSet);
	
	// The polling loop sleeps, so it runs on its own thread to keep the UI responsive.
	AcquireProcess process = new AcquireProcess (wfReferenceDataSet);
	Thread t = new Thread(process, "wf-ref-data-acquire");
	t.start();
    }

    //
    // Button listener
    //
    private class DownloadButtonListener implements ActionListener {

	/*ACTION*/ public DownloadButtonListener() {
	    super ();
	}

	/*ACTION*/ public void actionPerformed(ActionEvent e) {
	    // The download targets whatever is selected at click time; AcquireProcess keeps that
	    // reference, so later selection changes don't redirect it.
	    WorkflowReferenceDataSet selection = stepView.getSelectedDataSet ();
	    startDownload (selection);
	}
    }

    //
    // Thread doing the download and polling for a result and feeding the progress bar and status text
    //
    /**
     * Contains loop fetching progress from download handle and passing values to progress option
     * and status fields on EDT.
     * Restores various components to sane state based on whether the download was successful or not.
     */
    private class AcquireProcess implements Runnable {

	private final WorkflowReferenceDataSet wfReferenceDataSet;
	/**
	 * Set to false by onDone and read by the polling loop on the worker thread; volatile makes
	 * that write visible to the loop.
	 */
	private volatile boolean keepAlive = true;

	public AcquireProcess(WorkflowReferenceDataSet wfReferenceDataSet) {
	    this.wfReferenceDataSet = wfReferenceDataSet;
	}

	/*RUNNABLE*/ public void run() {
	    // The finally clears the data set's acquiring mark when doRun returns or throws.
	    try {
		doRun ();
	    } finally {
		doneCurrentlyAcquiring ();
	    }
	}

	private void doRun () {

	    ReferenceDataSetAcquireCallback callback = new WorkflowReferenceDataSetDownloadCallback();
	    ReferenceDataSet dataSet = wfReferenceDataSet.getReferenceDataSet();
	    Collection<ReferenceDataElement> relevantElements = wfReferenceDataSet.getRelevantElements();

	    ReferenceDataSetAcquireHandle acquireHandle;
	    try {
		// If starting the acquisition fails, the error is reported on the event thread and no
		// polling takes place.
		acquireHandle = dataSet.acquireElements (acquireOption, relevantElements, callback, NullActivity.INSTANCE);
	    } catch (ReferenceDataAcquireException e) {
		throwExceptionInUIThread (e);
		return;
	    }

	    // onDone may already have cleared keepAlive, in which case no start message is posted and
	    // the loop below never runs.
	    if (keepAlive) {
		updateProgress("Download started", 0.0);
	    }
	    // Kept so that a polling failure shows its error text at the last known fraction, for
	    // example 0.4, rather than dropping back to 0.
	    double previousRelativeProgress = 0.0;
	    while (keepAlive) {
		ReferenceDataAcquireProgress progress;
		try {
		    progress = acquireHandle.getProgress ();
		} catch (ReferenceDataAcquireException e) {
		    String msg = "Error getting progress";
		    LOGGER.warn ("Failed to poll for progress", e);
		    updateProgress(msg, previousRelativeProgress);
		    return;
		}
		double relativeProgress = progress.getProgress ();
		updateProgress(progress.getDescription(), relativeProgress);
		previousRelativeProgress = relativeProgress;
		try {
		    // An interrupt is only logged; the loop continues until keepAlive is false.
		    Thread.sleep (500);
		} catch (InterruptedException e) {
		    LOGGER.debug ("Interrupted", e);
		}
	    }

	}

	/**
	 * Clears the acquiring mark at once, then on the event thread restores the caption, re-enables
	 * the button, redraws the data sets and shows the download error dialog.
	 */
	private void throwExceptionInUIThread (final Exception e) {
	    doneCurrentlyAcquiring ();
	    Edt.execute (new Runnable () {
		public void run () {
		    restoreCaption ();
		    setEnabled (true);
		    // restore the UI by manually refreshing the rendering of the data sets
		    stepView.refreshToReflectNoLongerAcquiring ();
		    Component parent = stepView.getParentForMessages ();
		    ReferenceDataDownloadErrors.showDownloadError (parent, e);
		}
	    });
	}

	//
	// Callback
	//
	private class WorkflowReferenceDataSetDownloadCallback implements ReferenceDataSetAcquireCallback {



	    /**
	     * Clearing keepAlive ends the polling loop after its current sleep; the result itself is
	     * handled on the event thread.
	     */
	    public void onDone(final ReferenceDataSetAcquireResult result) {
		keepAlive = false;
		doneCurrentlyAcquiring ();
		SwingUtilities.invokeLater (new Runnable () {
		    public void run () {
			handleReferenceDataSetDownloadResult (result);
		    }
		});
	    }

	}

	/**
	 * The selection check runs on the event thread when the task executes and compares by
	 * identity. If the user has switched to another data set in the meantime, the update is
	 * dropped.
	 */
	private void updateProgress(final String description, final double relativeProgress) {
	    SwingUtilities.invokeLater (new Runnable () {
		public void run () {
		    WorkflowReferenceDataSet currentSelectedDataSet = stepView.getSelectedDataSet ();
		    if (currentSelectedDataSet == null) {
			return;
		    }
		    if (currentSelectedDataSet == wfReferenceDataSet) {
			stepView.updateProgress (description, relativeProgress);
		    }
		}
	    });
	}

	/**
	 * Caption, progress bar and error dialog are touched only if this download's data set is still
	 * selected.
	 */
	private void handleReferenceDataSetDownloadResult(ReferenceDataSetAcquireResult result) {
	    WorkflowReferenceDataSet currentSelectedDataSet = stepView.getSelectedDataSet ();
	    if (currentSelectedDataSet != null) {
		if (currentSelectedDataSet == wfReferenceDataSet) {
		    restoreCaption ();
		    stepView.hideProgressBar ();

		    // Update buttons/caption
		    stepView.checkSelection ();

		    Collection<? extends ReferenceDataElement> failed = result.getFailed ();
		    // Each failure becomes one line such as "- role (message)", between a header line and
		    // a closing hint.
		    if (failed.size() > 0) {
			StringWriter sw = new StringWriter ();
			PrintWriter pw = new PrintWriter (sw);
			pw.println ("There was an error downloading/importing one or more reference data sets.");
			for (ReferenceDataElement each : failed) {
			    String errorMessage = result.getFailureMessageFor (each);
			    String line = "- " + each.getRole() + " (" + errorMessage + ")";
			    pw.println (line);
			}
			pw.println ("Check failed processes for details.");
			Component parent = stepView.getParentForMessages ();
			String title = "Error downloading " + currentSelectedDataSet.getCaption();
			String message = sw.toString ();
			ClcMessages.showError (parent, title, message);
		    }

		}
	    }
	    // Always update to reflect newly downloaded things, even if we have switched
	    Collection<? extends ReferenceDataElement> acquiredElements = result.getAcquired();
	    // Both acquired and already-present elements are shown as available, whatever is selected
	    // now.
	    stepView.refreshToReflectAcquired(acquiredElements);
	    Collection<? extends ReferenceDataElement> alreadyPresent = result.getAlreadyPresent();
	    stepView.refreshToReflectAcquired(alreadyPresent);
	}
	
	private void doneCurrentlyAcquiring() {
	    wfReferenceDataSet.doneCurrentlyAcquiring (acquireOption);
	}

    }

}
