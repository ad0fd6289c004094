/*
 * Reads a CSV, TSV or Excel file through TabularLoader once, on the first triggerInit, getColumns
 * or getRows, and keeps the result. The first row names the columns, and later rows are entries
 * padded with empty cells to the widest line. detectType picks each column's type by trying parse
 * with each candidate in turn; every cell is then parsed to that type, so getValue gives typed
 * values and getDisplayValue the raw text. With firstColumnIsKey set, an empty or repeated key
 * gets an error on column 0.
 */
package com.zalvevio.progene.base.metadata.importsource;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.datatypes.bioinformatics.metadata.bridge.MetadataTableObjectImpl;
import com.zalvevio.progene.base.tabular.TabularLoader;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * A CSV, TSV or Excel file read as a table: the first row holds the column names, the rest the
 * entries. Each column gets the narrowest type all its non-empty cells fit: whole number, decimal
 * number, yes/no (true/false), date, date and time, else text.
 */
public class TabularFileAsImportableTable implements ImportableTable {

    private final File file;
    private final TabularFileMetadataSettings settings;

    /**
     * These fields are volatile because ensureInit reads columns without the lock; columns is
     * written last and marks a finished load.
     */
    private volatile List<FileColumn> columns;
    private volatile List<FileRow> rows;

    public TabularFileAsImportableTable(File file, TabularFileMetadataSettings settings) {
        this.file = file;
        this.settings = settings;
    }

    public File getFile() {
        return file;
    }

    public TabularFileMetadataSettings getSettings() {
        return settings;
    }

    @Override
    public String getName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The part after the last dot is dropped, so "samples.csv" gives "samples" and "a.b.tsv"
        // gives "a.b"; a leading dot, as in ".csv", keeps the whole name.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public synchronized void triggerInit() throws ImportableTableException {
        if (columns != null) {
            return;
        }
        List<String[]> cells;
        try {
            cells = TabularLoader.load(file);
        } catch (IOException e) {
            throw new ImportableTableException(e.getMessage(), e);
        }
        // A file with no lines at all has no header and is an error; a header with no entries
        // gives columns with no rows.
        if (cells.isEmpty()) {
            throw new ImportableTableException("The file " + file.getName() + " has no header row");
        }
        String[] header = cells.get(0);
        List<String[]> body = cells.subList(1, cells.size());
        // The width is the longest line, header included, so a line with extra cells adds unnamed
        // columns instead of losing those cells.
        int width = header.length;
        for (String[] line : body) {
            width = Math.max(width, line.length);
        }

        List<FileColumn> newColumns = new ArrayList<>(width);
        Set<String> usedNames = new HashSet<>();
        for (int i = 0; i < width; i++) {
            // A missing or blank header cell is named by its 1-based position, so the third
            // becomes "Column 3".
            String name = i < header.length && !header[i].isBlank() ? header[i] : "Column " + (i + 1);
            String unique = name;
            // Repeated names get a counter starting at 2: three headers "A" become "A", "A (2)"
            // and "A (3)", as each failed add to usedNames moves on to the next number.
            for (int n = 2; !usedNames.add(unique); n++) {
                unique = name + " (" + n + ")";
            }
            List<String> texts = new ArrayList<>(body.size());
            for (String[] line : body) {
                texts.add(i < line.length ? line[i] : "");
            }
            newColumns.add(new FileColumn(MetadataTableObjectImpl.getColumnId(i), unique, i, detectType(texts)));
        }

