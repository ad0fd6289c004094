/*
 * Holds the columns and rows of a preview, storing each list as passed. Column compares by name
 * and Row compares by cells and objects, which lets the view's snapshot check detect unchanged
 * content.
 */
package com.zalvevio.progene.actions.metadata;

import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class PreviewTable {

	private final List<Column> columns;
	private final List<Row> rows;

	public PreviewTable(List<Column> columns, List<Row> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public List<Row> getRows() {
		return rows;
	}

	public static class Column {
		private final String name;
		public Column(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Column) {
				final Column column = (Column) obj;
				// The name must not be null, or equals throws a NullPointerException.
				return name.equals(column.name);
			}
			return false;
		}
		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	public static class Row {
		private final List<String> cells;
		private final Collection<? extends ClcObject> objects;
		/**
		 * Filled lazily on the first getFormattedObjects call and reused afterwards.
		 */
		private String formattedObjects;
		public Row(List<String> cells, Collection<? extends ClcObject> objects) {
			this.cells = cells;
			this.objects = objects;
		}
		public List<String> getCells() {
			return cells;
		}
		public Collection<? extends ClcObject> getObjects() {
			return objects;
		}
		public String getFormattedObjects() {
			if (formattedObjects == null) {
				// A single object shows just its name; any other count, including zero, goes to
				// StringTools.enumerateExamples with the object names.
				if (objects.size() == 1) {
					final ClcObject object = objects.iterator().next();
					formattedObjects = object.getName();
				} else {
					formattedObjects = StringTools.enumerateExamples(objects, o -> o.getName());
				}
			}
			return formattedObjects;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Row) {
				final Row row = (Row) obj;
				// The cached formattedObjects is left out because it derives from objects;
				// hashCode uses the same two fields.
				return cells.equals(row.cells) && objects.equals(row.objects);
			}
			return false;
		}
		@Override
		public int hashCode() {
			return Objects.hash(cells, objects);
		}
	}

}
