// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataConstraintViolationException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** All reading and changing of metadata tables and of data elements' associations with their rows. */
public final class MetadataBridge {
    private static final MetadataBridge INSTANCE = new MetadataBridge();
    private static final String ASSOCIATIONS = "metadata.associations";
    private final Map<String, MetadataTableObject> tables = new HashMap<>();
    private final Map<MetadataTableReference, Set<ClcObject>> associated = new HashMap<>();

    private MetadataBridge() {
    }

    public static MetadataBridge instance() {
        return INSTANCE;
    }

    public MetadataTableObject createTableObject(String name) {
        MetadataTableObject t = new MetadataTableObject(name);
        register(t);
        return t;
    }

    private synchronized MetadataTableReference register(MetadataTableObject t) {
        if (t.getId() == null) {
            t.setId(UUID.randomUUID().toString());
        }
        tables.put(t.getId(), t);
        return MetadataTableReference.fromObjectId(t.getId());
    }

    public MetadataTableReference tableReferenceFrom(MetadataTableObject table) {
        return register(table);
    }

    public MetadataTableReference tableReferenceFrom(PersistenceStructure structure) {
        if (structure.getObject() instanceof MetadataTableObject) {
            return register((MetadataTableObject) structure.getObject());
        }
        return MetadataTableReference.fromObjectId(structure.getId());
    }

    /** The table a reference points to, or null if it is not known here. */
    public synchronized MetadataTableObject tableObjectFrom(MetadataTableReference reference, Object context) {
        return tables.get(reference.objectId());
    }

    public List<MetadataColumn<?>> columnsOf(MetadataTableObject table) {
        return new ArrayList<>(table.columns);
    }

    public MetadataColumn<?> keyColumnOf(MetadataTableObject table) {
        for (MetadataColumn<?> c : table.columns) {
            if (c.constraint() == MetadataColumnConstraint.KEY) {
                return c;
            }
        }
        return null;
    }

    /** Key value to row id, for tables with a key column (empty otherwise). */
    public Map<Object, Long> keyMapOf(MetadataTableObject table) {
        Map<Object, Long> map = new LinkedHashMap<>();
        MetadataColumn<?> key = keyColumnOf(table);
        if (key != null) {
            for (Map.Entry<Long, MetadataRow> e : table.rows.entrySet()) {
                map.put(e.getValue().valueAt(key), e.getKey());
            }
        }
        return map;
    }

    public MetadataRow row(MetadataTableObject table, long rowId) {
        return table.rows.get(rowId);
    }

    public MetadataRow row(MetadataTableObject table, Long rowId) {
        return table.rows.get(rowId);
    }

    public MetadataTableModel asTableModel(MetadataTableObject table) {
        return new MetadataTableModel(table);
    }

    /** The given columns of every row, in row order; the surrogate id column gives the row id. */
    public MetadataTable select(MetadataTableObject table, List<? extends MetadataColumn<?>> columns) {
        MetadataTable.Builder b = MetadataTable.build(table.getName(), columns);
        for (Map.Entry<Long, MetadataRow> e : table.rows.entrySet()) {
            MetadataRow.Builder rb = MetadataRow.build();
            for (MetadataColumn<?> c : columns) {
                if (c == null) {
                    continue;
                }
                rb.put(c, c.equals(MetadataColumn.surrogateId()) ? e.getKey() : e.getValue().valueAt(c));
            }
            b.add(rb.done());
        }
        return b.done();
    }

    public void addColumns(MetadataTableObject table, List<? extends MetadataColumn<?>> columns) {
        for (MetadataColumn<?> c : columns) {
            if (c.constraint() == MetadataColumnConstraint.KEY && keyColumnOf(table) != null) {
                throw new MetadataConstraintViolationException("The table already has a key column");
            }
            table.columns.add(c);
        }
        table.changed();
    }

