/*
 * Writes workflow parameters as plain text in which each line joins a description and a value with
 * a separator chosen by the subclass. exportToFile walks the workflow's inputs and elements,
 * prints one block per element followed by a blank line, and reports progress per element.
 * printParameters builds each block from the facade's parameter list and the element's connected
 * keys.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.FileBasedParameterExporter;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

abstract class TextSeparatedParameterExporter extends FileBasedParameterExporter {

    TextSeparatedParameterExporter(WorkbenchManager workbenchManager) {
        super(workbenchManager);
    }

    @Override
    protected final void exportToFile(ParameterisedWorkflow pWorkflow, Activity activity, File exportFile) throws WorkflowParameterExporter.WorkflowParameterExportException {
        // If the file cannot be opened, the PrintWriter constructor throws FileNotFoundException,
        // an IOException that the catch below turns into an export exception.
        try (PrintWriter pw = new PrintWriter(exportFile)) {
            Workflow workflow = pWorkflow.getWorkflow();
            Collection<WorkflowElement> workflowElements = WorkflowBaseTool.getInputsAndElements(workflow);
            int progress = 0;
            for (WorkflowElement workflowElement : workflowElements) {
                printParameters(manager, pWorkflow, pw, workflowElement, getSeparator());
                pw.println();
                progress++;
                // Progress counts elements done over the total; for example, 3 elements report 1
                // of 3, 2 of 3, then 3 of 3.
                activity.setProgress(progress, workflowElements.size());
            }
        } catch (IOException e) {
            throw new WorkflowParameterExporter.WorkflowParameterExportException(e);
        } finally {
            // This runs on success and failure alike, so the activity always ends at 1.0.
            activity.setProgress(1.0);
        }
    }

    static void printParameters(WorkbenchManager manager, ParameterisedWorkflow pWorkflow, PrintWriter pw, WorkflowElement workflowElement, char separator) {
        List<Key<?>> parameter = WorkflowParameterExportFacade.getInstance().getParameters(workflowElement, pWorkflow, manager);
        // The keys of this element, grouped with their workflow connections; this map is passed to
        // getValueFromKey for every key.
        MapOfLists<String, WorkflowConnection> keysWithConnection = WorkflowBaseTool.getSetKeysWithConnection(pWorkflow.getWorkflow().getWorkflowConnections(), workflowElement);
        pw.println(workflowElement.getName());
        for (Key<?> key : parameter) {
            // Each line reads short description, separator, value; with the CSV subclass the two
            // are joined by a semicolon.
            pw.println(key.getShortDescription() + separator + WorkflowParameterExportFacadeImpl.getValueFromKey(key, keysWithConnection, manager));
        }
    }

    protected abstract char getSeparator();
}
