// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.io.ExportPlugin;
import com.zalvevio.api.base.io.ImportPlugin;
import com.zalvevio.api.base.plugin.PluginManager;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.process.ProcessListener;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.session.LaunchObserver;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.editors.framework.EditorManager;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.framework.workspace.WorkspaceManager;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

/**
 * The workbench as the plug-in sees it: hands out the host's managers. Created once by the
 * launcher (new WorkbenchManager()), which becomes the shared instance.
 */
public class WorkbenchManager extends ApplicationContext {
    private static WorkbenchManager sharedInstance;

    private final ActionManager actionManager = new ActionManager(this);
    private final UserSettingsManager userSettingsManager = new UserSettingsManager();
    private final WorkspaceManager workspaceManager = new WorkspaceManager();
    private final RecentItemsManager recentItemsManager = new RecentItemsManager();
    private final LicenseManager licenseManager = new LicenseManager();
    private final ProcessManager processManager = new ProcessManager();
    private final UsageInformationCollector usageInformationCollector = new UsageInformationCollector();
    private final ImportPluginManager importPluginManager = new ImportPluginManager();
    private final ExceptionHandlerRegister exceptionHandlerRegister = new ExceptionHandlerRegister();
    private final List<LaunchObserver> launchObservers = new ArrayList<>();
    private final List<ExitListener> exitListeners = new ArrayList<>();
    private WorkflowManager workflowManager;
    private EditorManager editorManager;
    private PluginManager pluginManager;
    private ExportPluginManager exportPluginManager;
    private HelpBroker helpBroker;
    private MainFrame mainFrame;
    private boolean launched;

    public WorkbenchManager() {
        sharedInstance = this;
    }

