/*
 * Modal dialog that hosts `PreconfigureImportParametersUI`. OK asks the UI to commit and closes
 * only if the commit succeeds. Reset restores the current importer's defaults, and Help shows help
 * for the current importer's action. `configure` shows the dialog and turns the user's final
 * response into the UI's `Result`. Disposing the dialog cleans up the UI before the window is
 * released.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;

class PreconfigureImportParametersDialog extends ClcDialog {
	public static final String TITLE="Configure Parameters";
	
	private static final long serialVersionUID= 1L;
	
	private final PreconfigureImportParametersUI ui;
	
	private final JButton resetButton= new JButton("Reset");
	
	public PreconfigureImportParametersDialog(Window parent, PreconfigureImportParametersUI ui) {
		super(parent, "OK", "Cancel", "Help");
		setTitle(TITLE);
		this.ui=ui;
		JPanel rootComponent=ui.getRootComponent();
		setComponent(rootComponent);
		resetButton.addActionListener(new ResetListener());
		addButton(resetButton);
		// Keeps enough room for the importer selector above the scrolling parameter panel.
		setMinimumSize(new Dimension(600, 500));
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(parent);
	}
	
	public PreconfigureImportParametersUI.Result configure() {
		// With APPLICATION_MODAL, `setVisible(true)` blocks until the dialog is hidden, so the
		// response read next is the final OK or Cancel.
		setVisible(true);
		UserResponse userResponse=getLastUserResponse();
		return ui.configured(userResponse);
	}
	
	@Override
	protected void confirmPressed() {
		// A failed commit leaves the dialog open, so the user can correct the parameters.
		boolean committed=ui.commit();
		if (committed) {
			super.confirmPressed();
		}
	}
	
	@Override
	public void dispose() {
		ui.cleanup();
		super.dispose();
	}
	
	protected void helpPressed() {
		AutoImportEntry currentImportEntry=ui.getCurrentImportEntry();
		// Help needs an importer to have been shown already; before that this throws.
		if (currentImportEntry==null) throw new IllegalStateException("No currently set import algo");
		ClcAction action=currentImportEntry.getAction();
		// The action must be a `HelpUser` with a non-null help id; otherwise an information
		// message is shown instead.
		if ((action instanceof HelpUser) && ((HelpUser) action).getHelpID()!=null) {
			HelpUser helpUser=(HelpUser) action;
			HelpBroker hb= HelpFetcher.fetchHelpBrooker(helpUser.getHelpSetName());
			String helpSet=HelpFetcher.fetchHelpReferenceForWorkbenchActions(helpUser.getHelpID());
			HelpFetcher.displayHelp(hb, helpSet);
		}else {
			ClcMessages.showInformation(this, "No help available for " + action.getName(), "No help");
		}
	}
	
	private class ResetListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			ui.resetToDefault();
		}
		
	}
	
}
