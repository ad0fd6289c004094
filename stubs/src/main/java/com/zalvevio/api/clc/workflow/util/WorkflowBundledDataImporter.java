// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data bundled with a workflow installer. The bundled files stay in the installation folder; the workflow's
 * parameters that refer to bundled data are pointed at them.
 */
public class WorkflowBundledDataImporter {
    private final Map<String, File> bundledByName = new LinkedHashMap<>();

    /** Finds the bundled files of the unpacked installer in dir. */
    public ExplainedBoolean importBundledData(File dir, Activity activity, PersistenceContainer insertPoint) {
        File bundled = new File(dir, WorkflowBaseTool.BUNDLED_DATA_ENTRY);
        File[] files = bundled.listFiles();
        if (files == null) {
            return ExplainedBoolean.TRUE;
        }
        for (File each : files) {
            if (each.isFile()) {
                bundledByName.put(each.getName(), each);
            }
        }
        if (activity != null) {
            activity.setCurrentActivity("Found " + bundledByName.size() + " bundled data files");
        }
        return ExplainedBoolean.TRUE;
    }

    /** Points the parameters listed as bundled data at the bundled files; true when something changed. */
    public boolean setBundledData(InstallableWorkflow workflow,
                                  ReferencedParameterBending<Parameter<ClcUrlBean>, ClcUrlBean> bender) {
        boolean changed = false;
        for (WorkflowReferenceData data : workflow.getReferenceData()) {
            if (!WorkflowReferenceDataMode.BUNDLE.isSameReferenceType(data)) {
                continue;
            }
            WorkflowElement element = ReferencedParameterBending.findElement(workflow, data.getElementId());
            if (element == null) {
                continue;
            }
            List<ClcUrlBean> urls = new ArrayList<>();
            for (WorkflowReferenceObject each : data.getReferenceObjects()) {
                File file = bundledByName.get(each.getName());
                if (file != null) {
                    urls.add(ParameterFactoryManager.getParameterFactory().createClcUrl(file, true));
                }
            }
            if (!urls.isEmpty()) {
                changed |= bender.setValues(element, WorkflowBaseTool.toAlgoParameters(element), data.getKeyId(), urls);
            }
        }
        return changed;
    }
}
