/*
 * Shows a two-tab dialog for installed and template workflows, switched by top-bar buttons whose
 * titles also key the `topButtons` and `panels` maps. List entries in each tab report outdated
 * workflows through `HandleNeedForMigration`, which queues workflow/migration pairs in
 * `pendingMigrations` and enables the update button. Pressing that button asks for confirmation,
 * runs every queued migration under a busy dialog, reports failures and refreshes the current tab,
 * while `blockRefresh` keeps panel refreshes from emptying the queue mid-run. Installing from file
 * goes through a file chooser whose last directory is kept in user settings. Missing write
 * permission or a denied policy entry disables both actions and stops further queuing.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.process.ProcessListener;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.clc.migration.MigrationHistory;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.AbstractTwoToneDialog;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.help.HelpButtonUtils;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.framework.license.dialogs.ProxyDialog;
import com.zalvevio.plugins.manager.components.TopBarButton;
import com.zalvevio.plugins.manager.panels.InitializablePanel;
import com.zalvevio.progene.workflow.util.AbstractWorkflowTransferHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;

public class WorkflowManagerDialog extends AbstractTwoToneDialog {

  private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkflowManagerDialog");

  /**
   * These titles are shown on the tab buttons and are the keys that `selectPanel` looks up in
   * `topButtons` and `panels`.
   */
  private static final String READY_TO_USE_WORKFLOWS = "Template Workflows";
  private static final String CUSTOM_WORKFLOWS = "Installed Workflows";
  /**
   * `PROXY`, `WORKBENCH_INSTALL`, `UPDATE_WORKFLOWS` and `CLOSE` are the action commands that
   * `actionPerformed` dispatches on.
   */
  private static final String PROXY = "proxy";
  private static final long serialVersionUID = 289754141647861016L;
  private static final String WORKBENCH_INSTALL = "workbench-install";
  private static final String UPDATE_WORKFLOWS = "update-workflows";
  private static final String CLOSE = "close";
  private static final String PRIVILEGE_MSG = "You do not have sufficient privileges to perform this action.";
  /**
   * User-settings key holding the parent directory of the last file chosen for install; `savePath`
   * writes it and `getStartDir` reads it back.
   */
  private static final String KEY = "WorkflowManagerDialogInstallPath";

  private final WorkbenchManager manager;
  private JPanel topPanel;
  private Map<String, TopBarButton> topButtons;
  private Map<String, ManageWorkflowsPanel> panels;
  private TopBarButton selectedButton;
  private InitializablePanel currentPanel;
  private JButton workbenchInstallButton;
  private JButton updateAllWorkflowsButton;
  /**
   * Set by `checkActionPermissions` and never reset; once true, `selectPanel` leaves the install
   * button disabled and `needMigration` ignores every report.
   */
  private boolean actionsDisabled = false;
  /**
   * Filled by `HandleNeedForMigration`, consumed and emptied by `doPendingMigrations`, and its
   * size feeds the update button's tooltip and the busy message.
   */
  private List<Pair<Workflow, WorkflowMigration>> pendingMigrations = new ArrayList<>();
  /**
   * Tooltip captured right after the permission check, so it holds the normal, privilege or policy
   * text; `clearPendingMigrations` restores it.
   */
  private String noUpdatesToolTip;
  /**
   * True only while `doPendingMigrations` loops, so both panels' `doRefresh` return early instead
   * of clearing the queue being iterated.
   */
  private boolean blockRefresh = false;

  /**
   * Panel listeners are removed on window closing as well, not only on Close or Escape in
   * `actionPerformed`.
   */
  public WorkflowManagerDialog(final WorkbenchManager manager) {
    super(manager.getCurrentMainFrame());
    this.manager = manager;
    init();
    setResizable(true);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        removeWorkflowListener();
        super.windowClosing(e);
      }
    });
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    String command = e.getActionCommand();
    // The Escape key command is handled exactly like the Close button.
    if (command.equals(CLOSE) || command.equals("key_escape")) {
      removeWorkflowListener();
      dispose();
    } else if (command.equals(WORKBENCH_INSTALL)) {
      install();
    } else if (command.equals(PROXY)) {
      new ProxyDialog(this);
    } else if (command.equals(UPDATE_WORKFLOWS)) {
      updateAllWorkflowsInNeed();
    }
  }

  /**
   * The button is disabled first so no second run can start during confirmation or migration; it
   * is re-enabled only if the user declines. After a run the queue is already empty, so the
   * tooltip count reflects zero pending workflows.
   */
  private void updateAllWorkflowsInNeed() {
    updateAllWorkflowsButton.setEnabled(false);
    if (WorkflowMigrationConfirmationDialog.doesTheUserAcceptTheUpdate(manager, this)) {
      // An `AtomicBoolean` holder is used because the lambda cannot assign a local variable;
      // `success` and `errors` are filled by the busy task and read after the call returns.
      AtomicBoolean success = new AtomicBoolean(false);
      List<String> errors = new ArrayList<>();
      BusyDialog.showBusyMessageIfNecessary("Updating " + StringTools.getCountString(pendingMigrations.size(), "workflow"),
          manager.getCurrentMainFrame(), () ->
              success.set(doPendingMigrations(errors))
      );
      if(!success.get()) {
        // Failed workflow names are joined with commas, so failures of A and B read "A,B" in the
        // message.
        Edt.execute(()-> ClcMessages.showError(manager.getCurrentMainFrame(),"Updating workflows","Migrating workflow(s) \"" + String.join(",",errors) + "\" failed (maybe the workflow(s) could not be saved)"));
      }
      updateAllWorkflowsButton.setToolTipText("Update " + StringTools.getCountString(pendingMigrations.size(), "workflow") + ". Workflows are included from all tabs.");
      ((ManageWorkflowsPanel)currentPanel).doRefresh();
    } else {
      updateAllWorkflowsButton.setEnabled(true);
    }
  }

  /**
   * Iterates all panels, not just the visible one, because each tab registered its own listener.
   */
  private void removeWorkflowListener() {
    for(ManageWorkflowsPanel each : panels.values()) {
      each.removeListener();
    }
  }

  /**
   * Migrates the pairs in queue order, collecting names of failures and logging successes. The
   * queue is cleared whether or not any failed, so a failed workflow is retried only once it is
   * reported again. Returns true only when `errors` stayed empty.
   */
  private boolean doPendingMigrations(List<String> errors) {
    blockRefresh = true;
    for(Pair<Workflow, WorkflowMigration> each : pendingMigrations) {
      if(!manager.getWorkflowManager().migrateWorkflow(each.right(), each.left())) {
        errors.add(each.left().getName());
      } else {
        logMigrations(each.left().getName(), each.right());
      }
    }
    clearPendingMigrations();
    blockRefresh = false;
    return errors.size() == 0;
  }

  /**
   * Turns each non-empty applicable into "element from -> to" text, for example an element Trim
   * moving 1.0 to 2.0 gives "Trim 1.0 -> 2.0". Collecting into a set drops duplicates and gives no
   * fixed order.
   */
  private void logMigrations(String workflowName, WorkflowMigration migration) {
    Collection<MigrationApplicable> applicables = migration.getNonEmptyMigrations();
    Collection<String> humanReadableApplicables =
        applicables
            .stream()
            .filter(ma -> !ma.isEmpty())
            .map(ma -> {
              MigrationHistory history = ma.getHistory();
              return history.getElement().getName() + " " + history.getFrom() + " -> " + history.getTo();
            } )
            .collect(Collectors.toSet());
    LOGGER.warn("Migrating " + workflowName + ": " + humanReadableApplicables);
  }

  /**
   * Empties the queue, then on the event thread disables the update button and restores its idle
   * tooltip, waiting for that to finish; an interruption is swallowed.
   */
  private void clearPendingMigrations() {
    pendingMigrations.clear();
    try {
      Edt.executeAndWait(() -> {
        updateAllWorkflowsButton.setEnabled(false);
        updateAllWorkflowsButton.setToolTipText(noUpdatesToolTip);
      });
    } catch (InterruptedException e) {
    }
  }

  /**
   * `selectFile` returns null on cancel, so nothing happens then. The directory is saved before
   * installing, so it is remembered even if the install fails.
   */
  private void install() {
    File file = selectFile();
    if (file != null) {
      savePath(file);
      installWorkflowFiles(file, manager);
    }
  }

  /**
   * Only files accepted by `WORKFLOW_PLUGIN_FILTER` are installed, and any other file is passed
   * over without a message. Failures accumulate in the builder and the error dialog appears only
   * when it is non-empty.
   */
  private void installWorkflowFiles(final File workflowFile, final WorkbenchManager manager) {
    StringBuilder failures = new StringBuilder();
    if (WorkflowBaseTool.WORKFLOW_PLUGIN_FILTER.accept(workflowFile)) {
      installWorkflowPlugin(manager, failures, workflowFile);
    }
    if (failures.length() > 0) {
      ClcMessages.showError(manager.getCurrentMainFrame(), "Error", "The installation of the following workflow(s) failed:\n" + failures,
          ClcMessages.getDimensionForLongMessage());
    }
  }


  /**
   * A `RuntimeException` from the installer becomes one "name: message" line in `failures` and is
   * logged with its stack trace.
   */
  private void installWorkflowPlugin(final WorkbenchManager manager, final StringBuilder failures, final File workflowFile) {
    try {
      ProcessListener listener = new LocalWorkflowInstallAdapter(manager);
      new WorkflowInstaller<>(workflowFile, manager, null, this).installLocal(listener);
    } catch (RuntimeException e) {
      failures.append(workflowFile.getName()).append(": ").append(e.getMessage()).append(Platform.getLineSeparator());
      LOGGER.error("", e);
    }
  }

  /**
   * Single selection with the accept-all filter off limits the choice to `WORKFLOW_FILTER` files.
   * `startDir` is null on first use. Any result other than approve yields null.
   */
  private File selectFile() {
    File startDir = getStartDir();
    JFileChooser fc = new FileChooserFactory.JFileChooserBuilder()
        .setDirectory(startDir)
        .setReadOnly(true)
        .done();
    fc.setDialogTitle("Install a workflow from file");
    fc.setMultiSelectionEnabled(false);
    fc.setAcceptAllFileFilterUsed(false);
    fc.setFileFilter(ManageWorkflowsPanel.WORKFLOW_FILTER);
    fc.setApproveButtonText("Install");

    int res = fc.showOpenDialog(this);
    if (res == JFileChooser.APPROVE_OPTION) {
      return fc.getSelectedFile();
    }
    return null;
  }

  /**
   * Returns null when no directory has been saved yet.
   */
  private File getStartDir() {
    String path = (String) manager.getUserSettingsManager().getObject(KEY);
    if (path == null) {
      return null;
    }
    return new File(path);
  }

  private void savePath(File selectedFile) {
    String path = selectedFile.getParent();
    manager.getUserSettingsManager().putObject(KEY, path);
  }

  /**
   * Builds the bottom bar (Help, Close, Install from File, Update All Workflows) and the top tab
   * bar. The update button starts disabled until `needMigration` enables it.
   */
  protected void localInit() {
    setTopPanelEnabled(true);
    setBottomPanelEnabled(true);
    setSize(930, 600);
    JButton helpButton = new JButton("Help");
    helpButton.setToolTipText("Get help!");
    addLeftComponent(helpButton);
    HelpBroker broker = manager.getHelpBroker();
    broker.enableHelpOnButton(helpButton, HelpFetcher.fetchHelpReference("workflow_dialog"), broker.getHelpSet());
    HelpButtonUtils.enableHelpKeyShortcut(this.getRootPane(), helpButton);
    addRightButton("Close", CLOSE);
    JPanel leftPanel = new JPanel(new FlowLayout());
    workbenchInstallButton = new JButton("Install from File");
    workbenchInstallButton.addActionListener(this);
    workbenchInstallButton.setActionCommand(WORKBENCH_INSTALL);
    // Both action buttons go through the same write-permission and `workflow_file_install` policy
    // checks.
    checkActionPermissions(workbenchInstallButton, manager.getWorkflowManager().isLocallyWriteable(), "Install a workflow from a .cpw file");

    updateAllWorkflowsButton = new JButton("Update All Workflows");
    updateAllWorkflowsButton.addActionListener(this);
    updateAllWorkflowsButton.setActionCommand(UPDATE_WORKFLOWS);
    updateAllWorkflowsButton.setEnabled(false);
    checkActionPermissions(updateAllWorkflowsButton, manager.getWorkflowManager().isLocallyWriteable(), "Update all workflows that need updating");
    noUpdatesToolTip = updateAllWorkflowsButton.getToolTipText();

    leftPanel.add(workbenchInstallButton);
    leftPanel.add(updateAllWorkflowsButton);
    addLeftComponent(leftPanel);
    setDefaultCloseOperation(WorkflowManagerDialog.DISPOSE_ON_CLOSE);

    topPanel = getTopPanel();
    JPanel mainPanel = getMainPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setOpaque(false);

    // Without write access, a two-line error notice is placed below the tab content.
    if (!(manager.getWorkflowManager().isLocallyWriteable())) {
      JPanel errorPanel = new JPanel(new GridLayout(2, 1));
      errorPanel.setOpaque(false);
      errorPanel.setBorder(new EmptyBorder(0, 0, 10, 0));

      final JLabel errorMsg1 = new JLabel("You do not have sufficient privileges to manage workflows.", SwingConstants.CENTER);
      errorMsg1.setForeground(CLCStyles.COLOR_ERROR);
      errorMsg1.setOpaque(false);
      final JLabel errorMsg2 = new JLabel("Please run the workbench from an administrative user account or contact your systems administrator.", SwingConstants.CENTER);
      errorMsg2.setForeground(CLCStyles.COLOR_ERROR);
      errorMsg2.setOpaque(false);

      errorPanel.add(errorMsg1);
      errorPanel.add(errorMsg2);
      mainPanel.add(errorPanel, BorderLayout.SOUTH);
    }

    // Tabs appear in the top bar in `addPanel` call order, and the installed-workflows tab is
    // shown first.
    topButtons = CreateMap.of();
    panels = CreateMap.of();
    addPanel(CUSTOM_WORKFLOWS, "plugindialog/workflows_wfmanager_48_h_p.png", new CustomWorkflowsPanel(manager));
    addPanel(READY_TO_USE_WORKFLOWS, "plugindialog/twf_wfmanager_48.png", new ReadyToUseWorkflowsPanel(manager));
    selectPanel(CUSTOM_WORKFLOWS);
  }

  /**
   * The permission check runs first and the policy check second, so a denied policy's tooltip
   * replaces the privilege text. Either failure disables the button and sets `actionsDisabled`.
   */
  private void checkActionPermissions(final JButton actionButton, boolean permission, String tooltip) {
    if (permission) {
      actionButton.setToolTipText(tooltip);
    } else {
      actionButton.setToolTipText(PRIVILEGE_MSG);
      actionButton.setEnabled(false);
      actionsDisabled = true;
    }
    if (!Policy.getInstance().getPolicyEntryAllowed("workflow_file_install")) {
      actionButton.setToolTipText(Policy.getPolicyDeniedMessage());
      actionButton.setEnabled(false);
      actionsDisabled = true;
    }
  }

  /**
   * `currentPanel` and `prepare()` run on the caller's thread, while the visual swap is posted
   * with `invokeLater`. An unknown title yields a null panel, whose `prepare()` call throws and is
   * logged. The install button follows `canInstallWorkflows` unless actions are disabled.
   */
  public void selectPanel(String title) {
    final ManageWorkflowsPanel panel = panels.get(title);
    final TopBarButton button = topButtons.get(title);
    JPanel oldPanel = currentPanel;
    currentPanel = panel;
    try {
      panel.prepare();
      SwingUtilities.invokeLater(()->{
        if (selectedButton != null) {
          selectedButton.unselect();
        }
        selectedButton = button;
        selectedButton.select();
        JPanel mainPanel = getMainPanel();
        if (oldPanel != null) {
          mainPanel.remove(oldPanel);
        }
        if(!actionsDisabled) {
          workbenchInstallButton.setEnabled(panel.canInstallWorkflows());
        }
        mainPanel.add(panel, BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.repaint();
      });
    } catch (Exception e) {
      LOGGER.error("selectPanel(): ", e);
    }
  }

  /**
   * Registers the button and panel under the same title, which `selectPanel` relies on to find
   * both.
   */
  private void addPanel(String title, String icon, final ManageWorkflowsPanel panel) {
    TopBarButton b = new TopBarButton(title, icon, this);
    topPanel.add(b);
    topButtons.put(title, b);
    panels.put(title, panel);
  }

  protected String getTitleString() {
    return "Manage Workflows";
  }

  /**
   * Tab for installed workflows, which allows installs. Its `doRefresh` returns early during
   * migration, and otherwise posts a queue clear to the event thread before the base refresh.
   */
  private final class CustomWorkflowsPanel extends ManageWorkflowsPanel {
    private static final long serialVersionUID = 5651687637965352612L;

    private CustomWorkflowsPanel(final WorkbenchManager manager) {
      super(manager, CUSTOM_WORKFLOWS);
    }

    @Override
    protected void doRefresh() {
      if(blockRefresh) {
        return;
      }
      SwingUtilities.invokeLater(() -> clearPendingMigrations());
      super.doRefresh();
    }

    @Override
    protected boolean canInstallWorkflows() {
      return true;
    }

    @Override
    protected ManageWorkflowsList createList(final WorkbenchManager manager) {
      return new CustomWorkflowList(manager, this);
    }

    /**
     * Lists the custom workflows, supports drag-and-drop install through its transfer handler, and
     * creates active entries wired to the dialog and to the migration queue.
     */
    private final class CustomWorkflowList extends ManageWorkflowsList {
      private static final long serialVersionUID = -1130589759694319327L;

      private CustomWorkflowList(final WorkbenchManager manager, final WorkflowManagerSelectionListener selectionListener) {
        super(manager, selectionListener);
        setTransferHandler(createTransferHandler());
      }

      private TransferHandler createTransferHandler() {
        return new AbstractWorkflowTransferHandler(manager) {
          private static final long serialVersionUID = -8369082221762831054L;

          @Override
          protected void importFile(File file, final Target<String> errors, final TransferHandler.TransferSupport support) {
            try {
              ProcessListener listener = new LocalWorkflowInstallAdapter(CustomWorkflowList.this.manager);
              new WorkflowInstaller<>(file, CustomWorkflowList.this.manager, null, WorkflowManagerDialog.this).installLocal(listener);
            } catch (RuntimeException e) {
              errors.put(file.getName() + ": " + e.getMessage() + Platform.getLineSeparator());
              ClcLogger.Workflow.error("failed to install", file);
            }
          }

          @Override
          protected boolean accept(File object) {
            return WorkflowBaseTool.WORKFLOW_PLUGIN_FILTER.accept(object);
          }
        };
      }

      @Override
      protected Collection<InstallableWorkflow> getWorkflows(WorkflowManager workflowManager) {
        return workflowManager.getCustomWorkflows();
      }

      @Override
      protected ManageWorkflowsListEntry createEntry(InstallableWorkflow workflow) {
        return ManageWorkflowsListEntry.activeEntry(this, manager, workflow, WorkflowManagerDialog.this, new HandleNeedForMigration());
      }

      @Override
      protected String emptyInfoText() {
        return "Please click the \"Install from File\" button.";
      }

      @Override
      protected String emptyHeadLine() {
        return "No workflows installed";
      }
    }
  }

  /**
   * Tab for template workflows. Selecting it disables the install button, and its `doRefresh`
   * clears the queue directly rather than posting it.
   */
  private final class ReadyToUseWorkflowsPanel extends ManageWorkflowsPanel {

    private static final long serialVersionUID = 5652687637965352612L;

    private ReadyToUseWorkflowsPanel(final WorkbenchManager manager) {
      super(manager, READY_TO_USE_WORKFLOWS);
    }

    @Override
    protected boolean canInstallWorkflows() {
      return false;
    }

    @Override
    protected void doRefresh() {
      if(blockRefresh) {
        return;
      }
      clearPendingMigrations();
      super.doRefresh();
    }

    @Override
    protected ManageWorkflowsList createList(final WorkbenchManager manager) {
      return new ReadyToUseWorkflowList(manager, this);
    }

    private final class ReadyToUseWorkflowList extends ManageWorkflowsList {
      private static final long serialVersionUID = -1130549759694319327L;

      private ReadyToUseWorkflowList(final WorkbenchManager manager, final WorkflowManagerSelectionListener selectionListener) {
        super(manager, selectionListener);
      }

      @Override
      protected Collection<InstallableWorkflow> getWorkflows(WorkflowManager workflowManager) {
        return workflowManager.getPreInstalledWorkflows();
      }

      @Override
      protected ManageWorkflowsListEntry createEntry(InstallableWorkflow workflow) {
        // Template entries are inactive but still report needed migrations to the shared queue.
        return ManageWorkflowsListEntry.inactiveEntry(this, manager, workflow, new HandleNeedForMigration());
      }

      @Override
      protected String emptyInfoText() {
        return "";
      }

      @Override
      protected String emptyHeadLine() {
        return "No template workflows installed";
      }
    }
  }

  /**
   * Each report appends a pair without checking for duplicates, so a workflow reported twice is
   * queued twice. The button is then enabled and its tooltip updated with the new count on the
   * event thread, waiting for completion.
   */
  private final class HandleNeedForMigration implements WorkflowManagerNeedMigrationListener {
    @Override
    public void needMigration(Workflow workflow, WorkflowMigration migration) {
      if(actionsDisabled) {
        return;
      }
      WorkflowManagerDialog.this.pendingMigrations.add(Pair.of(workflow, migration));
      try {
        Edt.executeAndWait(()->{
          updateAllWorkflowsButton.setEnabled(true);
          updateAllWorkflowsButton.setToolTipText("Update " + StringTools.getCountString(pendingMigrations.size(), "workflow"));
        });
      } catch (InterruptedException e) {
      }
    }
  }
}
