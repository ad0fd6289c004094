/*
 * Keeps the workbench's registry of installed workflows and snippets and handles installing,
 * saving, renaming, validating and uninstalling them. Installation unpacks a workflow archive into
 * a temporary folder unless it is already unpacked, reads the id from workflow.properties, rejects
 * duplicates, validates, imports bundled data, copies the files to their final folder and
 * registers a workbench action on the event thread. `workflow2Location` maps each workflow to its
 * location and base folder, and saving, renaming and property changes find their files only
 * through it. At startup, `initAtStart` scans every registered location and then the snippet
 * folder. Each state change is reported to the registered `WorkflowChangeListener`s.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.framework.PolicyDenialException;
import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.framework.installables.Downloadable;
import com.zalvevio.api.base.framework.installables.InstallableDescriptor;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.math.misc.Targets;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.misc.TaskMonitor;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.clc.location.LocationManagerFactory;
import com.zalvevio.api.clc.migration.MigrationRegistry;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.workbench.PluginWorkflowInstallerEx;
import com.zalvevio.api.clc.workflow.WorkflowParameterValidation;
import com.zalvevio.api.clc.workflow.WorkflowParameterValidationFacade;
import com.zalvevio.api.clc.workflow.util.ReferencedParameterBending;
import com.zalvevio.api.clc.workflow.util.WorkbenchReferenceParameterHandlers;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBundledDataImporter;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.free.workbench.WorkflowChangeListener;
import com.zalvevio.api.free.workbench.WorkflowInformation;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.api.free.workbench.WorkflowLocation;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.free.workbench.WorkflowManagerValidationObject;
import com.zalvevio.api.free.workbench.WorkflowManagerValidationType;
import com.zalvevio.baseimplementation.plugin.BasePluginManager;
import com.zalvevio.baseimplementation.plugin.DownloadableTool;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import org.slf4j.Logger;

/**
 * Implements both the workbench `WorkflowManager` contract and the plugin installer hook, so
 * plugin installation and user installation share the same `doInstallWorkflow` path.
 */
