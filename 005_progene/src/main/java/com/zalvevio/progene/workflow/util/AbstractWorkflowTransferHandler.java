/*
 * Base Swing transfer handler for workflow drop targets. It accepts dropped file lists, filters
 * them through accept, installs each through importFile and reports any collected failures in one
 * error dialog. Other data flavors fall through to doImportData, which rejects them unless a
 * subclass overrides it.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class AbstractWorkflowTransferHandler extends TransferHandler {
	
	private static final long serialVersionUID = -2652924950681741622L;
	protected final WorkbenchManager workbenchManager;
	
	public AbstractWorkflowTransferHandler(final WorkbenchManager manager) {
		this.workbenchManager = manager;
	}
	
	@Override
	public final int getSourceActions(final JComponent c) {
		return TransferHandler.MOVE;
	}
	
	@Override
	public boolean canImport(final TransferHandler.TransferSupport support) {
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}
	
	@Override
	public final boolean importData(final TransferHandler.TransferSupport support) {
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return this.importExternalFile(support);
		}
		
		return this.doImportData(support);
	}
	
	protected boolean doImportData(final TransferHandler.TransferSupport support) {
		return false;
	}
	
	/**
	 * Returns true only when at least one file passed accept and no importFile call reported an
	 * error. A drop whose files are all rejected returns false without showing any dialog.
	 */
	@SuppressWarnings({"unchecked", "cast"})
	private boolean importExternalFile(final TransferHandler.TransferSupport support) {
		try {
			final Collection<File> collection = (Collection<File>) support.getTransferable().getTransferData(
					DataFlavor.javaFileListFlavor);
			
			final List<File> filteredList = IterableTools.getFilteredList(collection, new Filter<File>() {
				@Override
				public boolean doesInclude(final File object) {
					return AbstractWorkflowTransferHandler.this.accept(object);
				}
			});
			
			final ListTarget<String> errors = new ListTarget<String>();
			for (final File file : filteredList) {
				this.importFile(file, errors, support);
			}
			
			// Any reported error makes the whole drop return false, even if other files imported
			// successfully.
			if (!errors.isEmpty()) {
				this.showErrors(errors);
				return false;
			}
			
			return filteredList.size() > 0;
		} catch (UnsupportedFlavorException | IOException e1) {
			ClcLogger.Workflow.error("failed to install snippet from outside", e1);
			return false;
		}
	}
	
	private void showErrors(final ListTarget<String> errors) {
		
		final String message = "The installation of the following workflow(s) failed:\n"
				+ IterableTools.toString(errors.getList(), ", ");
		ClcMessages.showError(this.workbenchManager.getCurrentMainFrame(), "Error", message,
				ClcMessages.getDimensionForLongMessage());
		
	}
	
	/**
	 * Implementations add a message to errors for each file that fails; the messages are joined
	 * with commas into the dialog text.
	 */
	protected abstract void importFile(File file, Target<String> errors, TransferHandler.TransferSupport support);
	
	/**
	 * Decides which dropped files reach importFile; rejected files are skipped without any
	 * message.
	 */
	protected abstract boolean accept(File file);
	
}
