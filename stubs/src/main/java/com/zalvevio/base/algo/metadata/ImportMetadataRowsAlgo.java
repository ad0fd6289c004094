// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads rows from a file into the input metadata table. The header row names the columns (matched to
 * the table's columns by name, ignoring case; other columns are skipped). A row whose key is already
 * in the table updates that row, other rows are added.
 */
public class ImportMetadataRowsAlgo extends Algo {
    public static final String CLASS_KEY = "import_metadata_rows";

    public ImportMetadataRowsAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Import Metadata Rows";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ImportMetadataRowsParameters(parameters));
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        MetadataTableObject table = null;
        for (ClcObject o : getInputObjects()) {
            if (o instanceof MetadataTableObject) {
                table = (MetadataTableObject) o;
            }
        }
        if (table == null) {
            throw new AlgoException("No metadata table to import rows into");
        }
        File file = new ImportMetadataRowsParameters(getParameters()).file.getLocalFile();
        if (file == null || !file.isFile()) {
            throw new AlgoException("No file to import from");
        }
        List<List<String>> cells;
        try {
            cells = read(file);
        } catch (IOException e) {
            throw new AlgoException("Could not read " + file.getName() + ": " + e.getMessage());
        }
        if (cells.isEmpty()) {
            throw new AlgoException("The file " + file.getName() + " is empty");
        }
        MetadataBridge bridge = MetadataBridge.instance();
        List<MetadataColumn<?>> tableColumns = bridge.columnsOf(table);
        List<MetadataColumn<?>> fileColumns = new ArrayList<>();
        for (String name : cells.get(0)) {
            MetadataColumn<?> match = null;
            for (MetadataColumn<?> c : tableColumns) {
                if (c.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                    match = c;
                }
            }
            fileColumns.add(match);
        }
        MetadataColumn<?> keyColumn = bridge.keyColumnOf(table);
        if (keyColumn != null && !fileColumns.contains(keyColumn)) {
            throw new AlgoException("The file has no column '" + keyColumn.name() + "' for the key");
        }
        List<MetadataRow> added = new ArrayList<>();
        int updated = 0;
        for (int r = 1; r < cells.size(); r++) {
            List<String> line = cells.get(r);
            MetadataRow.Builder b = MetadataRow.build();
            boolean any = false;
            Object key = null;
            for (int c = 0; c < fileColumns.size() && c < line.size(); c++) {
                MetadataColumn<?> column = fileColumns.get(c);
                String text = line.get(c);
                if (column == null || text == null || text.trim().isEmpty()) {
                    continue;
                }
                try {
                    b.put(column, text);
                } catch (RuntimeException e) {
                    throw new AlgoException("Row " + (r + 1) + ": '" + text + "' is not a valid " + column.type().getName() + " for column '"
                            + column.name() + "'");
                }
                any = true;
                if (column.equals(keyColumn)) {
                    key = column.type().coerce(text);
                }
            }
            if (!any) {
                continue;
            }
            MetadataRow row = b.done();
            Long rowId = key == null ? null : bridge.keyMapOf(table).get(key);
            if (rowId != null) {
                MetadataRow merged = MetadataRow.build().putAll(bridge.row(table, rowId)).putAll(row).done();
                bridge.updateRow(table, rowId, merged);
                updated++;
            } else {
                added.add(row);
            }
        }
        if (!added.isEmpty()) {
            bridge.addRows(table, added);
        }
        handler.postMessage("Added " + added.size() + " rows and updated " + updated + " rows", this);
        handler.postOutputObjects(Collections.singletonList(table), this);
    }

    /** The cells of the file: the first sheet of a workbook, else tab (or, for .csv, comma) separated text. */
    static List<List<String>> read(File file) throws IOException {
        String name = file.getName().toLowerCase();
        List<List<String>> rows = new ArrayList<>();
        if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            DataFormatter formatter = new DataFormatter();
            try (Workbook wb = WorkbookFactory.create(file, null, true)) {
                Sheet sheet = wb.getSheetAt(0);
                for (Row row : sheet) {
                    List<String> line = new ArrayList<>();
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        Cell cell = row.getCell(c);
                        line.add(cell == null ? null : formatter.formatCellValue(cell));
                    }
                    rows.add(line);
                }
            }
            return rows;
        }
        char separator = name.endsWith(".csv") ? ',' : '\t';
        for (String text : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!text.isBlank()) {
                rows.add(split(text, separator));
            }
        }
        return rows;
    }

    /** Splits a line; fields may be in double quotes ("" for a quote). */
    private static List<String> split(String line, char separator) {
        List<String> fields = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    sb.append('"');
                    i++;
                } else if (ch == '"') {
                    quoted = false;
                } else {
                    sb.append(ch);
                }
            } else if (ch == '"' && sb.length() == 0) {
                quoted = true;
            } else if (ch == separator) {
                fields.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        fields.add(sb.toString());
        return fields;
    }
}
