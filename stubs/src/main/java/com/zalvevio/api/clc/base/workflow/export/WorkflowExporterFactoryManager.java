// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.export;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Creates exporters that write a workflow installer file (.cpw, a zip). */
public final class WorkflowExporterFactoryManager {
    private static final WorkflowExporterFactoryManager INSTANCE = new WorkflowExporterFactoryManager();

    private WorkflowExporterFactoryManager() {
    }

    public static WorkflowExporterFactoryManager getInstance() {
        return INSTANCE;
    }

    public WorkflowExporter createExporter(Workflow workflow, WorkflowInstallationData data, File file,
                                           ApplicationContext context, boolean includeIcon) {
        return new WorkflowExporter(workflow, data, file, includeIcon);
    }

    /** Writes workflow.properties, the workflow file and the icon into the installer zip. */
    public static final class WorkflowExporter {
        private final Workflow workflow;
        private final WorkflowInstallationData data;
        private final File file;
        private final boolean includeIcon;

        WorkflowExporter(Workflow workflow, WorkflowInstallationData data, File file, boolean includeIcon) {
            this.workflow = workflow;
            this.data = data;
            this.file = file;
            this.includeIcon = includeIcon;
        }

        public void export() throws IOException {
            // An installed workflow is known by its plug-in id.
            String pluginId = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());
            Properties p = new Properties();
            p.setProperty("id", pluginId);
            p.setProperty("version", String.valueOf(workflow.getVersion()));
            p.setProperty("name", data.getWorkflowName() == null ? workflow.getName() : data.getWorkflowName());
            put(p, "workflow_toolbox_group", data.getActionGroupClassKey());
            put(p, "workflow_help_id", data.getHelpId());
            put(p, "workflow_help_set_name", data.getHelpSet());
            put(p, "workflow_icon", data.getWorkbenchIcon());
            put(p, "vendor", data.getVendor());
            put(p, "vendor_id", data.getVendorId());
            put(p, "vendor_email", data.getVendorEmail());
            put(p, "vendor_homepage", data.getVendorHomepage());
            File workflowFile = File.createTempFile("workflow", WorkflowBaseTool.WORKFLOW_FILE_EXTENSION);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                zip.putNextEntry(new ZipEntry("workflow.properties"));
                p.store(zip, null);
                zip.closeEntry();
                WorkflowBean bean = new WorkflowSerializer().serialize(workflow);
                bean.setUniqueId(pluginId);
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(workflowFile))) {
                    out.writeObject(bean);
                }
                copy(zip, workflowFile, "workflow" + WorkflowBaseTool.WORKFLOW_FILE_EXTENSION);
                File icon = data.getWorkflowIconFile();
                if (includeIcon && icon != null && icon.isFile()) {
                    copy(zip, icon, icon.getName());
                }
            } finally {
                Files.deleteIfExists(workflowFile.toPath());
            }
        }

        private static void put(Properties p, String key, String value) {
            if (value != null) {
                p.setProperty(key, value);
            }
        }

        private static void copy(ZipOutputStream zip, File source, String entry) throws IOException {
            zip.putNextEntry(new ZipEntry(entry));
            try (InputStream in = new FileInputStream(source)) {
                in.transferTo(zip);
            }
            zip.closeEntry();
        }
    }
}
