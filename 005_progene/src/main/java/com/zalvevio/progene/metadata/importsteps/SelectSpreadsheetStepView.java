/*
 * Swing panel for the spreadsheet selection step: a file browser filtered to Excel import files
 * above a scrollable preview table. Each browser change forwards the selected URL to the model's
 * setSelectedFile, which calls back into setPreviewData and setSpreadsheetFileError. Those methods
 * run their Swing work through Edt.executeAndWait and block the caller until it finishes, so the
 * model can call them from another thread.
 */
package com.zalvevio.progene.metadata.importsteps;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.free.gui.components.FileBrowser;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.baseimplementation.importplugins.ExcelImportPlugin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

public class SelectSpreadsheetStepView extends ClcWizardStepView {
    private final SelectSpreadsheetStepModel selectModel;
    private final ClcWizardStepLayout contents = new ClcWizardStepLayout();
    /**
     * This field initializer runs before the constructor body, so the browser exists when the
     * constructor configures it.
     */
    private final FileBrowser spreadsheetFileBrowser = getExcelFileBrowser();
    private final JTable previewTable = new JTable();

    public SelectSpreadsheetStepView(SelectSpreadsheetStepModel model) {
        super(model);
        selectModel = model;
        spreadsheetFileBrowser.setToolTipText("The metadata spreadsheet to be imported");

        contents.addComponentGroup("Spreadsheet with metadata", spreadsheetFileBrowser, 2);
        // Turning auto-resize off keeps column widths fixed, so wide sheets scroll horizontally
        // instead of squeezing their columns.
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane previewScrollPane = new JScrollPane(previewTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        contents.addComponentGroup("Metadata preview", previewScrollPane, 1);

        // Each browser change triggers a full re-read and re-validation of the file by the model.
        spreadsheetFileBrowser.addChangeListener(e->selectModel.setSelectedFile(spreadsheetFileBrowser.getSelectedUrl()));
    }

    /**
     * Always accepts; whether the step may be committed is decided by the model's isCommitable.
     */
    public boolean commit() {
        return true;
    }

    public void updateUI() {
    }

    @Override
    public JComponent getUI() {
        return contents;
    }

    public void setPreviewData(TableModel previewTableModel) {
        try {
            Edt.executeAndWait(() -> {
                previewTable.setModel(previewTableModel);
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; the preview may then be left
            // unchanged.
            Thread.currentThread().interrupt();
        }
    }

    public void setSpreadsheetFileError(String message) {
        try {
            Edt.executeAndWait(() -> {
                ClcMessages.showError(contents, "Import Metadata", message);
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setSpreadsheetFileError(String message, String stacktrace) {
        try {
            Edt.executeAndWait(() -> {
                ClcMessages.showError(contents, "Import Metadata", message, stacktrace);
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds a browser for single local files limited to the Excel import filter.
     */
    public static FileBrowser getExcelFileBrowser() {
        FileFilter fileFilter = ExcelImportPlugin.EXCEL_IMPORT_FILE_FILTER;
        FileBrowser fb = new FileBrowser(FileBrowser.SelectionMode.FILES_ONLY, fileFilter, true);
        fb.setRemoteAndUpdate(false);
        return fb;
    }
}
