// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.exportplugins;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.io.ExportPlugin;
import com.zalvevio.api.base.math.misc.SingleInt;
import com.zalvevio.api.free.datatypes.ClcTableModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;

/** Writes tables to Excel workbooks with Apache POI; the nested classes are the .xls and .xlsx formats. */
public abstract class ExcelExportPlugin extends ExportPlugin {
    public static final String HEADER_STYLE = "header";
    public static final String TEXT_STYLE = "text";
    public static final String NUMBER_STYLE = "number";
    public static final String DATE_STYLE = "date";

    public abstract Workbook createWorkbook();

    public abstract ClcFileFilter getExportFormat();

    /** The most rows a sheet of this format holds. */
    protected abstract int getMaxRows();

    @Override
    public String getDescription() {
        return getExportFormat().getDescription();
    }

    /** The named cell styles used by writeTabular. */
    public Map<String, CellStyle> createCellStyle(Workbook workbook) {
        Map<String, CellStyle> styles = new HashMap<>();
        Font bold = workbook.createFont();
        bold.setBold(true);
        CellStyle header = workbook.createCellStyle();
        header.setFont(bold);
        styles.put(HEADER_STYLE, header);
        styles.put(TEXT_STYLE, workbook.createCellStyle());
        styles.put(NUMBER_STYLE, workbook.createCellStyle());
        CellStyle date = workbook.createCellStyle();
        date.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        styles.put(DATE_STYLE, date);
        return styles;
    }

    /** A valid sheet name from the text, unique among (and added to) the used names. */
    public static String createSheetName(String text, Set<String> usedNames) {
        String base = WorkbookUtil.createSafeSheetName(text == null || text.isBlank() ? "Sheet" : text);
        String name = base;
        for (int i = 2; containsIgnoreCase(usedNames, name); i++) {
            String suffix = " (" + i + ")";
            name = (base.length() + suffix.length() > 31 ? base.substring(0, 31 - suffix.length()) : base) + suffix;
        }
        usedNames.add(name);
        return name;
    }

    private static boolean containsIgnoreCase(Set<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the column names and then the rows of the table to the sheet from row rowIndex.n on;
     * rowIndex is left after the last row written. Numbers stay numbers, dates dates, the rest text.
     */
    public void writeTabular(ClcTableModel model, Sheet sheet, SingleInt rowIndex, Map<String, CellStyle> styles,
            CreationHelper creationHelper) throws ExcelMaxRowExceededException {
        int columns = model.getColumnCount();
        if (rowIndex.n + model.getRowCount() + 1 > getMaxRows()) {
            throw new ExcelMaxRowExceededException("The table '" + model.getHeaderText() + "' has more rows than a sheet holds ("
                    + getMaxRows() + ")");
        }
        Row header = sheet.createRow(rowIndex.n++);
        for (int c = 0; c < columns; c++) {
            Cell cell = header.createCell(c);
            cell.setCellValue(creationHelper.createRichTextString(model.getColumnName(c)));
            cell.setCellStyle(styles.get(HEADER_STYLE));
        }
        for (int r = 0; r < model.getRowCount(); r++) {
            Row row = sheet.createRow(rowIndex.n++);
            for (int c = 0; c < columns; c++) {
                Object value = model.getValueAt(r, c);
                if (value == null) {
                    continue;
                }
                Cell cell = row.createCell(c);
                if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                    cell.setCellStyle(styles.get(NUMBER_STYLE));
                } else if (value instanceof Boolean) {
                    cell.setCellValue((Boolean) value);
                } else if (value instanceof java.util.Date) {
                    cell.setCellValue((java.util.Date) value);
                    cell.setCellStyle(styles.get(DATE_STYLE));
                } else {
                    cell.setCellValue(creationHelper.createRichTextString(value.toString()));
                    cell.setCellStyle(styles.get(TEXT_STYLE));
                }
            }
        }
    }

    /** Excel 97-2003 (.xls). */
    public static class ExcelXlsExportPlugin extends ExcelExportPlugin {
        private static final ClcFileFilter FILTER = new ClcFileFilter(new String[] {"xls"}, "Excel 97-2007 (.xls)");

        @Override
        public Workbook createWorkbook() {
            return new HSSFWorkbook();
        }

        @Override
        public ClcFileFilter getExportFormat() {
            return FILTER;
        }

        @Override
        protected int getMaxRows() {
            return SpreadsheetVersion.EXCEL97.getMaxRows();
        }

        @Override
        public String getClassKey() {
            return "xls_export_plugin";
        }
    }

    /** Excel 2007 and later (.xlsx). */
    public static class ExcelXlsxExportPlugin extends ExcelExportPlugin {
        private static final ClcFileFilter FILTER = new ClcFileFilter(new String[] {"xlsx"}, "Excel 2010 (.xlsx)");

        /** Needs poi-ooxml on the class path (found by POI's WorkbookFactory). */
        @Override
        public Workbook createWorkbook() {
            try {
                return WorkbookFactory.create(true);
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Writing .xlsx needs the poi-ooxml library", e);
            }
        }

        @Override
        public ClcFileFilter getExportFormat() {
            return FILTER;
        }

        @Override
        protected int getMaxRows() {
            return SpreadsheetVersion.EXCEL2007.getMaxRows();
        }

        @Override
        public String getClassKey() {
            return "xlsx_export_plugin";
        }
    }

    /** A table has more rows than a sheet of the format holds. */
    public static class ExcelMaxRowExceededException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExcelMaxRowExceededException(String message) {
            super(message);
        }
    }
}
