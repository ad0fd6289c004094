/*
 * Reads a user-chosen spreadsheet, treats its first row as column names and the remaining rows as
 * metadata, validates them and shows a preview. The view's file browser calls setSelectedFile on
 * every change. That method converts the URL to a file, reads all rows through an iterator, checks
 * the column names and the first-column keys, then either stores the data or clears it and reports
 * an error through the view. The stored file doubles as the validity flag that gates committing.
 * On leaving the step, the header and rows are handed to the next step.
 */
package com.zalvevio.progene.metadata.importsteps;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.util.MetadataImportTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.workflow.execution.wizard.NonEditableDefaultTableModel;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.OldExcelFormatException;
import org.slf4j.Logger;

public class SelectSpreadsheetStepModel extends ClcWizardStepModel {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, SelectSpreadsheetStepModel.class);

    private final SelectSpreadsheetStepView view;
    private final AssociateDataStepModel nextStep;

    /**
     * A non-null file means the current selection passed every check; isValidDataSelected and
     * isCommitable rely on this, so each failure path resets it to null.
     */
    private File selectedSpreadsheetFile = null;
    private String[] headerLine = null;
    private String[][] contentLines = null;

    public SelectSpreadsheetStepModel(AssociateDataStepModel nextStep) {
        setDescription("Selection of metadata to import");
        view = new SelectSpreadsheetStepView(this);
        this.nextStep = nextStep;
    }

    @Override
    public String getUniqueStepID() {
        return "import-metadata-select-spreadsheet";
    }

    @Override
    public String getShortDescription() {
        return "Select spreadsheet";
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    @Override
    public boolean isCommitable() {
        return isValidDataSelected();
    }

    @Override
    public ClcWizardStepModel next() {
        return nextStep;
    }

    public void setSelectedFile(ClcUrlBean spreadsheetFile) {
        // A null URL, such as a cleared browser, resets the state and notifies listeners without
        // showing any error.
        if (spreadsheetFile==null) {
            setNoReadableDataSelected();
            fireModelChanged();
            return;
        }

        File selectedSpreadsheetFile;
        try {
            selectedSpreadsheetFile = ParameterFactoryManager.getParameterFactory().getFileFromUrl(spreadsheetFile);
        } catch (InvalidClcUrlException icue) {
            LOGGER.error("Could not convert ClcUrlBean " + spreadsheetFile + " to File: ", icue);
            view.setSpreadsheetFileError("Internal error locating spreadsheet file, sorry", stacktraceToString(icue));
            setNoReadableDataSelected();
            fireModelChanged();
            return;
        }

        // Try-with-resources closes the iterator on every path, including the exception branches
        // below; each row arrives as an Object and is cast to String[].
        try (MetadataImportTools.ClosableIterator iter = MetadataImportTools.getSpreadsheetRowIterator(selectedSpreadsheetFile)) {
            if (iter.hasNext()) {
                String[] headerLine = (String[]) iter.next();
                if (!iter.hasNext()) {
                    setInvalidDataSelected("The speadsheet is empty except for a header line", headerLine, new String[0][]);
                }
                else {
                    String[][] contentLines = getAllRows(iter);
                    // contentLines is non-empty here, so findWidestRowWidth cannot throw; a result
                    // of 0 means every data row has zero cells.
                    int maxWidth = findWidestRowWidth(contentLines);
                    if (maxWidth==0) {
                        setInvalidDataSelected("The spreadsheet is empty, except for a header line", headerLine, contentLines);
                    } else {
                        // Pads the header with nulls so every data column has a header entry; for
                        // example, 3 names with a widest row of 5 cells gives a header of length 5
                        // whose last two entries are null until checkAndFixColumnNames fills them.
                        if (headerLine.length < maxWidth) {
                            headerLine = Arrays.copyOf(headerLine, maxWidth);
                        }
                        // The table model is built before the name check because its default
                        // column names are used to fill null header entries.
                        TableModel tableModel = new NonEditableDefaultTableModel(contentLines, headerLine);
                        String errorMessage = checkAndFixColumnNames(tableModel,headerLine);
                        if (errorMessage==null) {
                            errorMessage = checkForNullOrDuplicateKeys(contentLines);
                        }
                        if (errorMessage==null) {
                            setValidDataSelected(selectedSpreadsheetFile, headerLine, contentLines, tableModel);
                        } else {
                            setInvalidDataSelected(errorMessage, tableModel);
                        }
                    }
                }
            }
            else {
                setInvalidDataSelected("The speadsheet is empty", new String[0], new String[0][]);
            }
        } catch (OldExcelFormatException oefe) {
            view.setSpreadsheetFileError(
                "Unfortunately the format of the selected spreadsheet is not supported." +
                " To use it you will have to convert the file to a newer format or a different type of file.",
                stacktraceToString(oefe));
            setNoReadableDataSelected();
        } catch (IOException exc) {
            view.setSpreadsheetFileError("There was en error reading the file " +
                selectedSpreadsheetFile.getName(), stacktraceToString(exc));
            setNoReadableDataSelected();
        }
        // Reached after success and after the caught read errors, so listeners re-evaluate
        // isCommitable in either case.
        fireModelChanged();
    }

    private static String[][] getAllRows(MetadataImportTools.ClosableIterator iter) {
        List<String[]> lines = new ArrayList<>();
        while (iter.hasNext()) {
            lines.add((String[]) iter.next());
        }
        return lines.toArray(new String[lines.size()][]);
    }

    private static int findWidestRowWidth(String[][] contentLines) {
        // Takes the maximum row length; an empty array yields no maximum and throws, which
        // setSelectedFile avoids by checking for a data row first.
        OptionalInt width = Stream.of(contentLines).mapToInt(line-> line.length).max();
        return width.orElseThrow(()-> new IllegalArgumentException("No content lines"));
    }

    /**
     * Works in two passes and returns null on success or a user message on failure. The first pass
     * rejects a repeated non-null name. The second replaces each null entry with the model's
     * column name for that index, writing into the caller's array, and fails if that default
     * collides with a name already used.
     */
    public static String checkAndFixColumnNames(TableModel model, String[] headerLine) {
        // The initial capacity of twice the header length lets all names fit under the default
        // load factor without rehashing.
        Set<String> names = new HashSet<>(2*headerLine.length);
        for (String name : headerLine) {
            if (name != null && !names.add(name)) {
                return "More than one column is named \'" + name +
                    "’ in the selected spreadsheet.\n" +
                    "Please ensure that each column name is unique and try importing again.";
            }
        }
        for (int index=0; index < headerLine.length; index++) {
            String name = headerLine[index];
            if (name==null) {
                name = model.getColumnName(index);
                if (!names.add(name)) {
                    LOGGER.info("Default column name from table model, "+name+", introduces a duplicate in header " + Arrays.toString(headerLine));
                    return "A value in the first row of the spreadsheet is missing and a default value cannot be used.\n" +
                           "Please ensure that the first row of the spreadsheet is complete and try importing again.";
                }
                headerLine[index] = name;
            }
        }
        return null;
    }

    static String checkForNullOrDuplicateKeys(String[][] contentLines) {
        // The capacity of about 4/3 of the row count keeps all keys under the default 0.75 load
        // factor.
        Set<String> values = new HashSet<>(4 * contentLines.length / 3 + 1);
        for (String[] row : contentLines) {
            // A row with no cells counts as a missing key; the scan stops at the first missing or
            // repeated key, so only one duplicate is reported.
            String value = row.length > 0 ? row[0] : null;
            if (value == null) {
                return "Values in the left-most column are used for finding the input sample data, so every row must contain a value in the first cell.\n" +
                        "Please ensure these values are present in the spreadsheet and try again.\n" +
                        "If you want a different key column, import your metadata via the Metadata Table Editor instead.\n";
            }
            if (!values.add(value)) {
                return "Values in the left-most column are used for finding the input sample data and must be unique to ensure consistency.\n" +
                        "Please ensure these values are unique in the spreadsheet and try again.\n" +
                        "If you want a different key column, import your metadata via the Metadata Table Editor instead.\n" +
                        "Example duplicate value in first column: \"" + value + "\".";
            }
        }
        return null;
    }

    private static String stacktraceToString(Exception exception) {
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Data is passed on only when the selection is valid; otherwise the next step is not updated.
     */
    @Override
    protected void stepExited() {
        if(isValidDataSelected()) {
            nextStep.setSpreadsheetData(headerLine, contentLines);
        }
        super.stepExited();
    }

    /**
     * Clears the stored data and empties the preview; any error message is shown separately by the
     * caller.
     */
    private void setNoReadableDataSelected() {
        selectedSpreadsheetFile = null;
        headerLine = null;
        contentLines = null;
        view.setPreviewData(new DefaultTableModel());
    }

    /**
     * The parameters shadow the fields, so the preview still shows the rejected rows while the
     * stored data is cleared.
     */
    private void setInvalidDataSelected(String errorMessage, String[] headerLine, String[][] contentLines) {
        selectedSpreadsheetFile = null;
        this.headerLine = null;
        this.contentLines = null;
        view.setPreviewData(new NonEditableDefaultTableModel(contentLines, headerLine));
        view.setSpreadsheetFileError(errorMessage);
    }

    private void setInvalidDataSelected(String errorMessage, TableModel tableModel) {
        selectedSpreadsheetFile = null;
        headerLine = null;
        contentLines = null;
        view.setPreviewData(tableModel);
        view.setSpreadsheetFileError(errorMessage);
    }

    /**
     * requireNonNull keeps the rule that a non-null file implies a header and content are also
     * present.
     */
    private void setValidDataSelected(File selectedSpreadsheetFile, String[] headerLine, String[][] contentLines, TableModel tableModel) {
        this.selectedSpreadsheetFile = Objects.requireNonNull(selectedSpreadsheetFile);
        this.headerLine = Objects.requireNonNull(headerLine);
        this.contentLines = Objects.requireNonNull(contentLines);
        view.setPreviewData(tableModel);
    }

    private boolean isValidDataSelected() {
        return selectedSpreadsheetFile != null;
    }

    /**
     * These getters return the stored arrays themselves, or null when no valid selection exists.
     */
    public String[] getMetadataColumnNames() {
        return headerLine;
    }

    public String[][] getMetadata() {
        return contentLines;
    }

    public File getSelectedSpreadsheetFile() {
        return selectedSpreadsheetFile;
    }
}