        List<FileRow> newRows = new ArrayList<>(body.size());
        Set<Object> seenKeys = new HashSet<>();
        for (String[] line : body) {
            String[] texts = new String[width];
            Object[] values = new Object[width];
            String[] errors = new String[width];
            for (FileColumn column : newColumns) {
                int i = column.index;
                texts[i] = i < line.length ? line[i] : "";
                // Blank cells become null; the others are parsed with the detected type, which
                // they all fit because detectType tested every non-blank text of the column with
                // the same parse.
                values[i] = texts[i].isBlank() ? null : parse(column.type, texts[i]);
            }
            // Keys are compared by parsed value, so in a whole-number column "1" and "01" both
            // give 1, and the second is reported as a repeat.
            if (settings.isFirstColumnIsKey() && width > 0) {
                if (values[0] == null) {
                    errors[0] = "The key column must have a value";
                } else if (!seenKeys.add(values[0])) {
                    errors[0] = "The key '" + texts[0] + "' occurs more than once";
                }
            }
            newRows.add(new FileRow(texts, values, errors));
        }
        // rows is set before columns, since a non-null columns tells ensureInit and triggerInit
        // that the load is done.
        rows = newRows;
        columns = newColumns;
    }

    private void ensureInit() {
        // getColumns and getRows cannot throw the checked exception, so a load failure here is
        // rethrown as IllegalStateException; call triggerInit first to receive it as an
        // ImportableTableException.
        if (columns == null) {
            try {
                triggerInit();
            } catch (ImportableTableException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    @Override
    public List<? extends ImportableTableColumn> getColumns() {
        ensureInit();
        return Collections.unmodifiableList(columns);
    }

    @Override
    public List<? extends ImportableTableRow> getRows() {
        ensureInit();
        return Collections.unmodifiableList(rows);
    }

    @Override
    public boolean isSameAs(ImportableTable other) {
        if (!(other instanceof TabularFileAsImportableTable)) {
            return false;
        }
        TabularFileAsImportableTable that = (TabularFileAsImportableTable) other;
        // The same file with equal settings counts as the same source, since one file read with
        // other date patterns or another key setting can give other types and errors.
        return Objects.equals(file, that.file) && Objects.equals(settings, that.settings);
    }

    private MetadataColumnType<?> detectType(List<String> texts) {
        // Order matters: the first type that every non-blank cell fits wins, so a column of 0 and
        // 1 becomes whole numbers rather than yes/no, and a column of 1 and 2.5 becomes decimal.
        List<MetadataColumnType<?>> candidates = List.of(MetadataColumnType.LONG, MetadataColumnType.DOUBLE, MetadataColumnType.BOOLEAN,
                MetadataColumnType.DATE, MetadataColumnType.DATE_TIME);
        boolean anyValue = false;
        for (String text : texts) {
            anyValue |= !text.isBlank();
        }
        if (!anyValue) {
            return MetadataColumnType.STRING;
        }
        for (MetadataColumnType<?> candidate : candidates) {
            boolean all = true;
            for (String text : texts) {
                if (!text.isBlank() && parse(candidate, text) == null) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return candidate;
            }
        }
        return MetadataColumnType.STRING;
    }

    /**
     * The text as a value of the type, or null if it does not fit.
     */
    private Object parse(MetadataColumnType<?> type, String text) {
        String t = text.trim();
        if (type == MetadataColumnType.STRING) {
            // Text keeps the untrimmed cell, while every other type parses the trimmed one.
            return text;
        }
        if (type == MetadataColumnType.LONG) {
            // At most 18 digits, so Long.valueOf cannot overflow; a longer run of digits fails
            // here and is tried as a decimal next.
            return t.matches("[-+]?\\d{1,18}") ? Long.valueOf(t) : null;
        }
        if (type == MetadataColumnType.DOUBLE) {
            try {
                // Accepts forms like "3", "3.", ".5" and "1e-3", but not "NaN" or "Infinity",
                // which Double.valueOf alone would take.
                return t.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ? Double.valueOf(t) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (type == MetadataColumnType.BOOLEAN) {
            String l = t.toLowerCase(Locale.ROOT);
            return l.equals("true") ? Boolean.TRUE : l.equals("false") ? Boolean.FALSE : null;
        }
        if (type == MetadataColumnType.DATE) {
            return parseWith(t, settings.getDateFormat(), DateTimeFormatter.ISO_LOCAL_DATE, LocalDate::parse,
                    (s, f) -> LocalDate.parse(s, f));
        }
        if (type == MetadataColumnType.DATE_TIME) {
            // After the settings' pattern, a date and time is tried as year-month-day, a space and
            // hours and minutes with optional seconds, and then as ISO with a T between date and
            // time.
            return parseWith(t, settings.getDateTimeFormat(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]"), LocalDateTime::parse,
                    (s, f) -> LocalDateTime.parse(s, f));
        }
        return null;
    }

    private static <T> T parseWith(String text, String pattern, DateTimeFormatter iso, Function<String, T> isoParser,
            java.util.function.BiFunction<String, DateTimeFormatter, T> parser) {
        // A null or blank pattern goes straight to the ISO forms; a pattern that is invalid or
        // that the text does not fit also falls through to them rather than failing.
        if (pattern != null && !pattern.isBlank()) {
            try {
                return parser.apply(text, DateTimeFormatter.ofPattern(pattern, Locale.getDefault()));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                // Fall back to ISO below.
            }
        }
        try {
            // Tries the given ISO formatter, then the type's own parse method, and returns null
            // only when both fail.
            return parser.apply(text, iso);
        } catch (DateTimeParseException e) {
            try {
                return isoParser.apply(text);
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    private static final class FileColumn implements ImportableTableColumn {
        private final String id;
        private final String name;
        private final int index;
        private final MetadataColumnType<?> type;

        private FileColumn(String id, String name, int index, MetadataColumnType<?> type) {
            this.id = id;
            this.name = name;
            this.index = index;
            this.type = type;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public MetadataColumnType<?> getColumnType() {
            return type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class FileRow implements ImportableTableRow {
        private final String[] texts;
        private final Object[] values;
        private final String[] errors;

        private FileRow(String[] texts, Object[] values, String[] errors) {
            this.texts = texts;
            this.values = values;
            this.errors = errors;
        }

        @Override
        public Object getValue(ImportableTableColumn column) {
            // Columns must come from this table's getColumns, since each is cast to FileColumn and
            // its index picks the cell.
            return values[((FileColumn) column).index];
        }

        @Override
        public String getDisplayValue(ImportableTableColumn column) {
            return texts[((FileColumn) column).index];
        }

        @Override
        public String getErrorMessage(ImportableTableColumn column) {
            // Only column 0 can hold an error, and only when the key setting is on; all other
            // cells return null.
            return errors[((FileColumn) column).index];
        }
    }
}
