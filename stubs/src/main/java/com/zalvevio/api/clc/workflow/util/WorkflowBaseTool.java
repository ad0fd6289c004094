// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.InstalledWorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Class keys, file filters and conversions shared by the workflow code.
public final class WorkflowBaseTool {
    public static final String INPUT_CLASS_KEY = "workflow_input_classkey";
    public static final String CONFIGURED_INPUT_CLASS_KEY = "workflow_input_classkey_configured";
    public static final String OUTPUT_CLASS_KEY = "workflow_output_classkey";
    public static final String CONTROL_CLASS_KEY_PREFIX = "workflow_control_";
    public static final String ITERATE_CLASS_KEY = "workflow_control_iterate";
    public static final String COLLECT_CLASS_KEY = "workflow_control_distribute";
    public static final String WORKFLOW_FILE_EXTENSION = ".clcwf";
    public static final String BUNDLED_DATA_ENTRY = "bundled/";

    public static final ClcPlugin INPUT_TEMPLATE_PLUGIN = new TemplatePlugin(INPUT_CLASS_KEY, "Input");
    public static final ClcPlugin CONFIGURED_INPUT_TEMPLATE_PLUGIN = new TemplatePlugin(CONFIGURED_INPUT_CLASS_KEY, "Configurable Input");
    public static final ClcPlugin OUTPUT_TEMPLATE_PLUGIN = new TemplatePlugin(OUTPUT_CLASS_KEY, "Output");

    // Class keys of track-list elements; this stand-in has no track lists.
    public static final Collection<String> TRACK_LIST_CLASS_KEYS = Collections.emptyList();

    public static final Comparator<WorkflowConnection> COMPARE_PRIORITY = Comparator.comparingInt(WorkflowConnection::getPriority);