    /** Adds text columns at a position, making names unique by appending " (2)", " (3)"... */
    public List<MetadataColumn<String>> addUniquelyNamedColumns(MetadataTableObject table, int position, List<String> names) {
        Set<String> used = new HashSet<>();
        Set<String> ids = new HashSet<>();
        for (MetadataColumn<?> c : table.columns) {
            used.add(c.name());
            ids.add(c.id());
        }
        List<MetadataColumn<String>> added = new ArrayList<>();
        int pos = Math.max(0, Math.min(position, table.columns.size()));
        for (String name : names) {
            String unique = name;
            for (int i = 2; used.contains(unique); i++) {
                unique = name + " (" + i + ")";
            }
            used.add(unique);
            String id = unique;
            while (ids.contains(id)) {
                id = UUID.randomUUID().toString();
            }
            ids.add(id);
            MetadataColumn<String> c = MetadataColumn.newInstance(id, unique, null, MetadataColumnType.STRING);
            table.columns.add(pos++, c);
            added.add(c);
        }
        table.changed();
        return added;
    }

    /** Replaces the column with the same id, converting its values to the new type. */
    public void updateColumn(MetadataTableObject table, MetadataColumn<?> newColumn, MetadataColumnType.MetadataConversionParameter parameter) {
        for (int i = 0; i < table.columns.size(); i++) {
            MetadataColumn<?> old = table.columns.get(i);
            if (old.id().equals(newColumn.id())) {
                table.columns.set(i, newColumn);
                for (Map.Entry<Long, MetadataRow> e : table.rows.entrySet()) {
                    Object v = e.getValue().valueAt(old);
                    Object converted = v == null ? null : newColumn.type().coerce(convertText(old.type().asString(v), parameter));
                    e.setValue(MetadataRow.build().putAll(e.getValue()).put(newColumn, converted).done());
                }
                table.changed();
                return;
            }
        }
    }

    private static String convertText(String text, MetadataColumnType.MetadataConversionParameter parameter) {
        if (text != null && parameter == MetadataColumnType.DecimalSeparator.COMMA) {
            return text.replace(".", "").replace(',', '.');
        }
        if (text != null && !text.isBlank() && parameter instanceof MetadataColumnType.DateParseFormat) {
            try {
                return java.time.LocalDate.parse(text.trim(), ((MetadataColumnType.DateParseFormat) parameter).getFormatter()).toString();
            } catch (java.time.format.DateTimeParseException e) {
                return text;
            }
        }
        if (text != null && !text.isBlank() && parameter instanceof MetadataColumnType.DateTimeParseFormat) {
            try {
                return java.time.LocalDateTime.parse(text.trim(), ((MetadataColumnType.DateTimeParseFormat) parameter).getFormatter())
                        .format(MetadataColumnType.DateTimeParseFormat.ISO_24H.getFormatter());
            } catch (java.time.format.DateTimeParseException e) {
                return text;
            }
        }
        return text;
    }

    /** The first value that cannot be converted to the type, if any. */
    public Optional<String> canConvertColumn(MetadataTableObject table, MetadataColumn<?> column, MetadataColumnType<?> type,
            MetadataColumnType.MetadataConversionParameter parameter) {
        for (MetadataRow r : table.rows.values()) {
            Object v = r.valueAt(column);
            if (v != null) {
                String s = column.type().asString(v);
                if (!type.accepts(convertText(s, parameter))) {
                    return Optional.of(s);
                }
            }
        }
        return Optional.empty();
    }

    public void removeColumn(MetadataTableObject table, String columnId) {
        table.columns.removeIf(c -> c.id().equals(columnId));
        table.changed();
    }

    /** True when every row has a value in the column and no two are equal. */
    public boolean isCandidateKeyColumn(MetadataTableObject table, String columnId) {
        MetadataColumn<?> column = null;
        for (MetadataColumn<?> c : table.columns) {
            if (c.id().equals(columnId)) {
                column = c;
            }
        }
        if (column == null) {
            return false;
        }
        Set<Object> seen = new HashSet<>();
        for (MetadataRow r : table.rows.values()) {
            Object v = r.valueAt(column);
            if (v == null || !seen.add(v)) {
                return false;
            }
        }
        return true;
    }

    private void checkKey(MetadataTableObject table, MetadataRow row, Long replacedRowId) {
        MetadataColumn<?> key = keyColumnOf(table);
        if (key == null) {
            return;
        }
        Object v = row.valueAt(key);
        if (v == null) {
            throw new MetadataConstraintViolationException("The key column '" + key.name() + "' must have a value");
        }
        for (Map.Entry<Long, MetadataRow> e : table.rows.entrySet()) {
            if (!e.getKey().equals(replacedRowId) && v.equals(e.getValue().valueAt(key))) {
                throw new MetadataConstraintViolationException("The key '" + v + "' is already in the table");
            }
        }
    }

