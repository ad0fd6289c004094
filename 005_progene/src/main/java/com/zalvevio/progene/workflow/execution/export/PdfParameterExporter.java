/*
 * Exports workflow parameters as a PDF document. It gets the parameter tables from the export
 * facade and checks the thread's interrupt flag once they exist. A TablePrinter titled with the
 * workflow name then renders the tables to the chosen file and reports through the given activity.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.clc.print.fo.TablePrinter;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.FileBasedParameterExporter;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JTable;

class PdfParameterExporter extends FileBasedParameterExporter {

    PdfParameterExporter(WorkbenchManager manager) {
        super(manager);
    }

    @Override
    protected final ClcFileFilter getFileFilter() {
        // A new filter offering only the pdf extension is built on every call.
        return new ClcFileFilter(new String[]{"pdf"},"Portable Document Format (.pdf)");
    }

    public String getClassKey() {
        return "pdf";
    }

    @Override
    protected void exportToFile(ParameterisedWorkflow pWorkflow, Activity activity, File exportFile) throws WorkflowParameterExporter.WorkflowParameterExportException {
        List<JTable> tables = WorkflowParameterExportFacade.getInstance().getParametersAsTables(pWorkflow, manager);
        // An interrupt raised while the tables were built ends the export before the printer
        // writes anything.
        if (Thread.currentThread().isInterrupted()) {
            throw new WorkflowParameterExporter.WorkflowParameterExportException("Interrupted during creation of parameter tables");
        }

        final TablePrinter printer = new TablePrinter(pWorkflow.getWorkflow().getName(), "", tables, manager);
        try {
            // toPdf receives the activity, so progress during rendering is reported through it.
            printer.toPdf(exportFile, new TextObservable(), activity);
        } catch (IOException e) {
            // A write failure is rethrown to the caller as an export exception.
            throw new WorkflowParameterExporter.WorkflowParameterExportException(e);
        }

    }

    public final String getDescription() {
        return "Exports parameters to PDF";
    }
}
