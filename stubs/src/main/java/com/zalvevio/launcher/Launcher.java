// Stand-in for the absent workbench host: the launcher that loads the plug-in and starts it.
package com.zalvevio.launcher;

import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.clc.referencedata.ReferenceDataManager;
import com.zalvevio.api.free.editors.framework.Editor;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.navigation.PersistenceNavigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Does the host's part: mounts a data location, sets the reference-data library, finds the plug-in
 * classes (marked by a static PLUGIN_GROUP field) on the class path, creates them, initialises groups,
 * initializers, actions and navigators, runs the launch observers, then prints the toolbox or runs one job.
 */
public final class Launcher {
    private final WorkbenchManager manager = new WorkbenchManager();
    private final List<Object> plugins = new ArrayList<>();
    private final DataLocation location = new DataLocation("Data");
    private final ReferenceDataManager referenceData = new ReferenceDataManager();

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        if (args.length == 0) {
            launcher.printToolbox(System.out);
        } else {
            System.exit(launcher.run(args, System.out));
        }
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public List<Object> getPlugins() {
        return plugins;
    }

    /** The data location mounted at start. */
    public DataLocation getLocation() {
        return location;
    }

    /** The workbench's reference-data library, set at start (empty). */
    public ReferenceDataManager getReferenceData() {
        return referenceData;
    }

    /** Runs one job as ./progene JOB INPUT... [key=value...] does; returns the exit status. */
    public int run(String[] args, PrintStream out) throws Exception {
        return Jobs.run(manager, args, out);
    }

    /** Creates every plug-in class and initialises it the way the workbench does at start. */
    public void start(PrintStream log) throws IOException {
        // a host that starts gets its own facades (some keep the manager they were made with)
        com.zalvevio.api.free.workbench.WorkflowActionFacade.setInstance(null);
        com.zalvevio.api.clc.workflow.WorkflowManagerFacade.setInstance(null);
        com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade.setInstance(null);
        com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade.setInstance(null);
        com.zalvevio.api.clc.workflow.WorkbenchWorkflowFacade.setInstance(null);
        com.zalvevio.api.clc.workflow.WorkflowParameterValidationFacade.setInstance(null);
        PersistenceModelManager.getInstance().addPersistenceModel(location);
        ReferenceDataFacadeManager.setReferenceDataFacade(referenceData);
        List<Class<?>> classes = new ArrayList<>();
        List<Class<?>> inheriting = new ArrayList<>();
        for (String name : pluginClassNames()) {
            try {
                Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
                if (Modifier.isAbstract(c.getModifiers()) || !Modifier.isPublic(c.getModifiers())) {
                    continue;
                }
                try {
                    c.getDeclaredField("PLUGIN_GROUP");
                    classes.add(c);
                } catch (NoSuchFieldException e) {
                    if (PluginInitializer.class.isAssignableFrom(c)) {
                        // every plug-in initializer is started, marked or not
                        classes.add(c);
                        continue;
                    }
                    c.getField("PLUGIN_GROUP");
                    if (Editor.class.isAssignableFrom(c)) {
                        // an editor that inherits the mark is made and registered like one that declares it
                        classes.add(c);
                    } else {
                        inheriting.add(c);
                    }
                }
            } catch (NoSuchFieldException | ClassNotFoundException | LinkageError e) {
                // not a plug-in class
            }
        }
        for (Class<?> c : classes) {
            try {
                Constructor<?> k = c.getConstructor();
                plugins.add(k.newInstance());
            } catch (NoSuchMethodException e) {
                // created by the host only with arguments (editors, dialogs): not at start
            } catch (Throwable e) {
                log.println("progene: could not create " + c.getName() + ": " + e);
            }
        }
        for (Object p : plugins) {
            if (p instanceof Editor) {
                // the editors the workbench offers for opened objects
                manager.getEditorManager().registerEditor((Editor) p);
            }
        }
        for (Object p : plugins) {
            if (p instanceof ActionGroupPlugin) {
                init(log, p, () -> ((ActionGroupPlugin) p).init(manager));
            }
        }
        for (Object p : plugins) {
            if (p instanceof ClcAction) {
                // the workbench knows its actions by class key before the initializers run (they look some up)
                init(log, p, () -> manager.getActionManager().registerAction((ClcAction) p));
            }
        }
        for (Object p : plugins) {
            if (p instanceof PluginInitializer) {
                init(log, p, () -> ((PluginInitializer) p).initPlugin(manager));
            }
        }
        for (Object p : plugins) {
            if (p instanceof ClcAction) {
                ClcAction a = (ClcAction) p;
                init(log, p, () -> {
                    try {
                        a.init(manager);
                    } catch (RuntimeException | Error e) {
                        manager.getActionManager().deRegisterAction(a.getClassKey());
                        throw e;
                    }
                    manager.getActionManager().registerAction(a);
                });
            }
        }
        startInheritingActions(log, inheriting);
        showNavigators(log);
        listImporters();
        registerImportAlgoActions();
        manager.launchingIsDone();
    }

