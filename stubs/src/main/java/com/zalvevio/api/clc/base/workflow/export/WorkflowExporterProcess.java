// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.export;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.session.ApplicationContext;

import java.io.IOException;

/** Writes a workflow installer in the background. */
public class WorkflowExporterProcess extends ClcProcess {
    private final WorkflowExporterFactoryManager.WorkflowExporter exporter;
    private final String name;
    private volatile int progress;

    public WorkflowExporterProcess(ApplicationContext applicationContext,
                                   WorkflowExporterFactoryManager.WorkflowExporter exporter, String name) {
        super(applicationContext);
        this.exporter = exporter;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            exporter.export();
            progress = 100;
        } catch (IOException e) {
            setTerminationReason(TerminationReason.ERROR_OCCURRED, e.getMessage());
        }
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getDescription() {
        return "Creating installer for " + name;
    }
}