    public static WorkbenchManager getSharedInstance() {
        return sharedInstance;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    public UserSettingsManager getUserSettingsManager() {
        return userSettingsManager;
    }

    public WorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    public RecentItemsManager getRecentItemsManager() {
        return recentItemsManager;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public ProcessManager getProcessManager() {
        return processManager;
    }

    public UsageInformationCollector getUsageInformationCollector() {
        return usageInformationCollector;
    }

    /**
     * The workflow manager: the one set, else the one the plug-in's WorkflowManagerFacade provides
     * (null when the plug-in provides none).
     */
    public synchronized WorkflowManager getWorkflowManager() {
        if (workflowManager == null) {
            try {
                workflowManager = com.zalvevio.api.clc.workflow.WorkflowManagerFacade.getInstance().getWorkflowManager(this);
            } catch (IllegalStateException e) {
                return null;
            }
        }
        return workflowManager;
    }

    public void setWorkflowManager(WorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    public synchronized EditorManager getEditorManager() {
        if (editorManager == null) {
            editorManager = new EditorManager();
        }
        return editorManager;
    }

    public void setEditorManager(EditorManager editorManager) {
        this.editorManager = editorManager;
    }

    public synchronized PluginManager getPluginManager() {
        if (pluginManager == null) {
            pluginManager = new PluginManager();
        }
        return pluginManager;
    }

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public ExportPluginManager getExportPluginManager() {
        if (exportPluginManager == null) {
            exportPluginManager = new ExportPluginManager();
        }
        return exportPluginManager;
    }

    /** Runs object modifications (e.g. realignments); the stand-in runs them on the calling thread. */
    public static java.util.concurrent.Executor getObjectModificationExecutor() {
        return Runnable::run;
    }

    public ExceptionHandlerRegister getExceptionHandlerRegister() {
        return exceptionHandlerRegister;
    }

    public ImportPluginManager getImportPluginManager() {
        return importPluginManager;
    }

    public synchronized HelpBroker getHelpBroker() {
        if (helpBroker == null) {
            helpBroker = new DefaultHelpBroker();
        }
        return helpBroker;
    }

    /** The main window; null when there is no display. */
    public synchronized MainFrame getMainFrame() {
        if (mainFrame == null && !GraphicsEnvironment.isHeadless()) {
            mainFrame = new MainFrame();
        }
        return mainFrame;
    }

    public MainFrame getCurrentMainFrame() {
        return getMainFrame();
    }

    /** Observers run once launching is done (at once if it already is). */
    public void addLaunchObserver(LaunchObserver observer) {
        if (launched) {
            observer.launchingIsDone();
        } else {
            launchObservers.add(observer);
        }
    }

    /** Called by the launcher when all plug-ins are initialised. */
    public void launchingIsDone() {
        launched = true;
        for (LaunchObserver observer : new ArrayList<>(launchObservers)) {
            observer.launchingIsDone();
        }
        launchObservers.clear();
    }

    public void addExitListener(ExitListener listener) {
        exitListeners.add(listener);
    }

    /** Exits unless a listener vetoes; returns whether it exited. */
    public boolean exitWorkbench(boolean askUser) {
        for (ExitListener l : new ArrayList<>(exitListeners)) {
            try {
                l.prepareExit();
            } catch (ExitVetoException e) {
                return false;
            }
        }
        for (ExitListener l : new ArrayList<>(exitListeners)) {
            l.exit();
        }
        if (mainFrame != null) {
            mainFrame.dispose();
        }
        return true;
    }

    /** Licence state of the workbench; the stand-in grants no licence, so it always runs limited. */
    public static class LicenseManager {
        public boolean isLimited() {
            return true;
        }
    }

    /** Lists the background processes (each runs on its own thread once started) and tells listeners. */
    public static class ProcessManager {
        private final List<ClcProcess> processes = new ArrayList<>();
        private final List<ProcessListener> listeners = new ArrayList<>();

        // Registers the process; its owner starts it (ClcProcess.start()).
        public synchronized void addProcess(ClcProcess process) {
            processes.add(process);
        }

        public synchronized List<ClcProcess> getProcesses() {
            return new ArrayList<>(processes);
        }

        public synchronized void addProcessListener(ProcessListener listener) {
            listeners.add(listener);
        }

        public synchronized List<ProcessListener> getProcessListeners() {
            return new ArrayList<>(listeners);
        }
    }

    /** Export plug-ins by class key. */
    public static class ExportPluginManager {
        private final java.util.Map<String, ExportPlugin> plugins = new java.util.LinkedHashMap<>();

        public void register(String classKey, ExportPlugin plugin) {
            plugins.put(classKey, plugin);
        }

        public ExportPlugin getExportPlugin(String classKey) {
            return plugins.get(classKey);
        }

        /** The stand-in does not judge formats: every registered exporter is offered. */
        public List<ExportPlugin> getSuitablePlugins(Class<?>[] types) {
            return new ArrayList<>(plugins.values());
        }

        public List<ExportPlugin> getSuitablePlugins(ClcObject[] objects) {
            return new ArrayList<>(plugins.values());
        }
    }

    /** Import plug-ins by format key (e.g. "fasta"); the workbench's own FASTA reader is built in. */
    public static class ImportPluginManager {
        private final java.util.Map<String, ImportPlugin> plugins = new java.util.LinkedHashMap<>();

        public ImportPluginManager() {
            plugins.put("fasta", new FastaImportPlugin());
        }

        /** '>name description' lines start records; nucleotide letters only give DNA, anything else protein. */
        static class FastaImportPlugin extends ImportPlugin {
            private static final com.zalvevio.api.base.io.ClcFileFilter FORMAT = new com.zalvevio.api.base.io.ClcFileFilter(
                    new String[] {"fasta", "fa", "fas", "fna", "faa", "fsa"}, "FASTA (.fasta/.fa/.fas/.fna/.faa/.fsa)");

            @Override
            public com.zalvevio.api.base.io.ClcFileFilter getImportFormat() {
                return FORMAT;
            }

            @Override
            public String getClassKey() {
                return "fasta";
            }

            @Override
            public ClcObject[] doImport(java.io.InputStream in, String name, com.zalvevio.api.base.process.Activity activity)
                    throws java.io.IOException {
                List<ClcObject> result = new ArrayList<>();
                String header = null;
                StringBuilder residues = new StringBuilder();
                String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                for (String line : (text + "\n>").split("\r?\n")) {
                    if (line.startsWith(">")) {
                        if (header != null) {
                            String r = residues.toString();
                            String[] parts = header.split("\\s+", 2);
                            com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence seq =
                                    com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence.create(parts[0], r,
                                            r.toUpperCase().matches("[ACGTUNRYKMSWBDHV\\-]*")
                                                    ? com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools.DNATYPE
                                                    : com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools.PROTEINTYPE);
                            seq.setDescription(parts.length > 1 ? parts[1] : "");
                            result.add(seq);
                        }
                        header = line.substring(1).trim();
                        residues.setLength(0);
                    } else {
                        residues.append(line.trim());
                    }
                }
                return result.toArray(new ClcObject[0]);
            }
        }

        public void register(String key, ImportPlugin plugin) {
            plugins.put(key, plugin);
        }

        public ImportPlugin getImportPlugin(WorkbenchManager manager, String key) {
            return plugins.get(key);
        }
    }

    /** Usage statistics: the stand-in collects nothing. */
    public static class UsageInformationCollector {
        public void algoScheduled(Object algo, boolean fromAction, String executionEnvironment) {
        }

        public void openCopyOfWorkflowInvoked(Object workflow) {
        }

        public void workflowScheduled(Object workflow, List<?> algos, boolean batchMode, String executionEnvironment) {
        }
    }

    /** Handlers of exception types; every type gets the plain GUI handler. */
    public static class ExceptionHandlerRegister {
        private final com.zalvevio.api.free.gui.dialog.GuiExceptionHandler handler =
                new com.zalvevio.api.free.gui.dialog.GuiExceptionHandler();

        public com.zalvevio.api.free.gui.dialog.GuiExceptionHandler getHandler(Class<?> exceptionType) {
            return handler;
        }
    }
}
