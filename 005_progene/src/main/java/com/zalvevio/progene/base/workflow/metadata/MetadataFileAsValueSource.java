/*
 * Reads a delimited text file once, in fromFile, into keyed rows and answers metadata lookups from
 * them. The separator is chosen from the header line, every later line is split with it, and each
 * row is keyed by its first cell. The file and url are only carried along. The file's absolute
 * path serves as the origin when sources are compared.
 */
package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata from a text file: tab, comma or semicolon separated, a header line with the column
 * names, the first column naming the objects.
 */
public final class MetadataFileAsValueSource implements MetadataValueSource {

    private final File file;
    private final ClcUrlBean url;
    private final KeyedRows rows;

    private MetadataFileAsValueSource(File file, ClcUrlBean url, KeyedRows rows) {
        this.file = file;
        this.url = url;
        this.rows = rows;
    }

    public static MetadataFileAsValueSource fromFile(File file, ClcUrlBean url) throws MetadataValueParseException {
        List<String> lines;
        try {
            // An unreadable file, or one that is not valid UTF-8, ends in a parse exception that
            // carries the cause.
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MetadataValueParseException("Cannot read " + file.getName() + ": " + e.getMessage(), e);
        }
        // Blank lines are dropped first, so the header is the first non-blank line.
        lines.removeIf(l -> l.trim().isEmpty());
        if (lines.isEmpty()) {
            throw new MetadataValueParseException("The file " + file.getName() + " is empty");
        }
        String separator = separatorOf(lines.get(0));
        List<String> header = split(lines.get(0), separator);
        // A single column would hold only keys and leave no value to look up.
        if (header.size() < 2) {
            throw new MetadataValueParseException("The file " + file.getName() + " needs a key column and at least one more column");
        }
        KeyedRows rows = new KeyedRows(header);
        for (int i = 1; i < lines.size(); i++) {
            List<String> cells = split(lines.get(i), separator);
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < header.size(); c++) {
                // Short lines get null for their missing cells, and cells beyond the header are
                // dropped. For example, header "id,age,sex" and line "S1,40" give {id=S1, age=40,
                // sex=null}.
                row.put(header.get(c), c < cells.size() ? cells.get(c) : null);
            }
            // Lines with an empty first cell are skipped. A repeated key replaces the values of
            // the earlier row.
            String key = cells.isEmpty() ? "" : cells.get(0);
            if (!key.isEmpty()) {
                rows.put(key, row);
            }
        }
        return new MetadataFileAsValueSource(file, url, rows);
    }

    private static String separatorOf(String header) {
        // The first of tab, comma and semicolon found in the header wins, so a header with both
        // tabs and commas is split on tabs. If none is found, tab is used, the header becomes one
        // cell, and the size check fails.
        for (String each : new String[] { "\t", ",", ";" }) {
            if (header.contains(each)) {
                return each;
            }
        }
        return "\t";
    }

    private static List<String> split(String line, String separator) {
        List<String> cells = new ArrayList<>();
        // The separator is quoted so it is matched literally. The limit of -1 keeps trailing empty
        // cells, so "a,b," gives three cells.
        for (String each : Arrays.asList(line.split(java.util.regex.Pattern.quote(separator), -1))) {
            String cell = each.trim();
            // Quotes are removed after splitting, and only one pair around the whole trimmed cell
            // is removed.
            if (cell.length() >= 2 && cell.startsWith("\"") && cell.endsWith("\"")) {
                cell = cell.substring(1, cell.length() - 1);
            }
            cells.add(cell);
        }
        return cells;
    }

    public File getFile() {
        return file;
    }

    public ClcUrlBean getUrl() {
        return url;
    }

    @Override
    public Object getOrigin() {
        return file.getAbsoluteFile();
    }

    @Override
    public List<String> getColumnNames() {
        return rows.getColumns();
    }

    /** The values of each row of the file, in column order. */
    public List<List<String>> getRows() {
        return rows.getRows();
    }

    @Override
    public String getMetadataValue(WorkflowInputObject inputObject, String column) throws MetadataValueException {
        return rows.get(inputObject, column);
    }
}