    /**
     * Actions that inherit PLUGIN_GROUP from their base class are plug-ins too, unless a group or
     * initializer has already made them (their class key is then registered or in a group).
     */
    private void startInheritingActions(PrintStream log, List<Class<?>> inheriting) {
        for (Class<?> c : inheriting) {
            if (!ClcAction.class.isAssignableFrom(c)) {
                continue;
            }
            ClcAction a;
            try {
                a = (ClcAction) c.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                continue;
            } catch (Throwable e) {
                log.println("progene: could not create " + c.getName() + ": " + e);
                continue;
            }
            if (manager.getActionManager().getAction(a.getClassKey()) != null || isInAGroup(a.getClassKey())) {
                continue;
            }
            plugins.add(a);
            init(log, a, () -> {
                a.init(manager);
                manager.getActionManager().registerAction(a);
            });
        }
    }

    /** The navigators are initialised and shown in the workspace; the first persistence navigator is the current one. */
    private void showNavigators(PrintStream log) {
        Workspace workspace = manager.getWorkspaceManager().getCurrentWorkspace();
        for (Object p : plugins) {
            if (p instanceof Navigator) {
                Navigator n = (Navigator) p;
                init(log, p, () -> {
                    n.init(manager);
                    workspace.addNavigator(n);
                    if (p instanceof PersistenceNavigator && !(workspace.getCurrentNavigator() instanceof PersistenceNavigator)) {
                        workspace.setCurrentNavigator(n);
                    }
                });
            }
        }
    }

    /**
     * The host's import framework lists every importer (an algo action outside any group whose algo
     * reads ImportParameters) in the standard Import group, when the plug-in has that group.
     */
    private void listImporters() {
        ActionGroup importGroup = manager.getActionManager().findActionGroup("standard_import_action_group");
        if (importGroup == null) {
            return;
        }
        for (Object p : plugins) {
            if (!(p instanceof com.zalvevio.api.free.algorithm.AlgoAction)) {
                continue;
            }
            com.zalvevio.api.free.algorithm.AlgoAction a = (com.zalvevio.api.free.algorithm.AlgoAction) p;
            try {
                if (isInAGroup(a.getClassKey())) {
                    continue;
                }
                com.zalvevio.api.base.algorithm.Algo algo = a.createAlgo();
                if (algo != null && algo.getInterpreters(new com.zalvevio.api.base.algorithm.parameter.AlgoParameters()).stream()
                        .anyMatch(i -> i instanceof com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters)) {
                    importGroup.addAction(a);
                }
            } catch (Throwable e) {
                // not an importer
            }
        }
    }

    /** The host's import framework knows every action whose algo is an ImportAlgo (offered for on-the-fly import). */
    private void registerImportAlgoActions() {
        for (ClcAction a : manager.getActionManager().getActions()) {
            try {
                if (a instanceof com.zalvevio.api.free.algorithm.AlgoAction
                        && ((com.zalvevio.api.free.algorithm.AlgoAction) a).createAlgo() instanceof com.zalvevio.api.clc.base.algo.ImportAlgo) {
                    com.zalvevio.api.free.algorithm.RemoteAlgoAction.registerImportAlgoAction((com.zalvevio.api.free.algorithm.AlgoAction) a);
                }
            } catch (RuntimeException e) {
                // not an importer
            }
        }
    }

    private boolean isInAGroup(String classKey) {
        for (ActionGroup g : manager.getActionManager().getAllActionGroups()) {
            for (ClcAction a : g.getContainedActions()) {
                if (classKey.equals(a.getClassKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void init(PrintStream log, Object plugin, Runnable step) {
        try {
            step.run();
        } catch (Throwable e) {
            log.println("progene: could not start " + plugin.getClass().getName() + ": " + e);
        }
    }

    /** Prints each top group of the toolbox with its groups and actions. */
    public void printToolbox(PrintStream out) {
        for (ActionGroup g : manager.getActionManager().getAllActionGroups()) {
            if (g.getParentGroup() == null) {
                print(out, g, "");
            }
        }
    }

    private static void print(PrintStream out, ActionGroup g, String indent) {
        if (g.getContainedActionsDeep().isEmpty()) {
            return;
        }
        // a group without a name (an editor's own menu) is shown by its key
        out.println(indent + "[" + (g.getName() == null || g.getName().isEmpty() ? g.getClassKey() : g.getName()) + "]");
        for (ActionGroup child : g.getChildGroups()) {
            print(out, child, indent + "  ");
        }
        for (ClcAction a : g.getContainedActions()) {
            out.println(indent + "  " + a.getName() + " (" + a.getClassKey() + ")");
        }
    }

    /** Class names under com/zalvevio/progene in the class path's folders and jars. */
    private static TreeSet<String> pluginClassNames() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path p = Path.of(entry);
            if (Files.isDirectory(p.resolve("com/zalvevio/progene"))) {
                try (Stream<Path> s = Files.walk(p.resolve("com/zalvevio/progene"))) {
                    s.map(f -> p.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                            .forEach(f -> names.add(toName(f)));
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(p)) {
                try (JarFile jar = new JarFile(entry)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String f = e.nextElement().getName();
                        if (f.startsWith("com/zalvevio/progene/") && f.endsWith(".class")) {
                            names.add(toName(f));
                        }
                    }
                }
            }
        }
        return names;
    }

    private static String toName(String classFile) {
        return classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }
}
