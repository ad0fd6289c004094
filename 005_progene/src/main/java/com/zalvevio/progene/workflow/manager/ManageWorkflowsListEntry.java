/*
 * A selectable row in a workflow management list that shows one installed workflow, any problems
 * found with it, and the actions available for it. The constructor records, once, whether the
 * workflow store can be written, the validation results and the migration plan. init first adds
 * error labels and then builds a button panel, which is placed in the row only while the row is
 * selected. Button clicks go to actionPerformed, which handles uninstall and update itself and
 * passes every other command to customActionPerformed. Selection listeners receive the workflow on
 * select and null on unselect or uninstall.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapperTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.framework.action.tree.AbstractActionTreeContextAction;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.gui.workflows.WorkflowsListEntry;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.free.workbench.WorkflowManagerValidationObject;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final class ManageWorkflowsListEntry extends WorkflowsListEntry implements ActionListener {
    private static final long serialVersionUID = 2253464400523759592L;
    private static final String RENAME = "Rename...";
    private static final String CONFIGURE = "Configure..." ;
    private static final String MIGRATION = "Update...";
    private static final String UNINSTALL = "Uninstall...";
    private static final String OPEN_COPY_OF = "Open Copy of Workflow";
    private static final String WORKBENCH_CLASS_KEY_APPEND = "-workbench";

    /**
     * Copy-on-write lists, so a listener added while a notification loop runs does not disturb
     * that loop's iteration.
     */
    private final List<WorkflowManagerSelectionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<WorkflowManagerNeedMigrationListener> migrationListeners = new CopyOnWriteArrayList<>();
    /**
     * Computed once in the constructor; an empty collection means no error label is added.
     */
    private final Collection<WorkflowManagerValidationObject> validation;
    private final boolean writable;
    /**
     * Also computed once; it drives the error text and which buttons are enabled, and the same
     * object is handed to migrateWorkflow and to the migration listeners.
     */
    private final WorkflowMigration migration;
	
	/**
	 * Created in addButtonPanel during init and added to the layout only by select, so it is null
	 * until init has run.
	 */
	private JPanel buttonPanel;
	/**
	 * True only for rows built by activeEntry; it decides whether Uninstall, Rename and Configure
	 * exist and whether addButton enables a button.
	 */
	private final boolean active;
	private final Dialog owner;

    /**
     * The listener is registered before init because addWorkflowInformation may call
     * notifyMigrationListener during init; a listener added afterwards would miss that one call.
     */
    static ManageWorkflowsListEntry activeEntry(StyledList parentList, WorkbenchManager manager, InstallableWorkflow workflow, Dialog owner, WorkflowManagerNeedMigrationListener listener) {
        final ManageWorkflowsListEntry newEntry = new ManageWorkflowsListEntry(parentList, manager, workflow, true, owner);
        newEntry.addNeedMigrationListener(listener);
        newEntry.init();
        return newEntry;
    }

    /**
     * Built with a null owner dialog and active false, so only the Update button (when migrations
     * exist) and the copy button are created.
     */
    static ManageWorkflowsListEntry inactiveEntry(StyledList parentList, WorkbenchManager manager, InstallableWorkflow workflow, WorkflowManagerNeedMigrationListener listener) {
        final ManageWorkflowsListEntry newEntry = new ManageWorkflowsListEntry(parentList, manager, workflow, false, null);
        newEntry.addNeedMigrationListener(listener);
        newEntry.init();
        return newEntry;
    }
	
	/**
	 * Does not call init; both factories do so after registering the migration listener.
	 */
	private ManageWorkflowsListEntry(final StyledList parentList, final WorkbenchManager manager, final InstallableWorkflow workflow, final boolean active, final Dialog owner) {
		super(parentList, manager, workflow);
		this.active = active;
		this.writable = manager.getWorkflowManager().isLocallyWriteable();
		this.validation = manager.getWorkflowManager().validate(workflow);
		this.migration = WorkflowActionFacade.getInstance().runWorkflowMigration(workflow, manager);
		this.owner = owner;
	}

	public boolean isSelectable() {
		return true;
	}
	
	/**
	 * Adds at most one label, chosen in order: nothing when validation is empty; otherwise, if
	 * some object requires migration, the first such one decides between the newer-version
	 * message, the update-needed message (which also notifies migration listeners, but only when
	 * the migration has no errors) or the migration errors. Without a migration requirement, all
	 * descriptions go into a set, so two objects with the same description show one line. All text
	 * is wrapped at 80 characters.
	 */
	private void addWorkflowInformation() {
        if(validation.isEmpty()) {
			return;
		}
        final Optional<WorkflowManagerValidationObject> needsMigration = validation.stream().filter(WorkflowManagerValidationObject.REQUIRES_MIGRATION::isSatisfiedBy).findFirst();
		if(needsMigration.isPresent()) {
            if("This workflow was created in a newer version of the software.".equals(needsMigration.get().getDescription())) {
                addErrorLabel(StringTools.getLabelText("This workflow was created in a newer version of the software.", 80));
            } else if(!migration.hasErrors()) {
				addErrorLabel(StringTools.getLabelText("Updates are needed for this workflow to run on this version of the software.", 80));
				notifyMigrationListener();
			} else {
				addErrorLabel(StringTools.getMultiLineHtmlText(migration.getMigrationErrors(),80));
			}
		} else {
			addErrorLabel(StringTools.getMultiLineHtmlText(CreateSet.from(IterableTools.getMappedList(validation, MapperTools.<WorkflowManagerValidationObject>descriptionMapper())), 80));
		}
	}
	
	/**
	 * Passing null tells listeners that nothing is selected, as unselect and a completed uninstall
	 * do.
	 */
	private final void notifyListener(final Workflow workflow) {
		for(final WorkflowManagerSelectionListener each: this.listeners) {
			each.selected(workflow);
		}
	}
	
	private final void notifyMigrationListener() {
		for(final WorkflowManagerNeedMigrationListener each: this.migrationListeners) {
			each.needMigration(this.workflow, this.migration);
		}
	}

	/**
	 * Enabled state first follows active, then is forced off with a privileges tooltip when the
	 * store is not writable; callers may still change it afterwards, as addCommonButtonsToPanel
	 * does for Update.
	 */
	private JButton addButton(final String command) {
		final JButton button = addButtonBasic(command);
		button.setEnabled(this.active);
        if (!this.writable) {
            button.setEnabled(false);
            button.setToolTipText("You do not have sufficient privileges to perform this action.");
        }
        return button;
	}

    /**
     * The command string is both the label and the action command, so actionPerformed compares
     * against the same constants. Buttons added here skip the active and writable checks, which
     * keeps the copy button enabled on every row.
     */
    private JButton addButtonBasic(String command) {
        final JButton button = new JButton(command);
        button.setOpaque(false);
        button.setActionCommand(command);
        button.addActionListener(this);
        this.buttonPanel.add(button);
        return button;
    }
	
	final void addSelectionListener(final WorkflowManagerSelectionListener listener) {
		this.listeners.add(listener);
	}

	final void addNeedMigrationListener(final WorkflowManagerNeedMigrationListener listener) {
		this.migrationListeners.add(listener);
	}
	
	/**
	 * Each label moves gridy down one row in the shared constraints, so several labels stack and
	 * the button panel lands below the last of them.
	 */
	private void addErrorLabel(String text) {
		this.gridConstraints.gridy++;
		final JLabel statusLabel = new JLabel(text);
		statusLabel.setFont(CLCStyles.FONT_SMALL);
		statusLabel.setForeground(CLCStyles.COLOR_ERROR);
		add(statusLabel, this.gridConstraints);
	}
	
	/**
	 * Order matters: the base row comes first, then the labels, then the button panel, whose row
	 * index depends on how many labels were added.
	 */
	@Override
	protected final void init() {
		super.init();
		this.addWorkflowInformation();
		this.addButtonPanel();
	}

	/**
	 * Builds the panel without adding it; the gridy, gridwidth of 3 and insets set here are left
	 * in gridConstraints for select to use. Custom buttons are added first, so they sit left of
	 * the common ones in the left-aligned layout.
	 */
	private void addButtonPanel() {
		this.gridConstraints.gridy++;
		this.gridConstraints.gridwidth = 3;
		this.gridConstraints.insets = new Insets(1, 5, 2, 5);
		this.buttonPanel = new JPanel(new WrapLayout(FlowLayout.LEFT));
		this.buttonPanel.setOpaque(false);
		this.addCustomButtonsToPanel();
		this.addCommonButtonsToPanel();
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final String command = e.getActionCommand();
		if(command.equals(ManageWorkflowsListEntry.UNINSTALL)) {
			final int confirm = ClcMessages.showConfirm(this.parentList, "Are you sure you want to uninstall the workflow " + this.workflow.getName() + "?", "Question", 0, this.manager, "workflow-uninstall-key");
			if(confirm == 3) {
				this.manager.getWorkflowManager().uninstallWorkflow(this.workflow);
				this.notifyListener(null);
			}
		} else if(command.equals(ManageWorkflowsListEntry.MIGRATION)) {
			if(WorkflowMigrationConfirmationDialog.doesTheUserAcceptTheUpdate(manager, parentList)) {
                // The lambda writes its result into an AtomicBoolean because a local captured by a
                // lambda must be effectively final; the result is read once the busy call returns.
                final AtomicBoolean success = new AtomicBoolean(false);
                BusyDialog.showBusyMessageIfNecessary("Updating " + workflow.getName(), manager.getCurrentMainFrame(), () -> success.set(manager.getWorkflowManager().migrateWorkflow(this.migration, workflow)));
                if(!success.get()) {
                    Edt.execute(() -> ClcMessages.showError(manager.getCurrentMainFrame(), "Updating " + workflow.getName(), "Migrating workflow " + "\"" + workflow.getName() + "\"" + " failed (maybe the workflow could not be saved)"));
                }
            }
		} else {
			customActionPerformed(e);
		}
	}

	/**
	 * Uninstall is offered only on active rows. Update appears whenever the migration has steps;
	 * its enabled state is reset to the store's writability, then turned off again with a tooltip
	 * listing the migration errors when there are any. The copy button is always added.
	 */
	private void addCommonButtonsToPanel() {
		if(this.active) {
			addButton(ManageWorkflowsListEntry.UNINSTALL);
		}
		if(this.migration.hasMigrations()) {
			final JButton button = addButton(ManageWorkflowsListEntry.MIGRATION);
			button.setEnabled(this.writable);
			if(this.writable && this.migration.hasErrors()) {
				button.setEnabled(false);
				final List<String> failMessage = CreateList.of();
				failMessage.add("Migration can not be performed because of: ");
				failMessage.addAll(this.migration.getMigrationErrors());
				failMessage.add("Please contact the creator to get the newest version of the workflow");
				button.setToolTipText(StringTools.getMultiLineHtmlText(failMessage, 80));
			}
		}

        addButtonBasic(OPEN_COPY_OF);
	}
	
	@Override
	public final void select() {
		super.select();
		add(this.buttonPanel, this.gridConstraints);
		this.notifyListener(this.workflow);
		revalidate();
	}
	
	@Override
	public final void unselect() {
		super.unselect();
		remove(this.buttonPanel);
		this.notifyListener(null);
		revalidate();
	}

	/**
	 * Rename only calls renameWorkflow when the new name is non-empty and differs from the current
	 * one, and shows an error only when that call returns false. The copy command builds an id
	 * from the unique id plus the suffix, so an id "abc" becomes "abc-workbench". Configure takes
	 * the parameter lock before opening the configuration with the owner dialog.
	 */
	private void customActionPerformed(final ActionEvent e) {
        final WorkflowManager workflowManager = manager.getWorkflowManager();
		final String command = e.getActionCommand();
		if(command.equals(ManageWorkflowsListEntry.RENAME)) {
            final String newName = WorkflowGraphTool.getNewName(workflowManager.getWorkflows(), manager.getCurrentMainFrame(), workflow.getName(), workflow, "workflow");
			if(StringTools.isNotEmpty(newName) && !newName.equals(this.workflow.getName()) && !workflowManager.renameWorkflow(this.workflow, newName)) {
				ClcMessages.showError(this, "Renaming failed", "The workflow could not been renamed");
			}
		} else if(command.equals(ManageWorkflowsListEntry.OPEN_COPY_OF)) {
            String workflowId = workflow.getUniqueId() + WORKBENCH_CLASS_KEY_APPEND;
            openCopyOfWorkflow(workflowId);
        } else if (command.equals(ManageWorkflowsListEntry.CONFIGURE)) {
			WorkflowWorkbenchTool.ensureParameterHaveLock(workflow, manager);
			WorkflowConfigurationFacade.getInstance().configureWorkflow(workflow, manager, this.owner);
		}
	}

    /**
     * When the looked-up action is not an AbstractActionTreeContextAction, nothing happens;
     * otherwise the context is set now and the action runs in a later Swing event.
     */
    private void openCopyOfWorkflow(String workflowId) {
        final ClcAction copyAction = manager.getActionManager().getAction("ShowWorkflowActionTreeAction");
        if (copyAction instanceof AbstractActionTreeContextAction) {
            ((AbstractActionTreeContextAction)copyAction).setContext(workflowId, this);
            SwingUtilities.invokeLater(() -> copyAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, "")));
        }
    }

    /**
     * Only active rows get these buttons. Configure appears only when the workflow needs
     * configuration and stays disabled while migrations are pending; Rename is always added.
     */
    private void addCustomButtonsToPanel() {
		if(this.active) {
			if(this.manager.getWorkflowManager().requiresConfiguration(this.workflow)) {
				final JButton button = addButton(ManageWorkflowsListEntry.CONFIGURE);
				if(this.migration.hasMigrations()) {
					button.setEnabled(false);
					button.setToolTipText("Workflow must be updated first");
				}
			}
			addButton(ManageWorkflowsListEntry.RENAME);
		}
	}
}