    /** Adds rows at the end; returns their new row ids. */
    public List<Long> addRows(MetadataTableObject table, List<MetadataRow> rows) {
        List<Long> ids = new ArrayList<>();
        for (MetadataRow r : rows) {
            checkKey(table, r, null);
            long id = table.nextRowId++;
            table.rows.put(id, r);
            ids.add(id);
        }
        table.changed();
        return ids;
    }

    /** The row's values replace those of the columns it has values for; the other columns keep theirs. */
    public void updateRow(MetadataTableObject table, Long rowId, MetadataRow row) {
        MetadataRow old = table.rows.get(rowId);
        MetadataRow merged = old == null ? row : MetadataRow.build().putAll(old).putAll(row).done();
        checkKey(table, merged, rowId);
        table.rows.put(rowId, merged);
        table.changed();
    }

    public void removeRows(MetadataTableObject table, long[] rowIds) {
        for (long id : rowIds) {
            table.rows.remove(id);
        }
        table.changed();
    }

    public boolean hasExternalReferences(MetadataTableObject table) {
        return !table.externalReferences.isEmpty();
    }

    public void addExternalReference(MetadataTableObject table, MetadataRowExternalReference reference) {
        table.externalReferences.add(reference);
        table.changed();
    }

    /** External references of the given rows, from the tables known here. */
    public List<MetadataRowExternalReference> getExternalReferences(Collection<MetadataRowReference> rows, Object context) {
        List<MetadataRowExternalReference> result = new ArrayList<>();
        for (MetadataRowReference r : rows) {
            MetadataTableObject t = tableObjectFrom(r.tableReference(), context);
            if (t != null) {
                for (MetadataRowExternalReference e : t.externalReferences) {
                    if (e.getRowId() == r.rowId()) {
                        result.add(e);
                    }
                }
            }
        }
        return result;
    }

    /** The element's metadata associations (a copy: jobs may change them meanwhile). */
    public synchronized List<MetadataAssociation> associationsOf(ClcObject element) {
        return new ArrayList<>(kept(element));
    }

    /** The associations kept with the element. */
    @SuppressWarnings("unchecked")
    private synchronized List<MetadataAssociation> kept(ClcObject element) {
        Object a = element.getAnnotation(ASSOCIATIONS);
        if (a == null) {
            a = new ArrayList<MetadataAssociation>();
            element.addAnnotation(ASSOCIATIONS, a);
        }
        return (List<MetadataAssociation>) a;
    }

    /** Associates the element with a row; an earlier association with the same table is replaced. */
    public void associate(ClcObject element, MetadataAssociation association) {
        synchronized (this) {
            List<MetadataAssociation> list = kept(element);
            list.removeIf(a -> a.rowReference().tableReference().equals(association.rowReference().tableReference()));
            list.add(association);
            for (Set<ClcObject> s : associated.values()) {
                s.remove(element);
            }
            associated.computeIfAbsent(association.rowReference().tableReference(), t -> java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()))
                    .add(element);
        }
        element.setDirty(true);
    }

    /** The data elements associated with rows of the table. */
    public synchronized List<ClcObject> associatedObjects(MetadataTableReference table) {
        Set<ClcObject> s = associated.get(table);
        return s == null ? new ArrayList<>() : new ArrayList<>(s);
    }

    /** Removes the element's association with the table; returns it, or null if there was none. */
    public MetadataAssociation dissociate(ClcObject element, MetadataTableReference table) {
        MetadataAssociation removed = null;
        synchronized (this) {
            List<MetadataAssociation> list = kept(element);
            for (MetadataAssociation a : list) {
                if (a.rowReference().tableReference().equals(table)) {
                    list.remove(a);
                    Set<ClcObject> s = associated.get(table);
                    if (s != null) {
                        s.remove(element);
                    }
                    removed = a;
                    break;
                }
            }
        }
        if (removed != null) {
            element.setDirty(true);
        }
        return removed;
    }
}