    public static final FileFilter WORKFLOW_FILE_FILTER = f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(WORKFLOW_FILE_EXTENSION);
    public static final FileFilter WORKFLOW_ICON_FILE_FILTER = f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(png|gif|jpg|jpeg|ico)");
    public static final FileFilter WORKFLOW_PLUGIN_FILTER = f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".cpw");

    private WorkflowBaseTool() {
    }

    public static boolean isInputAction(String classKey) {
        return classKey != null && classKey.startsWith(INPUT_CLASS_KEY);
    }

    public static boolean isOutputAction(String classKey) {
        return classKey != null && classKey.startsWith(OUTPUT_CLASS_KEY);
    }

    public static boolean isInputOrOutputAction(String classKey) {
        return isInputAction(classKey) || isOutputAction(classKey);
    }

    public static boolean isInputAction(Identifiable plugin) {
        return plugin != null && isInputAction(plugin.getClassKey());
    }

    public static boolean isOutputAction(Identifiable plugin) {
        return plugin != null && isOutputAction(plugin.getClassKey());
    }

    public static boolean isInputAction(ClcPlugin plugin) {
        return plugin == INPUT_TEMPLATE_PLUGIN || plugin == CONFIGURED_INPUT_TEMPLATE_PLUGIN
                || (plugin instanceof Identifiable && isInputAction((Identifiable) plugin));
    }

    public static boolean isOutputAction(ClcPlugin plugin) {
        return plugin == OUTPUT_TEMPLATE_PLUGIN || (plugin instanceof Identifiable && isOutputAction((Identifiable) plugin));
    }

    public static boolean isInputAction(WorkflowElement element) {
        return element != null && isInputAction(element.getClassKey());
    }

    public static boolean isOutputAction(WorkflowElement element) {
        return element != null && isOutputAction(element.getClassKey());
    }

    public static boolean isIterateAction(String classKey) {
        return ITERATE_CLASS_KEY.equals(classKey);
    }

    public static boolean isIterateAction(WorkflowElement element) {
        return element != null && isIterateAction(element.getClassKey());
    }

    /** A connection that carries a copy of the data its source modifies (its output handler is modifying). */
    public static boolean isCopyOutput(Workflow workflow, WorkflowConnection connection) {
        return connection != null && connection.getOutputReference() != null && connection.getOutputReference().isModifying();
    }

    /** Whether the algo of the action can be used in workflows: one that makes data (a workflow element without output is invalid). */
    public static boolean isWorkflowEnabled(Algo algo, String actionClassKey) {
        return algo != null && !algo.getOutputChannels().isEmpty();
    }

    public static boolean isCollectAction(String classKey) {
        return COLLECT_CLASS_KEY.equals(classKey);
    }

    public static boolean isControlAction(WorkflowElement element) {
        return element != null && element.getClassKey() != null && element.getClassKey().startsWith(CONTROL_CLASS_KEY_PREFIX);
    }

    public static boolean isTryResolveToCommonSubType() {
        return false;
    }

    public static Class<?> asType(String typeName) throws ClassNotFoundException {
        return Class.forName(typeName);
    }

    // A parameter key and the handler (port) that sets it share the class key.
    public static String getChannelClassKey(Key<?> key) {
        return key.getUniqueKey();
    }

    public static String getUniqueInputParameterKey() {
        return InputWorkflowElementInterpreter.KEY_PREFIX + "objects";
    }

    public static String getUniqueInputImporterCommandParameterKey() {
        return InputWorkflowElementInterpreter.KEY_PREFIX + "import_command";
    }

    public static Collection<WorkflowElement> getInputsAndElements(Workflow workflow) {
        List<WorkflowElement> all = new ArrayList<>(workflow.getWorkflowInputs());
        all.addAll(workflow.getWorkflowElements());
        return all;
    }

    // Class keys of the element's handlers that have a connection into them.
    public static List<String> getKeysSetByConnections(Collection<? extends WorkflowConnection> connections, WorkflowElement element) {
        return new ArrayList<>(getSetKeysWithConnection(connections, element).asMap().keySet());
    }

    public static MapOfLists<String, WorkflowConnection> getSetKeysWithConnection(Collection<? extends WorkflowConnection> connections, WorkflowElement element) {
        MapOfLists<String, WorkflowConnection> result = MapOfLists.createEmpty();
        for (WorkflowConnection c : connections) {
            if (c.getTarget() == element && c.getInputReference() != null) {
                result.add(c.getInputReference().getClassKey(), c);
            }
        }
        return result;
    }

    public static AlgoParameters toAlgoParameters(WorkflowElement element) {
        return toAlgoParameters(WorkflowElementBeanParameterInternal.getFrom(element));
    }

    // A fresh parameter object holding the stored parameters.
    public static AlgoParameters toAlgoParameters(WorkflowElementBeanParameterInternal parameters) {
        AlgoParameters algoParameters = new AlgoParameters();
        if (parameters != null) {
            algoParameters.restoreFromMap(parameters.getInternalAlgoParameters());
        }
        return algoParameters;
    }

    public static InstallableWorkflow getInstalledWorkflowFromBean(WorkflowBean bean) {
        Collection<?> referenceData = bean instanceof InstalledWorkflowBean
                ? ((InstalledWorkflowBean) bean).getReferenceData() : Collections.emptyList();
        return new BaseInstalledWorkflow(new BaseWorkflow(bean), referenceData);
    }

    public static <T> boolean satisfyAllNonEmpty(Collection<? extends T> items, Predicate<? super T> predicate) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (T t : items) {
            if (!predicate.isSatisfiedBy(t)) {
                return false;
            }
        }
        return true;
    }

    public static Properties readWorkflowProperties(File file) {
        Properties properties = new Properties();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read workflow properties " + file, e);
            }
        }
        return properties;
    }

    // True when the installer file (a zip) carries bundled data entries.
    public static boolean hasBundledData(File installerFile) {
        if (installerFile == null || !installerFile.isFile()) {
            return false;
        }
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(installerFile))) {
            for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                if (e.getName().startsWith(BUNDLED_DATA_ENTRY)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    private static final class TemplatePlugin implements ClcPlugin, Identifiable {
        private final String classKey;
        private final String name;

        TemplatePlugin(String classKey, String name) {
            this.classKey = classKey;
            this.name = name;
        }

        @Override
        public String getClassKey() {
            return classKey;
        }

        public String getName() {
            return name;
        }
    }
}
