package com.zalvevio.progene.base.tabular;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.clc.util.MetadataImportTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads tabular files (Excel workbooks, comma, tab or semicolon separated text) into rows of
 * cells.
 */
public final class TabularLoader {

    public static final ClcFileFilter EXCEL_FILE_FILTER = new ClcFileFilter(new String[] { "xls", "xlsx" }, "Excel files (*.xls, *.xlsx)");

    public static final ClcFileFilter TABULAR_FILE_FILTER = new ClcFileFilter(new String[] { "csv", "tsv", "txt", "xls", "xlsx" },
            "Tabular files (*.csv, *.tsv, *.txt, *.xls, *.xlsx)");

    private static final char QUOTE = '"';

    private TabularLoader() {
    }

    /**
     * All rows of the file: the first sheet of an Excel workbook, or the lines of a text file split
     * at its separator. Rows whose cells are all blank are left out.
     */
    public static List<String[]> load(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("File not found: " + file.getPath());
        }
        List<String[]> rows = new ArrayList<>();
        boolean excel = EXCEL_FILE_FILTER.accept(file);
        char separator = excel ? 0 : detectSeparator(file);
        try (MetadataImportTools.ClosableIterator iterator = excel
                ? MetadataImportTools.getSpreadsheetRowIterator(file)
                : MetadataImportTools.getTextFileLineIterator(file, StandardCharsets.UTF_8, separator, QUOTE)) {
            while (iterator.hasNext()) {
                String[] cells = (String[]) iterator.next();
                if (!isBlankRow(cells)) {
                    rows.add(Arrays.stream(cells).map(c -> c == null ? "" : c.trim()).toArray(String[]::new));
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not read " + file.getName() + ": " + e.getMessage(), e);
        }
        return rows;
    }

    /**
     * Comma for .csv and tab for .tsv; otherwise the most frequent of tab, comma and semicolon in
     * the first line (tab when none occurs).
     */
    static char detectSeparator(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".csv")) {
            return ',';
        }
        if (name.endsWith(".tsv")) {
            return '\t';
        }
        String firstLine;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            firstLine = reader.readLine();
        }
        if (firstLine == null) {
            return '\t';
        }
        char best = '\t';
        long bestCount = firstLine.chars().filter(c -> c == '\t').count();
        for (char candidate : new char[] { ',', ';' }) {
            long count = firstLine.chars().filter(c -> c == candidate).count();
            if (count > bestCount) {
                best = candidate;
                bestCount = count;
            }
        }
        return best;
    }

    private static boolean isBlankRow(String[] cells) {
        for (String cell : cells) {
            if (cell != null && !cell.isBlank()) {
                return false;
            }
        }
        return true;
    }
}
