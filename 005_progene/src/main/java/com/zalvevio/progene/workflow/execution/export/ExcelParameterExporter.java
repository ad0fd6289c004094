/*
 * Writes workflow parameters to an Excel workbook, with ExcelExportPlugin supplying the format,
 * the key, the workbook, the cell styles and the sheet writing. exportToFile gets one JTable per
 * parameter group from the export facade and stops if the thread was interrupted. It then opens
 * the file and hands the stream to the stream-based exportParameters, which writes one sheet per
 * table and writes the workbook once at the end.
 */
package com.zalvevio.progene.workflow.execution.export;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.SingleInt;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.free.datatypes.ClcTableModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.FileBasedParameterExporter;
import com.zalvevio.api.progene.workflow.WorkflowParameterExportFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterExporter;
import com.zalvevio.baseimplementation.exportplugins.ExcelExportPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;

class ExcelParameterExporter extends FileBasedParameterExporter {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Algo,"ExcelParameterExporter");
    /**
     * Every format detail reported by this class comes from here, so the description and the key
     * follow the plugin's export format.
     */
    private final ExcelExportPlugin plugin;

    ExcelParameterExporter(ExcelExportPlugin plugin, WorkbenchManager manager) {
        super(manager);
        this.plugin = plugin;
    }

    @Override
    protected ClcFileFilter getFileFilter() {
        return plugin.getExportFormat();
    }

    public String getClassKey() {
        return plugin.getClassKey();
    }

    public String getDescription() {
        return getFileFilter().getDescription();
    }

    @Override
    protected void exportToFile(ParameterisedWorkflow pWorkflow, Activity activity, File file) throws WorkflowParameterExporter.WorkflowParameterExportException {
        List<JTable> list = WorkflowParameterExportFacade.getInstance().getParametersAsTables(pWorkflow, manager);
        // An interrupt raised while the tables were built aborts the export before the file is
        // opened.
        if (Thread.currentThread().isInterrupted()) {
            throw new WorkflowParameterExporter.WorkflowParameterExportException("Interrupted during creation of parameter tables");
        }
        exportParameters(list, activity, file);
    }

    private void exportParameters(List<JTable> parametersAsTables, Activity ac, File file) throws WorkflowParameterExporter.WorkflowParameterExportException {
        // IOExceptions from opening or writing the file are logged here and rethrown as an export
        // exception, so the caller sees the export fail.
        try (OutputStream fos = new FileOutputStream(file)) {
            exportParameters(parametersAsTables, ac, fos);
        } catch (IOException e) {
            LOGGER.warn("Failed to export workflow to " + file.getName(), e);
            throw new WorkflowParameterExporter.WorkflowParameterExportException(e);
        }
    }

    /**
     * The caller's stream ends up closed, because closing the wrapping BufferedOutputStream closes
     * it too.
     */
    void exportParameters(List<JTable> parametersAsTables, Activity ac, OutputStream output) throws WorkflowParameterExporter.WorkflowParameterExportException, IOException {
        Set<String> allSheetNames = CreateSet.of();
        Workbook workbook = plugin.createWorkbook();
        Map<String, CellStyle> styles = plugin.createCellStyle(workbook);
        CreationHelper creationHelper = workbook.getCreationHelper();
        // Each table's share of 100 percent progress; for example, 4 tables give 25.0 each. With
        // an empty list the loop never runs and a workbook without sheets is written.
        double fraction = 100.0 / (parametersAsTables.size() * 1.0d);
        for (JTable each : parametersAsTables) {
            // Progress is raised before each table is written, so it reaches the starting value
            // plus 100 as the last table begins.
            ac.setProgress(ac.getProgress() + fraction);
            ClcTableModel tableModel = (ClcTableModel) each.getModel();
            // The same name set goes to createSheetName for every table, so a sheet's name can
            // depend on the names of earlier sheets.
            Sheet sheet = workbook.createSheet(ExcelExportPlugin.createSheetName(tableModel.getHeaderText(), allSheetNames));
            // The row counter restarts at 0 for each sheet.
            SingleInt rowIndex = new SingleInt(0);
            try {
                plugin.writeTabular(tableModel, sheet, rowIndex, styles, creationHelper);
            } catch (ExcelExportPlugin.ExcelMaxRowExceededException e) {
                LOGGER.error("", e);
            }
        }
        // Nothing reaches the stream until every sheet has been built.
        try (BufferedOutputStream bos = new BufferedOutputStream(output)) {
            workbook.write(bos);
        }
    }
}