public class WorkbenchWorkflowManager implements WorkflowManager, PluginWorkflowInstallerEx {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, "WorkbenchWorkflowManager");

    private static final String INSTALLATION_FAILED = "Installation failed";
    private static final String INSTALLATION_ABORTED = "Installation aborted";
    private static final String INSTALLATION_SUCCESSFUL = "Installation successful";
    private static final String SUCCESSFULLY_INSTALLED_WORKFLOW = "Successfully installed workflow";
    /**
     * The positional arguments let one text serve both kinds: `%1$s` is the name and `%2$s` is the
     * kind, used twice. For example, name "Align" with kind "snippet" gives "The snippet 'Align'
     * is already installed. To install it again, please uninstall the existing snippet first."
     */
    private static final String WORKFLOW_DUPLICATE =
            "The %2$s '%1$s' is already installed. To install it again, please uninstall the existing %2$s first.";
    /**
     * Ends with a separator so that `installFromUrl` can append a file name directly, giving
     * `<product home>/plugins/tmp/<millis>.cpw`.
     */
    private static final String DOWNLOAD_LOCAL_PATH =
            ProgramInfo.getProductHomeDir()
                    + File.separatorChar
                    + "plugins"
                    + File.separatorChar
                    + "tmp"
                    + File.separatorChar;
    /**
     * Filled with the element name in `checkWorkflow` when no action is registered for that
     * element's class key.
     */
    private static final String ACTION_IS_MISSING = "Tool '%s' is missing";
    private static final String DISTRIBUTION_CORRUPTED = "Distribution file is corrupted, no workflow file is present.";
    private static final String WORKFLOW_REPOSITORY = "";
    /**
     * The notification loops iterate over a snapshot, so a listener may add or remove listeners
     * during a callback without breaking the loop.
     */
    private final Collection<WorkflowChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final WorkbenchManager manager;
    private final WorkflowSerializer workflowSerializer;
    private final Path workflowDir;
    /**
     * Not final because the constructor falls back to `workflowDir` when the snippet folder cannot
     * be created; `workflowDirectoryFilter` reads the current value each time it runs.
     */
    private Path snappetDir;
    /**
     * In-memory set of installed snippets. `installSnippet` detects duplicates by a unique-id
     * filter rather than by set membership.
     */
    private final Set<Workflow> snippets = CreateSet.of();
    /**
     * Together with `writable`, this caches the probe done by `isLocallyWriteable`; once set, the
     * folder is never probed again for the life of this manager.
     */
    private boolean writableChecked;
    private boolean writable;
    /**
     * The central registry. Its key set is what `getWorkflows` and `getWorkflow` search, and a
     * workflow missing from it cannot be serialized, renamed or have properties stored.
     */
    private final Map<InstallableWorkflow, WorkflowInstallationLocationInfoHolder> workflow2Location =
            CreateMap.of();
    /**
     * Root folders scanned by `initAtStart`; a location must be registered before that call to be
     * loaded.
     */
    private final Set<WorkflowLocation> workflowLocations = CreateSet.of();
    /**
     * The injected facade creates and registers workflow actions. Uninstalling and snippet
     * registration instead go through `WorkflowActionFacade.getInstance()`.
     */
    private final WorkflowActionFacade actionFacade;

    static {
        // Runs once, when the class is loaded, before any instance exists. It registers four
        // migration steps under one key, in ascending API order from 11 to 15.
        MigrationRegistry.registerMigration("workflow-api-migration", new WorkflowApiMigration11To12());
        MigrationRegistry.registerMigration("workflow-api-migration", new WorkflowApiMigration12To13());
        MigrationRegistry.registerMigration("workflow-api-migration", new WorkflowApiMigration13To14());
        MigrationRegistry.registerMigration("workflow-api-migration", new WorkflowApiMigration14To15());
    }


    /**
     * Delegates with a new serializer, the custom workflow folder and the shared action facade. It
     * then registers the writable custom location and the root folder of every installed and
     * dynamic plugin, so that `initAtStart` scans all of them.
     */
    WorkbenchWorkflowManager(WorkbenchManager manager) {
        this(manager, new WorkflowSerializer(), customWorkflowLocation().getPath(),
                WorkflowActionFacade.getInstance());
        registerLocation(customWorkflowLocation());
        registerPluginWorkflowLocations(manager.getPluginManager().getInstalledPlugins());
        registerPluginWorkflowLocations(manager.getPluginManager().getDynamicPlugins());
    }

    /**
     * Each plugin root becomes a non-writable location. `initInstalledWorkflows` later treats each
     * of its subfolders as a possible workflow folder.
     */
    private void registerPluginWorkflowLocations(List<InstallableDescriptor> plugins) {
        for (InstallableDescriptor descriptor : plugins) {
            registerLocation(new WorkflowLocation(Paths.get(descriptor.getRootDir()), false));
        }
    }

    /**
     * Takes all collaborators explicitly; the package-private constructor builds them from
     * defaults. The snippet folder is fixed as `<customWorkflowsPath>/snippet` unless creating it
     * fails.
     */
    public WorkbenchWorkflowManager(WorkbenchManager manager, WorkflowSerializer workflowSerializer,
            Path customWorkflowsPath, WorkflowActionFacade actionFacade) {
        this.manager = manager;
        workflowDir = customWorkflowsPath;
        this.actionFacade = actionFacade;
        snappetDir = workflowDir.resolve("snippet");
        // createDirectories also creates workflowDir if it is missing. If this fails, snippets are
        // stored directly in workflowDir.
        if (!Files.exists(snappetDir)) {
            try {
                Files.createDirectories(snappetDir);
            } catch (IOException exception) {
                // The failure is only logged. Construction continues, and snippets share the
                // workflow folder from then on.
                LOGGER.error("", exception);
                snappetDir = workflowDir;
            }
        }
        this.workflowSerializer = workflowSerializer;
    }

    /**
     * Locations added after `initAtStart` has run are not scanned.
     */
    public void registerLocation(WorkflowLocation location) {
        workflowLocations.add(location);
    }

    @Override
    public WorkflowLocation getLocation(Workflow workflow) {
        // Returns null for a workflow that was never registered, or that was removed again after a
        // plugin install without actions.
        WorkflowInstallationLocationInfoHolder holder = workflow2Location.get(workflow);
        return holder == null ? null : holder.location;
    }

    /**
     * For an unregistered workflow this returns empty properties rather than failing, so
     * `changeProperty` then builds a file holding only the one key it sets.
     */
    private Properties getWorkflowProperties(Workflow workflow) {
        WorkflowInstallationLocationInfoHolder holder = workflow2Location.get(workflow);
        if (holder == null) {
            return new Properties();
        }
        Path workflowPropertiesFile = getWorkflowPropertiesFile(holder.baseDir);
        return WorkflowBaseTool.readWorkflowProperties(workflowPropertiesFile.toFile());
    }

    @Override
    public boolean isLocallyWriteable() {
        // The first answer is kept, whether it was true or false.
        if (writableChecked) {
            return writable;
        }
        // A workflow folder that is missing and cannot be created is recorded as not writable for
        // good.
        if (!Files.exists(workflowDir)) {
            try {
                Files.createDirectories(workflowDir);
            } catch (IOException exception) {
                setNotWriteableChecked();
                return writable;
            }
        }
        // Probe writability by creating and reading back a temporary file
        Path testPath = null;
        try {
            // The probe file is named by the current time in milliseconds inside the workflow
            // folder itself, so the test checks the folder that workflows are actually written to.
            testPath = Files.createFile(workflowDir.resolve(String.valueOf(System.currentTimeMillis())));
            // Opening and closing a stream on the new file shows that it can also be read back
            // before the folder counts as writable.
            try (InputStream ins = Files.newInputStream(testPath)) {
                ins.hashCode();
            }
            writable = true;
            writableChecked = true;
        } catch (IOException exception) {
            setNotWriteableChecked();
        }
        // The probe file is removed in both outcomes. A failed delete is only logged and does not
        // change the answer.
        if (testPath != null) {
            try {
                Files.deleteIfExists(testPath);
            } catch (IOException exception) {
                LOGGER.error("", exception);
            }
        }
        return writable;
    }

    private void setNotWriteableChecked() {
        writable = false;
        writableChecked = true;
    }

    /**
     * The API version is written to workflow.properties only after the workflow file itself was
     * written. The returned value reflects only the workflow file; a failure to store the property
     * is not reported.
     */
    public boolean save(Workflow workflow) {
        boolean success = serialiseWorkflow(workflow);
        if (success) {
            changeProperty(workflow, "workflow_api_version", String.valueOf(workflow.getWorkflowApiVersion()));
        }
        return success;
    }

    /**
     * Forwards the event to every listener; nothing is stored here.
     */
    public void serverWorkflowRegistered(Workflow workflow) {
        for (WorkflowChangeListener each : listeners) {
            each.serverWorkflowRegistered(workflow);
        }
    }

    /**
     * The migration object must be a `WorkflowMigration`, otherwise the cast throws. Migrations
     * change the in-memory workflow first, and listeners hear of it only if the migrated workflow
     * could then be saved.
     */
    @Override
    public boolean migrateWorkflow(Object migration, Workflow workflow) {
        ((WorkflowMigration) migration).applyMigrations();
        if (save(workflow)) {
            for (WorkflowChangeListener each : listeners) {
                each.workflowMigrated(workflow);
            }
            return true;
        }
        LOGGER.error("Failed to save workflow " + workflow.getName() + " after migration");
        return false;
    }

    /**
     * Unlike `migrateWorkflow`, this does not check whether writing succeeded before listeners are
     * told.
     */
    public void migrateSnippet(Object migration, Workflow snippet, Path nodePath) {
        ((WorkflowMigration) migration).applyMigrations();
        saveSnippet(snippet, nodePath);
    }

    /**
     * Writes to the given path rather than to the snippet folder. Every listener receives
     * `snippetMigrated` whatever the serializer returned.
     */
    public void saveSnippet(Workflow snippet, Path nodePath) {
        File file = nodePath.toFile();
        workflowSerializer.serialize(snippet, file);
        for (WorkflowChangeListener each : listeners) {
            each.snippetMigrated(snippet);
        }
    }

    /**
     * The result of `save` is ignored, so listeners are told the workflow was configured even if
     * it could not be written.
     */
    @Override
    public void configured(Workflow workflow) {
        save(workflow);
        for (WorkflowChangeListener each : listeners) {
            each.workflowConfigured(workflow);
        }
    }

    @Override
    public WorkflowInformation getWorkflowInformation(Workflow workflow) {
        return new WorkflowInformation(getWorkflowProperties(workflow), workflow);
    }

    /**
     * An icon file found in the install folder wins. Otherwise the icon path from
     * workflow.properties is used; that lookup goes through `workflow2Location`, so the workflow
     * must already be registered, which `finalizeForUseInWorkbench` ensures by adding it first.
     */
    private void setIcon(BaseInstalledWorkflow workflow, Path installDir) {
        File iconFile = FileUtil.getFile(installDir.toFile(), WorkflowBaseTool.WORKFLOW_ICON_FILE_FILTER);
        if (iconFile == null) {
            String iconPath = getWorkflowInformation(workflow).getIconPath();
            workflow.setWorkflowIcon(new DefaultClcIcon(iconPath));
        } else {
            workflow.setWorkflowIcon(new ImageIcon(iconFile.getAbsolutePath()));
        }
    }

    /**
     * Uses plugin validation and the plugin location without adding actions. `installNewWorkflow`
     * therefore unregisters the workflow again after updating it, and the caller only gets the
     * workflow object back.
     */
    public WorkflowInstallation installPluginWorkflow(File cpwFile, Activity activity,
            PersistenceContainer bundledDataInsertionPoint, File pluginDir) {
        return doInstallWorkflow(cpwFile, activity, bundledDataInsertionPoint,
                WorkflowValidationInfoHolder.pluginWorkflow(), pluginWorkflowLocation(), pluginDir, false);
    }

    /**
     * Installs into the writable custom location, validated as a non-plugin workflow, so an
     * already installed id comes back as a duplicate instead of being replaced.
     */
    @Override
    public WorkflowInstallation installWorkflow(File cpwFile, Activity activity, PersistenceContainer bundledDataInsertionPoint) {
        return doInstallWorkflow(cpwFile, activity, bundledDataInsertionPoint,
                WorkflowValidationInfoHolder.nonPluginWorkflow(), customWorkflowLocation(), null, false);
    }

    /**
     * Like `installPluginWorkflow`, but keeps the workflow registered and adds its action. An
     * existing workflow with the same id is removed first.
     */
    public WorkflowInstallation installPluginWorkflowAndAddActions(File cpwFile, Activity activity,
            PersistenceContainer bundledDataInsertionPoint, File pluginDir) {
        return doInstallWorkflow(cpwFile, activity, bundledDataInsertionPoint,
                WorkflowValidationInfoHolder.pluginWorkflow(), pluginWorkflowLocation(), pluginDir, true);
    }

    /**
     * Builds a new location object from the current workflow path on each call; it is the only
     * location created writable in this class.
     */
    public static WorkflowLocation customWorkflowLocation() {
        return new WorkflowLocation(
                Paths.get(LocationManagerFactory.getInstance().getWorkflowLocation()), true);
    }

    /**
     * Plugin locations are not writable, so workflows installed there are never saved back by
     * `processDataAndParameters`.
     */
    public static WorkflowLocation pluginWorkflowLocation() {
        return new WorkflowLocation(Paths.get(BasePluginManager.getPluginInstallLocation()), false);
    }

    public static WorkflowLocation dynamicPluginWorkflowLocation() {
        return new WorkflowLocation(Paths.get(BasePluginManager.getDynamicPluginInstallLocation()), false);
    }

    /**
     * When `cpwFile` equals `finalTargetDir`, the input is taken as an already unpacked folder and
     * used in place; otherwise the archive is unpacked into a fresh temporary folder. The id read
     * from workflow.properties then decides between installing and reporting a duplicate. Progress
     * moves from 0.1 through 0.5 to 1.0.
     */
    WorkflowInstallation doInstallWorkflow(File cpwFile, Activity activity,
            PersistenceContainer bundledDataInsertionPoint, WorkflowValidationInfoHolder validationInfoHolder,
            WorkflowLocation location, File finalTargetDir, boolean forceAddToActions) {
        File tmpDir = null;
        try {
            activity.setProgress(0.1);
            File extractedWorkflowDir;
            // In-place install: nothing is unpacked, and `tmpDir` stays null, so the `finally`
            // block never deletes the plugin folder.
            if (cpwFile.equals(finalTargetDir)) {
                extractedWorkflowDir = finalTargetDir;
            } else {
                tmpDir = FileUtil.getTempDir();
                extractedWorkflowDir = extractWorkflow(tmpDir, cpwFile, activity);
            }
            // Null means the extraction folder could not be made or unpacking was interrupted.
            if (extractedWorkflowDir == null) {
                return WorkflowInstallation.failed(INSTALLATION_ABORTED);
            }
            activity.setProgress(0.5);
            Properties readProperties = WorkflowBaseTool.readWorkflowProperties(
                    getWorkflowPropertiesFile(extractedWorkflowDir.toPath()).toFile());
            String id = readProperties.getProperty("id");
            Workflow workflow = getWorkflow(id);
            // A new id always installs. A plugin workflow installs even if its id is present,
            // while a known id for a non-plugin install falls through to the duplicate result.
            if (workflow == null || validationInfoHolder.isPluginWorkflow()) {
                // Only with forced actions is an existing copy removed first; a plain plugin
                // install leaves the existing registration alone.
                if (workflow != null && forceAddToActions) {
                    ClcLogger.Workflow.info("Un-installing workflow with id " + id);
                    activity.setCurrentActivity("Un-installing existing workflow");
                    WorkflowInstallationLocationInfoHolder existing = workflow2Location.get(workflow);
                    // Normalized absolute paths are compared. If the registered folder is the very
                    // folder being installed from, for example `/p/wf` against `/p/./wf`, only the
                    // registration and action are dropped, because `uninstallWorkflow` would
                    // delete the files about to be installed.
                    if (existing != null && existing.baseDir.toAbsolutePath().normalize()
                            .equals(extractedWorkflowDir.toPath().toAbsolutePath().normalize())) {
                        WorkflowActionFacade.getInstance().removeWorkbenchInstalledWorkflow(manager, workflow);
                        removeWorkflow(workflow);
                    } else {
                        uninstallWorkflow(workflow);
                    }
                }
                ClcLogger.Workflow.info("Installing workflow with " + id);
                activity.setCurrentActivity("Install workflow");
                WorkflowInstallation installNewWorkflow = installNewWorkflow(extractedWorkflowDir,
                        activity.getChildActivity(0.5), bundledDataInsertionPoint, validationInfoHolder,
                        location, finalTargetDir, forceAddToActions);
                return installNewWorkflow;
            }
            ListTarget<String> messages = createValidation(String.format(WORKFLOW_DUPLICATE, workflow.getName(), "workflow"));
            // Compares the installed version with the archive's "version" property parsed as a
            // double; for example, installed 1.2 against "1.2" gives true, and against "1.3" gives
            // false.
            boolean sameVersion =
                    workflow.getVersion() == Double.valueOf(readProperties.getProperty("version"));
            return WorkflowInstallation.duplicate(messages.getList(), sameVersion, workflow);
        } catch (IOException exception) {
            // Wrapped so that the caller can handle it as a runtime failure, as `installFromUrl`
            // does.
            throw new RuntimeException(exception);
        } catch (InterruptedException exception) {
            // Cancellation during extraction or installation is reported as an aborted install
            // rather than an error.
            return WorkflowInstallation.failed(INSTALLATION_ABORTED);
        } finally {
            // The temporary folder is removed on every outcome, including a duplicate result and a
            // failure.
            if (tmpDir != null) {
                FileUtil.deleteDirectory(tmpDir);
            }
            activity.setProgress(1.0);
        }
    }

    /**
     * Every workflow folder keeps its metadata in this fixed file name at its root.
     */
    private static Path getWorkflowPropertiesFile(Path baseDir) {
        return baseDir.resolve("workflow.properties");
    }

    /**
     * Unpacks into a subfolder of `tmpDir` named after the archive. If `mkdir` fails, for example
     * because the folder already exists, null is returned and the install is reported as aborted.
     */
    private static File extractWorkflow(File tmpDir, File cpwFile, Activity activity) throws IOException {
        String name = cpwFile.getName();
        File tempDir = new File(tmpDir, name);
        if (!tempDir.mkdir()) {
            return null;
        }
        try {
            FileUtil.unzip(cpwFile, tempDir, false, activity);
            // Lets a cancellation that arrives right after unpacking turn into a null result too.
            activity.checkStop();
            return tempDir;
        } catch (InterruptedException exception) {
            return null;
        }
    }

    /**
     * Wraps a single message in the list target that `WorkflowInstallation.duplicate` takes as its
     * message list.
     */
    private static ListTarget<String> createValidation(String value) {
        return Targets.listTarget(CreateList.of(value));
    }

    /**
     * `tmpDir` is the unpacked folder, which is the final folder itself for an in-place install.
     * Validation, bundled-data import, copying and registration happen in that order, and any
     * failure before copying leaves no installed files behind.
     */
    private WorkflowInstallation installNewWorkflow(File tmpDir, Activity activity,
            PersistenceContainer bundledDataInsertPoint, WorkflowValidationInfoHolder validationInfoHolder,
            WorkflowLocation location, File finalTargetDir, boolean forceAddToActions)
            throws InterruptedException {
        File workflowFile = FileUtil.getFile(tmpDir, WorkflowBaseTool.WORKFLOW_FILE_FILTER);
        // An archive without a workflow file is rejected before anything is parsed.
        if (workflowFile == null) {
            return WorkflowInstallation.failed(DISTRIBUTION_CORRUPTED);
        }
        activity.setProgress(0.1);
        // The bean is read through the shared cache keyed by the workflow file.
        WorkflowBean workflowBean = WorkbenchWorkflowCache.INSTANCE.get(workflowFile);
        BaseInstalledWorkflow workflow =
                (BaseInstalledWorkflow) WorkflowBaseTool.getInstalledWorkflowFromBean(workflowBean);
        File targetDir;
        // In-place install: the files are already where they belong.
        if (tmpDir.equals(finalTargetDir)) {
            targetDir = finalTargetDir;
        } else {
            // A writable location gets `<location path>/<simple id>`; otherwise the simple id is
            // resolved under `finalTargetDir`. For simple id S and location `/w`, the folder is
            // `/w/S`.
            targetDir = location.isWritable() ? getWorkflowBaseDir(workflow, location).toFile()
                    : finalTargetDir.toPath()
                            .resolve(
                                    WorkflowIdClassification.getSimpleIdFromPluginId(workflow.getUniqueId()))
                            .toFile();
        }
        // Validation runs before any data import or copying, so a rejected workflow changes
        // nothing on disk.
        Collection<WorkflowManagerValidationObject> validate =
                validateNewlyInstalledWorkflow(activity, workflow, validationInfoHolder);
        activity.setProgress(0.6);
        // Throws if the user cancelled, which `doInstallWorkflow` turns into an aborted install.
        activity.checkStop();
        if (validate.isEmpty()) {
            // Bundled data goes into a new container named after the workflow, placed before the
            // given insertion point; for name "Align" and version 2.0 the name is "Align_v2.0". If
            // creating it fails, the original insertion point is kept.
            if (bundledDataInsertPoint != null) {
                String wfFolderName =
                        FileUtil.removeIllegalCharacters(workflow.getName()) + "_v" + workflow.getVersion();
                try {
                    bundledDataInsertPoint =
                            bundledDataInsertPoint.createContainerBefore(wfFolderName, null, bundledDataInsertPoint);
                } catch (PersistenceException ignore) {
                }
            }
            // The importer is kept because `processDataAndParameters` uses it later to point
            // parameters at the imported data.
            WorkflowBundledDataImporter bundledDataImporter = new WorkflowBundledDataImporter();
            ExplainedBoolean importBundledData =
                    bundledDataImporter.importBundledData(tmpDir, activity, bundledDataInsertPoint);
            // A failed import ends the install before the files are copied or the workflow is
            // registered.
            if (!importBundledData.getValue()) {
                return WorkflowInstallation.failed(importBundledData.getReason());
            }
            // A reference comparison: only the in-place case reuses the same `File` object, so
            // every other install copies the files.
            if (targetDir != finalTargetDir && !moveWorkflowToFinalLocation(tmpDir, activity, targetDir)) {
                return WorkflowInstallation.failed("Could not install workflow to " + location);
            }
            // Registration comes before `processDataAndParameters` because saving finds the
            // workflow file through this map.
            workflow2Location.put(workflow,
                    new WorkflowInstallationLocationInfoHolder(location, targetDir.toPath()));
            processDataAndParameters(workflow, bundledDataImporter, location);
            // A plugin workflow installed without actions is unregistered again; its files were
            // still updated, but it gets no action and listeners are not told.
            if (!forceAddToActions && validationInfoHolder.isPluginWorkflow()) {
                workflow2Location.remove(workflow);
            } else {
                // Registers the workflow again with the same folder, then sets its icon and
                // creates its action before listeners hear of it.
                finalizeForUseInWorkbench(workflow, location, targetDir.toPath());
                informListenersAboutInstallation(workflow);
            }
            activity.setCurrentActivity("Done");
            return WorkflowInstallation.success(workflow);
        }
        activity.setCurrentActivity("Workflow failed validation");
        // Only the validation message texts are kept in the failed result.
        return WorkflowInstallation.failed(IterableTools.getMappedList(validate, TO_VALIDATIONS));
    }

    /**
     * The non-short-circuit `|=` ensures referenced data is updated even when bundled data already
     * changed something. The result is written back only for writable locations.
     */
    private void processDataAndParameters(InstallableWorkflow workflow,
            WorkflowBundledDataImporter bundledDataImporter, WorkflowLocation location) {
        boolean hasChanged = bundledDataImporter.setBundledData(workflow, parameterBender());
        hasChanged |= setReferencedData(workflow);
        if (hasChanged && location.isWritable()) {
            save(workflow);
        }
    }

    /**
     * Updates reference-data parameters of the workflow in `REFERENCE` mode. The updater reports a
     * change only when the inherited `currentParameter` is set and its values pass
     * `satisfyAllNonEmpty` with the test that no URL contains "CLC_References"; with no current
     * parameter, it reports none.
     */
    private static boolean setReferencedData(InstallableWorkflow workflow) {
        ReferencedParameterBending.WorkflowReferenceUpdater<Parameter<ClcUrlBean>> parameterUpdater =
                new ReferencedParameterBending.WorkflowReferenceUpdater<Parameter<ClcUrlBean>>() {
                    public boolean updateReference(WorkflowReferenceObject workflowReferenceObject) {
                        if (currentParameter != null) {
                            return WorkflowBaseTool.satisfyAllNonEmpty(currentParameter.getValues(), urlBean -> !urlBean.getUrl().contains("CLC_References"));
                        }
                        return false;
                    }
                };
        return parameterBender().updateReferencedDataForWorkflow(
                workflow, parameterUpdater, WorkflowReferenceDataMode.REFERENCE);
    }

    /**
     * A new bender with a fresh handler is built for each use, so no state is shared between
     * calls.
     */
    private static ReferencedParameterBending<Parameter<ClcUrlBean>, ClcUrlBean> parameterBender() {
        return new ReferencedParameterBending<>(WorkbenchReferenceParameterHandlers.newHandler());
    }

    /**
     * Sets progress to 0.4 and the activity text, then delegates to `checkWorkflow` with the
     * caller's validation settings.
     */
    private Collection<WorkflowManagerValidationObject> validateNewlyInstalledWorkflow(Activity activity,
            InstallableWorkflow workflow, WorkflowValidationInfoHolder validationInfoHolder) {
        activity.setProgress(0.4);
        activity.setCurrentActivity("Validate workflow");
        return checkWorkflow(workflow, validationInfoHolder);
    }

    private void informListenersAboutInstallation(InstallableWorkflow workflow) {
        for (WorkflowChangeListener each : listeners) {
            each.workflowInstalled(workflow);
        }
    }

    /**
     * The registry entry must exist before `setIcon` reads workflow.properties. `executeAndWait`
     * blocks until the action is registered on the event dispatch thread.
     */
    private void finalizeForUseInWorkbench(BaseInstalledWorkflow workflow, WorkflowLocation workflowLocation,
            Path targetDir) throws InterruptedException {
        workflow2Location.put(workflow,
                new WorkflowInstallationLocationInfoHolder(workflowLocation, targetDir));
        setIcon(workflow, targetDir);
        Edt.executeAndWait(() -> registerWorkflowAction(workflow));
    }

    /**
     * The bundled folder is deleted first, since its data was already imported and should not be
     * copied into the install folder. The unpacked source is then removed after the copy. Any
     * `IOException` is logged and returned as false.
     */
    private static boolean moveWorkflowToFinalLocation(File tmpDir, Activity activity, File targetDir)
            throws InterruptedException {
        activity.setProgress(0.7);
        activity.setCurrentActivity("Copy workflow to location");
        Path workflowBaseDir = targetDir.toPath();
        try {
            FileUtil.deleteDirectory(new File(tmpDir, "bundled"));
            FileUtil.copyDir(tmpDir, workflowBaseDir.toFile(), activity);
            FileUtil.deleteDirectory(tmpDir);
        } catch (IOException exception) {
            LOGGER.error("", exception);
            return false;
        }
        return true;
    }

    /**
     * Built from the registry keys, which include only workflows still registered.
     */
    @Override
    public Collection<InstallableWorkflow> getWorkflows() {
        return CreateSet.from(workflow2Location.keySet());
    }

    /**
     * Workflows in writable locations; together with `getPreInstalledWorkflows`, this covers each
     * registered workflow exactly once.
     */
    @Override
    public Collection<InstallableWorkflow> getCustomWorkflows() {
        Collection<InstallableWorkflow> result = CreateSet.of();
        for (Map.Entry<InstallableWorkflow, WorkflowInstallationLocationInfoHolder> entry : workflow2Location
                .entrySet()) {
            if (entry.getValue().location.isWritable()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public Collection<InstallableWorkflow> getPreInstalledWorkflows() {
        Collection<InstallableWorkflow> result = CreateSet.of();
        for (Map.Entry<InstallableWorkflow, WorkflowInstallationLocationInfoHolder> entry : workflow2Location
                .entrySet()) {
            if (!entry.getValue().location.isWritable()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public Path getSnippetPath() {
        return snappetDir;
    }

    /**
     * Uses the snippet folder chosen by the constructor, which may be the workflow folder itself.
     */
    public WorkflowInstallation installSnippet(Workflow snippet) {
        return installSnippet(snippet, snappetDir);
    }

    /**
     * A snippet with the same unique id is refused, always with `sameVersion` false. Otherwise it
     * is registered in memory and as an action, written as `<uniqueId>.wml` in `dir`, and
     * announced to listeners.
     */
    public WorkflowInstallation installSnippet(Workflow snippet, Path dir) {
        Filter<Workflow> workflowIdFilter = WorkflowWorkbenchBaseTool.workflowIdFilter(snippet.getUniqueId());
        Workflow installedSnippet = IterableTools.filter(snippets, workflowIdFilter);
        if (installedSnippet != null) {
            ListTarget<String> messages =
                    createValidation(String.format(WORKFLOW_DUPLICATE, snippet.getName(), "snippet"));
            return WorkflowInstallation.duplicate(messages.getList(), false, snippet);
        }
        doAddSnippet(snippet);
        File file = new File(dir.toFile(), snippet.getUniqueId() + ".wml");
        workflowSerializer.serialize(snippet, file);
        for (WorkflowChangeListener each : listeners) {
            each.snippetInstalled(snippet);
        }
        return WorkflowInstallation.success((InstallableWorkflow) snippet);
    }

    /**
     * A failed file delete is only logged; the snippet is still dropped from memory and from the
     * actions, and listeners are told.
     */
    public void uninstallSnippet(Workflow snippet, Path nodePath) {
        snippets.remove(snippet);
        try {
            Files.delete(nodePath);
        } catch (IOException exception) {
            LOGGER.error("", exception);
        }
        WorkflowActionFacade.getInstance().unregisterWorkflowSnippet(snippet);
        for (WorkflowChangeListener each : listeners) {
            each.snippetUninstalled(snippet);
        }
    }

    /**
     * Shared by installation and the startup scan, so every known snippet is also registered with
     * the action facade.
     */
    private void doAddSnippet(Workflow snippet) {
        snippets.add(snippet);
        WorkflowActionFacade.getInstance().registerWorkflowSnippet(snippet);
    }

    /**
     * A linear search over the registered workflows using the id filter; null when none matches.
     */
    @Override
    public Workflow getWorkflow(String id) {
        return IterableTools.filter(getWorkflows(), WorkflowWorkbenchBaseTool.workflowIdFilter(id));
    }

    /**
     * The folder name is the simple id derived from the workflow's unique id.
     */
    private static Path getWorkflowBaseDir(Workflow workflow, WorkflowLocation location) {
        return location.getPath().resolve(WorkflowIdClassification.getSimpleIdFromPluginId(workflow.getUniqueId()));
    }

    /**
     * The property is changed first, then the in-memory name, then the workflow file. If writing
     * the file fails, both name and property are reset, for example back from "Beta" to "Alpha",
     * and false is returned. Listeners are told only when all steps succeed.
     */
    @Override
    public boolean renameWorkflow(Workflow workflow, String newName) {
        String oldName = workflow.getName();
        boolean propRename = changeProperty(workflow, "name", newName);
        if (!propRename) {
            return false;
        }
        workflow.setName(newName);
        boolean renameWorkflow = serialiseWorkflow(workflow);
        if (!renameWorkflow) {
            workflow.setName(oldName);
            changeProperty(workflow, "name", oldName);
            return false;
        }
        for (WorkflowChangeListener each : listeners) {
            each.workflowRenamed(workflow, oldName, newName);
        }
        return true;
    }

    /**
     * The workflow file is found by filter inside the registered base folder, not by a stored file
     * name.
     */
    private boolean serialiseWorkflow(Workflow workflow) {
        WorkflowInstallationLocationInfoHolder holder = workflow2Location.get(workflow);
        if (holder == null) {
            LOGGER.error("cannot serialize workflow " + workflow.getName() + ", holder is null");
            return false;
        }
        File file = FileUtil.getFile(holder.baseDir.toFile(), WorkflowBaseTool.WORKFLOW_FILE_FILTER);
        return workflowSerializer.serialize(workflow, file);
    }

    /**
     * True when a workflow with the downloadable's id is already registered.
     */
    public boolean exists(Downloadable downloadable) {
        return getWorkflow(downloadable.getId()) != null;
    }

    /**
     * Rewrites the whole properties file with one key changed. A storage failure surfaces as a
     * `RuntimeException` and becomes false, while an unregistered workflow only logs a warning in
     * `storeProperties` and still yields true.
     */
    private boolean changeProperty(Workflow workflow, String key, String value) {
        Properties workflowProperties = getWorkflowProperties(workflow);
        workflowProperties.setProperty(key, value);
        try {
            storeProperties(workflowProperties, workflow);
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * An `IOException` is wrapped so that `changeProperty` can catch it and report false.
     */
    private void storeProperties(Properties workflowProperties, Workflow workflow) {
        WorkflowInstallationLocationInfoHolder holder = workflow2Location.get(workflow);
        if (holder == null) {
            ClcLogger.Workflow.warn("Could not save workflow " + workflow + " as its location is unkown");
            return;
        }
        Path file = getWorkflowPropertiesFile(holder.baseDir);
        try (OutputStream out = Files.newOutputStream(file)) {
            workflowProperties.store(out, "");
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Removes the action first, then the registry entry, and deletes the folder only if one was
     * registered. Listeners are not told here; that happens through `workflowRemoved`.
     */
    @Override
    public void uninstallWorkflow(Workflow workflow) {
        WorkflowActionFacade.getInstance().removeWorkbenchInstalledWorkflow(manager, workflow);
        Path location = removeWorkflow(workflow);
        if (location != null) {
            FileUtil.deleteDirectory(location.toFile());
        }
    }

    /**
     * Forwards the removal event to every listener; the registry is not touched here.
     */
    @Override
    public void workflowRemoved(Workflow workflow) {
        for (WorkflowChangeListener each : listeners) {
            each.workflowUninstalled(workflow);
        }
    }

    /**
     * Matches by `WorkflowIdClassification.isSame` rather than by map key equality, removes the
     * first matching entry only, and returns its base folder, or null if none matches.
     */
    private Path removeWorkflow(Workflow workflow) {
        Iterator<Map.Entry<InstallableWorkflow, WorkflowInstallationLocationInfoHolder>> iterator =
                workflow2Location.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<InstallableWorkflow, WorkflowInstallationLocationInfoHolder> entry = iterator.next();
            if (WorkflowIdClassification.isSame(entry.getKey(), workflow)) {
                iterator.remove();
                return entry.getValue().baseDir;
            }
        }
        return null;
    }

    /**
     * Downloads to a time-named `.cpw` file, installs it into the custom location and deletes the
     * archive in every case after the attempt. Exceptions, including wrapped I/O errors, and
     * failed installs end the monitor's subtask with an error; failure messages are joined by the
     * platform line separator.
     */
    public void installFromUrl(Downloadable d, TaskMonitor monitor) {
        File tmpFile = new File(DOWNLOAD_LOCAL_PATH + System.currentTimeMillis() + ".cpw");
        if (!DownloadableTool.download(d, monitor, tmpFile, 200)) {
            return;
        }
        Activity activity = new ProgressMeasurer();
        WorkflowInstallation installWorkflow;
        try {
            installWorkflow = installWorkflow(tmpFile, activity, null);
        } catch (RuntimeException exception) {
            LOGGER.error("", exception);
            monitor.endSubTaskWithError(INSTALLATION_FAILED, String.valueOf(exception.getMessage()));
            return;
        } finally {
            tmpFile.delete();
        }
        if (!installWorkflow.isSuccess()) {
            monitor.endSubTaskWithError(INSTALLATION_FAILED,
                    IterableTools.toString(installWorkflow.errors(), Platform.getLineSeparator()));
            return;
        }
        monitor.endSubTaskWithSuccess(INSTALLATION_SUCCESSFUL, SUCCESSFULLY_INSTALLED_WORKFLOW);
    }

    public String getName() {
        return "workflows";
    }

    /**
     * The policy is checked before the repository is contacted, so a denied policy raises
     * `PolicyDenialException` without any download.
     */
    public List<Downloadable> getDownloadables() throws IOException, PolicyDenialException {
        if (!Policy.getInstance().getPolicyEntryAllowed("workflow_download")) {
            throw new PolicyDenialException();
        }
        return DownloadableTool
                .getDownlodables(WORKFLOW_REPOSITORY, "workflow_list",
                        "workflow.properties", false);
    }

    /**
     * Validation with the default settings, without an execution environment.
     */
    @Override
    public Collection<WorkflowManagerValidationObject> validate(Workflow workflow) {
        return checkWorkflow(workflow, WorkflowValidationInfoHolder.normal());
    }

    /**
     * Adds an execution-environment check, so that elements whose action cannot run in that
     * environment are reported.
     */
    public Collection<WorkflowManagerValidationObject> validateForWorkbenchExecution(Workflow workflow,
            AlgoExecutionEnvironment environment) {
        return checkWorkflow(workflow, WorkflowValidationInfoHolder.normal().setEnvironment(environment));
    }

    /**
     * Uses the versions-only settings, so element parameters are not validated.
     */
    @Override
    public Collection<WorkflowManagerValidationObject> validateIgnoreParameters(Workflow workflow) {
        return checkWorkflow(workflow, WorkflowValidationInfoHolder.versions());
    }

    /**
     * True as soon as any element has keys that the administrator role has to set.
     */
    @Override
    public boolean requiresConfiguration(final Workflow workflow) {
        return IterableTools.satisfyAny(workflow.getWorkflowElements(),
                element -> {
                    Collection<Key<?>> filteredKeys = WorkflowWorkbenchTool.getFilteredKeys(element, manager);
                    return WorkflowWorkbenchTool.hasKeysToSet(filteredKeys, element,
                            WorkflowRole.ADMINISTRATOR);
                });
    }

    @Override
    public void removeWorkflowChangeListener(WorkflowChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addWorkflowChangeListener(WorkflowChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void workflowActionGroupRegistered(Collection<? extends WorkflowActionGroup> actionGroups) {
        for (WorkflowChangeListener each : listeners) {
            each.workflowActionGroupsRegistered(actionGroups);
        }
    }

    /**
     * Loads every registered location first and the snippets last. Listeners added before this
     * call receive `workflowsInstalled` once per location.
     */
    void initAtStart() throws IOException {
        for (WorkflowLocation each : workflowLocations) {
            initInstalledWorkflows(each);
        }
        initInstalledSnippets();
    }

    /**
     * `snippetsInstalled` fires only if at least one snippet is known after the scan.
     */
    private void initInstalledSnippets() throws IOException {
        doAddInstalledSnippets(snappetDir);
        if (snippets.size() > 0) {
            for (WorkflowChangeListener each : listeners) {
                each.snippetsInstalled();
            }
        }
    }

    /**
     * Keeps the snippet folder out of the workflow scan; without this, snippets stored under the
     * workflow folder would be loaded as workflows.
     */
    private final DirectoryStream.Filter<Path> workflowDirectoryFilter =
            entry -> Files.isDirectory(entry) && !Files.isSameFile(entry, snappetDir);

    /**
     * Recurses into subfolders and deserializes every regular file as a snippet, whatever its
     * name.
     */
    private void doAddInstalledSnippets(Path parent) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(parent)) {
            for (Path path : ds) {
                if (Files.isDirectory(path)) {
                    doAddInstalledSnippets(path);
                    continue;
                }
                WorkflowBean bean = workflowSerializer.deserialize(path.toFile());
                InstallableWorkflow component = WorkflowBaseTool.getInstalledWorkflowFromBean(bean);
                doAddSnippet(component);
            }
        }
    }

    /**
     * Each subfolder of the location is walked. Every file accepted by the workflow file filter is
     * loaded, and its parent folder becomes the workflow's base folder. A workflow that cannot be
     * parsed is skipped, while an interruption ends the scan as an `IOException`.
     */
    void initInstalledWorkflows(final WorkflowLocation location) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(location.getPath(), workflowDirectoryFilter)) {
            for (Path path : ds) {
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        if (WorkflowBaseTool.WORKFLOW_FILE_FILTER.accept(file.toFile())) {
                            BaseInstalledWorkflow workflow;
                            try {
                                workflow = create(WorkbenchWorkflowCache.INSTANCE.get(file.toFile()),
                                        file.getParent(), location);
                            } catch (Exception exception) {
                                // A damaged workflow file is skipped with its message; the scan goes on.
                                LOGGER.error("Failed to load workflow " + file, exception);
                                return FileVisitResult.CONTINUE;
                            }
                            // Referenced data is updated in memory only; unlike installation, the
                            // startup scan does not save the result.
                            setReferencedData(workflow);
                            try {
                                finalizeForUseInWorkbench(workflow, location, file.getParent());
                            } catch (InterruptedException exception) {
                                throw new IOException(exception);
                            }
                        }
                        // The default visitor result continues the walk.
                        return super.visitFile(file, attrs);
                    }
                });
            }
        }
        for (WorkflowChangeListener each : listeners) {
            each.workflowsInstalled();
        }
    }

    /**
     * Called on the event dispatch thread from `finalizeForUseInWorkbench`. The action is
     * initialized with the manager before it is registered, first with the action manager and then
     * with the facade.
     */
    private void registerWorkflowAction(InstallableWorkflow workflow) {
        AlgoAction action = actionFacade.newWorkbenchInstalledWorkflow(workflow);
        action.init(manager);
        manager.getActionManager().registerAction(action);
        actionFacade.registerWorkflowAction(action);
    }

    /**
     * Collects problems instead of stopping at the first one, so a single call reports everything
     * wrong. The settings object decides whether versions, parameters and the execution
     * environment are checked.
     */
    private Collection<WorkflowManagerValidationObject> checkWorkflow(Workflow workflow,
            final WorkflowValidationInfoHolder checkObject) {

        final Collection<WorkflowManagerValidationObject> validation = CreateList.of();
        // The migration probe is run only when versions are checked; pending migrations add a
        // single API version clash entry.
        if (checkObject.shallVersionsBeChecked()
                && WorkflowActionFacade.getInstance().runWorkflowMigration(workflow, manager).hasMigrations()) {
            validation.add(WorkflowManagerValidationObject.newValidation(WorkflowManagerValidationType.API_VERSION_CLASH,
                    "Updates are needed for this workflow to run on this version of the software."));
        }

        // Inputs, inner elements and outputs are all checked; outputs are added to the collection
        // returned for the inputs and elements.
        Collection<WorkflowElement> all = WorkflowBaseTool.getInputsAndElements(workflow);
        all.addAll(workflow.getWorkflowOutputs());
        for (final WorkflowElement workflowElement : all) {
            try {
                // The action lookup runs on the event thread, one element at a time. The calling
                // thread waits, so the validation list is never written from two threads at once.
                Edt.executeAndWait(() -> {
                    final ClcAction action = manager.getActionManager().getAction(workflowElement.getClassKey());
                    if (isActionInvalid(checkObject, workflowElement, action)) {
                        String format = String.format(ACTION_IS_MISSING, workflowElement.getName());
                        validation.add(WorkflowManagerValidationObject.newValidation(
                                WorkflowManagerValidationType.ACTION_MISSING, format));
                    }
                    if (action instanceof AlgoAction) {
                        checkWorkflowAction(checkObject, validation, workflowElement, action);
                    }
                });
            } catch (InterruptedException exception) {
                // Restores the interrupt flag and returns what was collected so far, plus an entry
                // saying validation was interrupted.
                Thread.currentThread().interrupt();
                validation.add(WorkflowManagerValidationObject.newValidation(
                        WorkflowManagerValidationType.EXCEPTION, "Validation was interrupted."));
                return validation;
            }
            // Runs on the calling thread. Keys already fed by connections are passed so they are
            // not reported as unset.
            if (checkObject.shallParametersBeChecked()) {
                validateParameters(validation, workflowElement, WorkflowBaseTool.getKeysSetByConnections(
                        workflow.getWorkflowConnections(), workflowElement));
            }
        }
        return validation;
    }

    /**
     * A missing action counts as an error only for non-plugin workflows and only for elements that
     * are not input or output elements. For example, a missing action in a plugin workflow is not
     * reported.
     */
    private static boolean isActionInvalid(WorkflowValidationInfoHolder checkObject,
            WorkflowElement workflowElement, ClcAction action) {
        return !checkObject.isPluginWorkflow()
                && action == null
                && !WorkflowWorkbenchTool.isInputOrOutputAction(workflowElement);
    }

    /**
     * Builds an algorithm from the action to read its current version. A version mismatch is
     * reported only when versions are checked and the element's version is above zero. For
     * example, action 1.3 against element 1.5 gives "created in a newer version", and action 1.5
     * against element 1.3 gives "Updates are needed".
     */
    void checkWorkflowAction(WorkflowValidationInfoHolder checkObject,
            final Collection<WorkflowManagerValidationObject> validation,
            final WorkflowElement workflowElement, final ClcAction action) {
        double version = ((AlgoAction) action).createAlgo().getVersion();
        double elementVersion = workflowElement.getVersion();
        if (checkObject.getEnvironment() != null) {
            checkEnvironment(validation, workflowElement, action, checkObject.getEnvironment());
        }
        if (checkObject.shallVersionsBeChecked()
                && version != elementVersion
                && elementVersion > 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Wrong version for " + action + ": is " + version + ", workflow requires "
                        + elementVersion);
            }
            validation.add(
                    WorkflowManagerValidationObject.newValidation(
                            WorkflowManagerValidationType.ACTION_WRONG_VERSION,
                            version < elementVersion
                                    ? "This workflow was created in a newer version of the software."
                                    : "Updates are needed for this workflow to run on this version of the software."));
        }
    }

    /**
     * Environments are matched by name only, so any environment with an equal name counts.
     */
    private void checkEnvironment(final Collection<WorkflowManagerValidationObject> validation,
            final WorkflowElement workflowElement, final ClcAction action,
            AlgoExecutionEnvironment environment) {
        List<AlgoExecutionEnvironment> executionEnvironmentsForAction =
                manager
                        .getActionManager()
                        .getExecutionEnvironmentsForAction(action.getClassKey());
        boolean contains = IterableTools.satisfyAny(executionEnvironmentsForAction, candidate -> candidate.getName().equals(environment.getName()));
        if (!contains) {
            validation.add(WorkflowManagerValidationObject.newValidation(
                    WorkflowManagerValidationType.ENVIRONMENT,
                                    workflowElement.getName()
                                    + "  cannot be executed in this environment"));
        }
    }

    /**
     * Applies only the null and resolvable parameter checks. Any exception from validation is
     * logged and recorded as an exception entry, so one bad element does not stop the rest.
     */
    private static void validateParameters(final Collection<WorkflowManagerValidationObject> validation,
            final WorkflowElement workflowElement, List<String> keysSetByConnections) {
        try {
            ListTarget<String> parameterValidations = Targets.listTarget();
            WorkflowParameterValidationFacade instance = WorkflowParameterValidationFacade.getInstance();

            instance.validateParameters(workflowElement,
                    WorkflowParameterValidationFacade.FROM_ELEMENTS,
                    parameterValidations,
                    keysSetByConnections,
                    new WorkflowParameterValidation[]{instance.getNullValidation(),
                            instance.getResolvableValidation()});
            for (String text : parameterValidations.getList()) {
                validation.add(WorkflowManagerValidationObject.newValidation(
                        WorkflowManagerValidationType.PARAMETERS,
                        text));
            }
        } catch (Exception exception) {
            LOGGER.error("", exception);
            validation.add(
                    WorkflowManagerValidationObject.newValidation(
                            WorkflowManagerValidationType.EXCEPTION,
                            exception.getMessage()));
        }
    }

    /**
     * The bean's installed workflow is cast to `BaseInstalledWorkflow`; the folder and location
     * arguments are not used here.
     */
    private BaseInstalledWorkflow create(WorkflowBean bean, Path workflowDir, WorkflowLocation location) {
        BaseInstalledWorkflow workflow =
                (BaseInstalledWorkflow) WorkflowBaseTool.getInstalledWorkflowFromBean(bean);
        return workflow;
    }

    /**
     * The given simple id is turned into a plugin id before it is matched against the snippets'
     * unique ids.
     */
    public Workflow getSnippet(String substring) {
        return IterableTools.filter(snippets,
                WorkflowWorkbenchBaseTool.workflowIdFilter(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(substring)));
    }

    /**
     * Turns validation objects into their message text for failed installation results.
     */
    private static final Mapper<WorkflowManagerValidationObject, String> TO_VALIDATIONS =
            WorkflowManagerValidationObject::getValidation;

    /**
     * Pairs a workflow's location with the folder holding its workflow file and
     * workflow.properties.
     */
    private static class WorkflowInstallationLocationInfoHolder {
        WorkflowLocation location;
        Path baseDir;

        WorkflowInstallationLocationInfoHolder(WorkflowLocation location, Path path) {
            this.location = location;
            baseDir = path;
        }
    }
}
