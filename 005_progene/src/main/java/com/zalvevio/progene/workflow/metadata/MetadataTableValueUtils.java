/*
 * Reads the distinct string values of one named column of a metadata table. getMetadataValues
 * first resolves the column by exact name through findColumn, which throws if no column matches.
 * It then walks every row and collects each row's string value in first-seen order.
 */
package com.zalvevio.progene.workflow.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MetadataTableValueUtils {

    public static List<String> getMetadataValues(MetadataTable table, String column) {
        MetadataColumn<?> col = findColumn(table, column);
        Collection<MetadataRow> rows = table.rows();
        // LinkedHashSet drops duplicates but keeps first-occurrence order, so rows holding A, B, A
        // yield the list [A, B].
        Set<String> values = new LinkedHashSet<String>();
        for (MetadataRow row : rows) {
            String str = row.stringAt(col);
            values.add(str);
        }
        return new ArrayList<String>(values);
    }

    private static MetadataColumn<?> findColumn(MetadataTable table, String columnName) {
        List<MetadataColumn<?>> columns = table.columns();
        for(MetadataColumn<?> column : columns) {
            if(columnName.equals(column.name())) {
                return column;
            }
        }
        Collection<String> alternatives = new ArrayList<String>(columns.size());
        for (MetadataColumn<?> column : columns) {
            alternatives.add(column.name());
        }
        // The message lists every existing column name so a misspelt name can be spotted; matching
        // above is case-sensitive because it uses equals.
        throw new IllegalArgumentException("No such column " + columnName + "; had " + alternatives);
    }


}
