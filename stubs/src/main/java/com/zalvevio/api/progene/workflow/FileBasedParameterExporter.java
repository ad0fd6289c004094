// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JFileChooser;
import java.awt.GraphicsEnvironment;
import java.io.File;

/** An exporter that asks for a file (of its format) and writes the parameters into it. */
public abstract class FileBasedParameterExporter extends WorkflowParameterExporter {
    protected final WorkbenchManager manager;

    protected FileBasedParameterExporter(WorkbenchManager manager) {
        this.manager = manager;
    }

    protected abstract ClcFileFilter getFileFilter();

    protected abstract void exportToFile(ParameterisedWorkflow workflow, Activity activity, File file)
        throws WorkflowParameterExportException;

    @Override
    public String getName() {
        return getFileFilter().getDescription();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /** The file chosen by the user (with the format's extension), or null when none is chosen. */
    protected File getExportFile(Workflow workflow) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        ClcFileFilter filter = getFileFilter();
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(filter);
        String[] extensions = filter.getExtensions();
        String extension = extensions == null || extensions.length == 0 ? "" : "." + extensions[0];
        chooser.setSelectedFile(new File(workflow.getName() + extension));
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        return file.getName().contains(".") || extension.isEmpty() ? file : new File(file.getPath() + extension);
    }

    @Override
    public void exportParameters(ParameterisedWorkflow workflow, Activity activity) throws WorkflowParameterExportException {
        File file = getExportFile(workflow.getWorkflow());
        if (file != null) {
            exportToFile(workflow, activity, file);
        }
    }
}
