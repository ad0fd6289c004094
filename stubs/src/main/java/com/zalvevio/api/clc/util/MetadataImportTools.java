// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Reads metadata from spreadsheets (first sheet) and delimited text files, one String[] per row. */
public final class MetadataImportTools {
    private MetadataImportTools() {
    }

    /** An iterator over rows (String[]) that must be closed. */
    public interface ClosableIterator extends Iterator<Object>, AutoCloseable {
        @Override
        void close() throws IOException;
    }

    public enum Separator {
        TAB("Tab", '\t'), COMMA("Comma", ','), SEMICOLON("Semicolon", ';');

        private final String title;
        private final char symbol;

        Separator(String title, char symbol) {
            this.title = title;
            this.symbol = symbol;
        }

        public char getSymbol() {
            return symbol;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    public static boolean isSpreadsheet(File file) {
        String n = file.getName().toLowerCase(Locale.ROOT);
        return n.endsWith(".xls") || n.endsWith(".xlsx");
    }

    public static ClosableIterator getSpreadsheetRowIterator(File file) throws IOException {
        Workbook workbook;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            workbook = WorkbookFactory.create(in);
        }
        List<String[]> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        if (workbook.getNumberOfSheets() > 0) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                int last = Math.max(0, row.getLastCellNum());
                String[] values = new String[last];
                for (int i = 0; i < last; i++) {
                    Cell c = row.getCell(i);
                    values[i] = c == null ? "" : formatter.formatCellValue(c);
                }
                rows.add(values);
            }
        }
        workbook.close();
        Iterator<String[]> it = rows.iterator();
        return new ClosableIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Object next() {
                return it.next();
            }

            @Override
            public void close() {
            }
        };
    }

    /** Lines split at the separator; quoted fields may contain separators and doubled quotes. */
    public static ClosableIterator getTextFileLineIterator(File file, Charset charset, char separator, char quote) throws IOException {
        BufferedReader reader = Files.newBufferedReader(file.toPath(), charset);
        return new ClosableIterator() {
            private String next = reader.readLine();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Object next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                String line = next;
                try {
                    next = reader.readLine();
                } catch (IOException e) {
                    next = null;
                }
                return split(line, separator, quote);
            }

            @Override
            public void close() throws IOException {
                reader.close();
            }
        };
    }

    static String[] split(String line, char separator, char quote) {
        List<String> fields = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == quote && i + 1 < line.length() && line.charAt(i + 1) == quote) {
                    b.append(quote);
                    i++;
                } else if (c == quote) {
                    quoted = false;
                } else {
                    b.append(c);
                }
            } else if (c == quote) {
                quoted = true;
            } else if (c == separator) {
                fields.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        fields.add(b.toString());
        return fields.toArray(new String[0]);
    }
}
