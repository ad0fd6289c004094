/*
 * Backs a dialog that edits the columns of a metadata table one column at a time. The current
 * column's name, description, constraint and type sit in bindable properties, and listeners on
 * those properties send every user edit to fieldChanged. fieldChanged validates the edit, marks
 * pending changes and enables or disables the Swing actions. applyChanges writes pending edits to
 * the table through MetadataBridge before any navigation, insert or import. Each table change runs
 * inside an undo and event block with a history entry, and is pushed as an EditCommand whose undo
 * and redo keep the local column list in step. Listeners receive a column-change event when a
 * column is reloaded and a field-change event after each validated edit.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataConstraintViolationException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.binding.DefaultProperty;
import com.zalvevio.api.clc.gui.binding.Property;
import com.zalvevio.api.clc.gui.components.SimpleAction;
import com.zalvevio.api.clc.util.MetadataImportTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class EditColumnsDialogModel {


	// text strings
	static final String FIELD_NOT_SET = "(Not set)";
	static final String NO_COLUMNS = "No columns";
	/**
	 * The %,d specifiers apply locale grouping, so index 0 of 1500 columns shows as "Column 1 of
	 * 1,500" in an English locale.
	 */
	static final String COLUMN_NAV_FORMAT = "Column %,d of %,d";
	static final String NEW_COLUMN_NAME = "New column";
	static final String NAME_REQUIRED = "Please enter a name for the column";
	static final String NAME_IN_USE = "The name is already in use. Please enter a new name.";

	// column type enumeration
	static final List<MetadataColumnType<?>> COLUMN_TYPES 
		= Collections.unmodifiableList(Arrays.asList( new MetadataColumnType<?>[] {
				MetadataColumnType.STRING, 
				MetadataColumnType.LONG,
				MetadataColumnType.DOUBLE,
				MetadataColumnType.BOOLEAN,
				MetadataColumnType.DATE,
				MetadataColumnType.DATE_TIME
			}));

	/**
	 * Wires the dialog's undo and redo to the table's own undo manager and passes a null context.
	 */
	static EditColumnsDialogModel newInstance( MetadataTableObject table ) {
		return EditColumnsDialogModel.newInstance(table, new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override public void actionPerformed(ActionEvent e) {
				table.getUndoManager().undo();
			}
		}, new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override public void actionPerformed(ActionEvent e) {
				table.getUndoManager().redo();
			}
		}, null );
	}

	static EditColumnsDialogModel newInstance( MetadataTableObject table, Action globalUndo, Action globalRedo, ApplicationContext context ) {
		return new EditColumnsDialogModel( table, globalUndo, globalRedo, context );
	}

	/**
	 * The table being edited; all structural changes go through MetadataBridge against it.
	 */
	private final MetadataTableObject table;
	/**
	 * Invoked before each local command is undone, so the table-level change is reverted together
	 * with the local column list.
	 */
	private final Action globalUndo;
	private final Action globalRedo;
	private final ApplicationContext context;

	private final Property<String> nameProperty;
	private final Property<String> descProperty;
	private final Property<MetadataColumnConstraint> constraintProperty;
	private final Property<MetadataColumnType<?>> typeProperty;
	private final Property<MetadataColumnType.DecimalSeparator> decimalProperty;
	private final Property<MetadataColumnType.DateParseFormat> dateFormatProperty;
	private final Property<MetadataColumnType.DateTimeParseFormat> dateTimeFormatProperty;

	/**
	 * Holds the format property (decimal, date or date-time) that the dialog should offer while
	 * converting a string column, or null when none applies.
	 */
	private final Property<Property<?>> conversionParameterProperty;
	private final Property<String> errorMessageProperty;
	private final Property<String> columnNavigationProperty;
	private final Property<Boolean> headersEnabledProperty;
	private final Property<Boolean> keyConstraintEnabledProperty;
	private final Property<Boolean> typeEnabledProperty;

	private final Action nextAction;
	private final Action prevAction;
	private final Action deleteAction;
	private final Action insertBeforeAction;
	private final Action insertAfterAction;
	private final Action importAction;
	private final Action undoAction;
	private final Action redoAction;
	private final Action confirmAction;
	private final Action cancelAction;

	/**
	 * Validation messages keyed by the field property they belong to; the LinkedHashMap keeps
	 * insertion order, so the earliest remaining error can be shown when the edited field itself
	 * has none.
	 */
	private final Map<Property<?>, String> errorMessages;

	/**
	 * Local list of the table's columns, indexed like columnIndex; every add, delete, update and
	 * undo keeps it in step with the table.
	 */
	private final List<MetadataColumn<?>> columns;

	private final EditColumnsEvent fieldChangeEvent;
	private final EditColumnsEvent columnChangeEvent;
	private final List<EditColumnsListener> editColumnsListeners;

	/**
	 * Both stacks keep the newest command on top; postCommand and fieldChanged clear redoStack, so
	 * redo is only possible directly after undo.
	 */
	private final Deque<EditCommand> undoStack = new ArrayDeque<EditCommand>();
	private final Deque<EditCommand> redoStack = new ArrayDeque<EditCommand>();

	/**
	 * The column currently shown, or null when the table has no columns (columnIndex is then -1).
	 */
	private MetadataColumn<?> column;
	private int columnIndex;
	/**
	 * True once the user has edited a field of the current column and the edit has not yet been
	 * applied or discarded.
	 */
	private boolean hasChanges;
	/**
	 * Set while refreshColumn loads the properties, so the property listeners do not treat
	 * programmatic values as user edits.
	 */
	private boolean ignoreFieldChanges;
	/**
	 * Format passed to canConvertColumn and updateColumn when converting string values. It is
	 * reset to null on every type or format edit and whenever the fields are reloaded.
	 */
	private MetadataColumnType.MetadataConversionParameter conversionParameter = null;

	/**
	 * The order matters: properties, actions and the columns list must exist before the listeners
	 * are attached, and the listener list must exist before navigateTo, because refreshColumn
	 * fires an event to it.
	 */
	private EditColumnsDialogModel( MetadataTableObject metadataTable, Action globalUndo, Action globalRedo, ApplicationContext context ) {
		this.table = metadataTable;
		this.globalUndo = globalUndo;
		this.globalRedo = globalRedo;
		this.context = context;
		nameProperty = new DefaultProperty<String>("name", String.class);
		descProperty = new DefaultProperty<String>("desc", String.class);
		constraintProperty = new DefaultProperty<MetadataColumnConstraint>("constraint", MetadataColumnConstraint.class);
		typeProperty = new DefaultProperty<MetadataColumnType<?>>("type", classForColumnType());
		decimalProperty = new DefaultProperty<MetadataColumnType.DecimalSeparator>("decimal", classForDecimalType());
		dateFormatProperty = new DefaultProperty<MetadataColumnType.DateParseFormat>("date format", classForDateFormatType());
		dateTimeFormatProperty = new DefaultProperty<MetadataColumnType.DateTimeParseFormat>("date time format", classForDateTimeFormatType());
		conversionParameterProperty = new DefaultProperty<Property<?>>("conversion parameter", classForConversionParameterType());
		errorMessageProperty = new DefaultProperty<String>("error", String.class);
		columnNavigationProperty = new DefaultProperty<String>("nav", String.class);
		errorMessages = new LinkedHashMap<Property<?>,String>();
		// Each action delegates to a private method of this model; the context is passed to
		// SimpleAction's builder.
		prevAction = SimpleAction.build()
				.withIconPath("buttons/blue_arrow_left")
				.named("Prev")
				.describedAs("Previous column")
				.executing( this::prev )
				.done( context );
		nextAction = SimpleAction.build()
				.withIconPath("buttons/blue_arrow_right")
				.named("Next")
				.describedAs("Next column")
				.executing( this::next )
				.done( context );
		insertBeforeAction = SimpleAction.build()
				.withIconPath( "actions/insert_column_before" )
				.describedAs( "Insert a new column before this one" )
				.executing( this::insertBefore )
				.done( context );
		insertAfterAction = SimpleAction.build()
				.withIconPath( "actions/insert_column_after" )
				.describedAs( "Insert a new column after this one" )
				.executing( this::insertAfter )
				.done( context );
		deleteAction = SimpleAction.build()
				.withIconPath( "actions/delete_column" )
				.describedAs( "Delete this column" )
				.executing( this::delete )
				.done( context );
		undoAction = SimpleAction.build()
				.withIconPath( "actions/undo" )
				.describedAs( "Undo latest change" )
				.executing( this::undo )
				.done( context );
		importAction = SimpleAction.build()
				.withNoIcon()
				.named("Set Up Structure from File...")
				.describedAs("Imports column names from a metadata file")
				.executing( this::importColumns )
				.done( context );
		redoAction = SimpleAction.build()
				.withIconPath( "actions/redo" )
				.describedAs( "Redo latest change" )
				.executing( this::redo )
				.done( context );
		confirmAction = SimpleAction.build()
				.withIconPath( "buttons/green_checkmark" )
				.describedAs( "Confirm changes" )
				.executing( this::confirm )
				.done( context );
		cancelAction = SimpleAction.build()
				.withIconPath( "actions/close" )
				.describedAs( "Cancel" )
				.executing( this::cancel )
				.done( context );
		headersEnabledProperty = new DefaultProperty<Boolean>("can name and desc widgets", Boolean.class );
		keyConstraintEnabledProperty = new DefaultProperty<Boolean>("can use key constraint widget", Boolean.class );
		typeEnabledProperty = new DefaultProperty<Boolean>("can use type widget", Boolean.class );
		// On construction the local list is filled from the table; from here on this model updates
		// it alongside each table change.
		columns = MetadataBridge.instance().columnsOf(metadataTable);
		// validation
		nameProperty.addChangeListener( e -> fieldChanged(nameProperty) );
		descProperty.addChangeListener( e -> fieldChanged(descProperty) );
		constraintProperty.addChangeListener( e -> fieldChanged(constraintProperty) );
		typeProperty.addChangeListener( e -> fieldChanged(typeProperty) );
		// The three format properties report as a type edit, so picking a different format re-runs
		// the conversion check with the new format.
		decimalProperty.addChangeListener( e -> fieldChanged(typeProperty) );
		dateFormatProperty.addChangeListener( e -> fieldChanged(typeProperty) );
		dateTimeFormatProperty.addChangeListener( e -> fieldChanged(typeProperty) );

		this.columnChangeEvent = EditColumnsEvent.newColumnChangeInstance(this);
		this.fieldChangeEvent = EditColumnsEvent.newFieldChangeInstance(this);
		// CopyOnWriteArrayList lets a listener add listeners while an event is being fired without
		// a ConcurrentModificationException.
		this.editColumnsListeners = new CopyOnWriteArrayList<EditColumnsListener>();
		// Loads the first column, or the empty state; hasChanges is still false, so the
		// applyChanges call inside navigateTo does nothing here.
		navigateTo( 0 );
	}

	/**
	 * A generic Class literal cannot be written, so the raw class is cast through Class<?> to the
	 * parameterized type DefaultProperty needs.
	 */
	@SuppressWarnings("unchecked")
	private static Class<MetadataColumnType<?>> classForColumnType() {
		return (Class<MetadataColumnType<?>>) (Class<?>) MetadataColumnType.class;
	}

	private static Class<MetadataColumnType.DecimalSeparator> classForDecimalType() {
		return MetadataColumnType.DecimalSeparator.class;
	}
	private static Class<MetadataColumnType.DateParseFormat> classForDateFormatType() {
		return MetadataColumnType.DateParseFormat.class;
	}
	private static Class<MetadataColumnType.DateTimeParseFormat> classForDateTimeFormatType() {
		return MetadataColumnType.DateTimeParseFormat.class;
	}
	
	@SuppressWarnings("unchecked")
	private static Class<Property<?>> classForConversionParameterType() {
		return (Class<Property<?>>) (Class<?>) Property.class;
	}
	
	/**
	 * Any pending edit is written to the current column before the index moves, so it is never
	 * lost or applied to the wrong column.
	 */
	private void navigateTo( int columnIndex ) {
		// apply pending edits, then switch to the requested column
		applyChanges();
		// Clamps into range; with 5 columns, -1 becomes 0 and 7 becomes 4, while an empty list
		// gives min(0, -1) = -1, which refreshColumn treats as having no columns.
		this.columnIndex = Math.min(Math.max(0, columnIndex), columns.size()-1);
		refreshColumn();
	}

	/* ------------ model change feed ---------- */

	private void refreshColumn() {
		// Reloads every field from the column at columnIndex, discarding unapplied edits, errors
		// and any chosen conversion format, and resets which actions are enabled.
		this.errorMessages.clear();
		this.errorMessageProperty.setValue(null);
		this.hasChanges = false;
		refreshUndoRedo();
		insertAfterAction.setEnabled(true);
		confirmAction.setEnabled(true);
		importAction.setEnabled(true);
		// Guards the setValue calls below so the listeners do not mark the freshly loaded values
		// as changes.
		this.ignoreFieldChanges = true;
		// Resets the format choices to their defaults so each column starts with DOT, ISO and
		// ISO_24H.
		this.decimalProperty.setValue(MetadataColumnType.DecimalSeparator.DOT);
		this.conversionParameterProperty.setValue(null);
		this.conversionParameter = null;
		this.dateFormatProperty.setValue(MetadataColumnType.DateParseFormat.ISO);
		this.dateTimeFormatProperty.setValue(MetadataColumnType.DateTimeParseFormat.ISO_24H);
		// In the empty state only insert-after and import remain usable; insertAfter then adds at
		// index 0.
		if ( columnIndex < 0 ) {
			// no columns
			this.column = null;
			disableNavigation();
			nameProperty.setValue(null);
			descProperty.setValue(null);
			constraintProperty.setValue( MetadataColumnConstraint.NONE );
			typeProperty.setValue(MetadataColumnType.STRING);
			deleteAction.setEnabled(false);
			insertBeforeAction.setEnabled(false);
			columnNavigationProperty.setValue(EditColumnsDialogModel.NO_COLUMNS);
			headersEnabledProperty.setValue(false);
			keyConstraintEnabledProperty.setValue(false);
			typeEnabledProperty.setValue(false);
		} else {
			// there are columns
			column = columns.get(columnIndex);
			nameProperty.setValue( column.name() );
			descProperty.setValue( column.description() );
			constraintProperty.setValue( column.constraint() );
			typeProperty.setValue( column.type() );
			deleteAction.setEnabled(true);
			insertBeforeAction.setEnabled(true);
			// The current column always exists in this branch, so canChangeType yields true and
			// typeEnabledProperty is set to true.
			enableNavigationBasedOnCurrentColumnIndex();
			columnNavigationProperty.setValue( String.format(
					EditColumnsDialogModel.COLUMN_NAV_FORMAT, columnIndex+1, columns.size() ) );
			headersEnabledProperty.setValue(true);
			// The key constraint widget is enabled only when MetadataBridge reports the column as
			// a candidate key column.
			keyConstraintEnabledProperty.setValue(canChangeKeyColumn());
			typeEnabledProperty.setValue(canChangeType());
		}
		this.ignoreFieldChanges = false;
		// Fired after ignoreFieldChanges is cleared, so listeners see the final state of all
		// properties.
		fireEditColumnsEvent(columnChangeEvent);
	}

	/**
	no prev, no next, no delete
	 */
	private void disableNavigation() {
		deleteAction.setEnabled(false);
		prevAction.setEnabled(false);
		nextAction.setEnabled(false);
	}

	/**
	enable prev if columnIndex > 0
	enable next if columnIndex < columns.size()-1
	 */
	 private void enableNavigationBasedOnCurrentColumnIndex() {
		// With a single column, index 0 is both first and last, so Prev and Next are both
		// disabled.
		final boolean isAtFirst = (columnIndex == 0);
		final boolean isAtLast = (columnIndex == columns.size()-1);
		prevAction.setEnabled( ! isAtFirst );
		nextAction.setEnabled( ! isAtLast );
	}

	/* ---------- properties ------- */

	static List<MetadataColumnType<?>> availableTypes() {
		return EditColumnsDialogModel.COLUMN_TYPES;
	}

	Property<String> nameProperty() {
		return nameProperty;
	}

	Property<String> descProperty() {
		return descProperty;
	}

	Property<MetadataColumnConstraint> constraintProperty() {
		return constraintProperty;
	}

	Property<MetadataColumnType<?>> typeProperty() {
		return typeProperty;
	}

	Property<MetadataColumnType.DecimalSeparator> decimalProperty() {
		return decimalProperty;
	}

	/**
	 * Its value is the format property to show, not a flag; the dialog shows that property's
	 * widget only while the value is non-null.
	 */
	public Property<Property<?>> conversionParameterVisibleProperty() {
		return conversionParameterProperty;
	}

	Property<MetadataColumnType.DateParseFormat> dateFormatProperty() {
		return dateFormatProperty;
	}

	Property<MetadataColumnType.DateTimeParseFormat> dateTimeFormatProperty() {
		return dateTimeFormatProperty;
	}
	
	/**
	 * Name and description share one enable flag, so they are always enabled or disabled together.
	 */
	Property<Boolean> nameEnabledProperty() {
		return headersEnabledProperty;
	}

	Property<Boolean> descEnabledProperty() {
		return headersEnabledProperty;
	}

	Property<Boolean> constraintEnabledProperty() {
		return keyConstraintEnabledProperty;
	}

	Property<Boolean> typeEnabledProperty() {
		return typeEnabledProperty;
	}

	Property<String> errorMessageProperty() {
		return errorMessageProperty;
	}

	/**
	 * True while the field's last validation left a message for it.
	 */
	boolean hasError(Property<?> property) {
		return errorMessages.containsKey(property);
	}

	Property<String> columnNavigationProperty() {
		return columnNavigationProperty;
	}

	/* ------------------ action accessors ---------------- */

	Action prevAction() { return prevAction; }
	Action nextAction() { return nextAction; }
	Action deleteAction() { return deleteAction; }
	Action insertBeforeAction() { return insertBeforeAction; }
	Action insertAfterAction() { return insertAfterAction; }
	Action undoAction() { return undoAction; }
	Action redoAction() { return redoAction; }
	Action importAction() { return importAction; }
	Action confirmAction() { return confirmAction; }
	Action cancelAction() { return cancelAction; }

	/* ----------------- actions -------- */

	private void prev() {
		assert( prevAction.isEnabled() );
		// navigateTo applies pending edits first; the disabled action at index 0 keeps the index
		// from going below 0.
		navigateTo( columnIndex-1 );
	}

	private void next() {
		assert( nextAction.isEnabled() );
		navigateTo( columnIndex+1 );
	}

	private void insertBefore() {
		assert( insertBeforeAction.isEnabled() );
		// Pending edits are applied while columnIndex still refers to the edited column, before
		// the insertion shifts it right.
		applyChanges();
		// The new column takes the current index, so it is the one shown by refreshColumn and the
		// old column moves to index + 1.
		MetadataColumn<?> column = add(columnIndex);
		postCommand(new AddColumnCommand(column, columnIndex));
		refreshColumn();
	}

	private void insertAfter() {
		assert( insertAfterAction.isEnabled() );
		applyChanges();
		// Pre-increment inserts at index + 1 and makes the new column current; e.g. index 2 puts
		// the new column at 3, and in the empty state -1 becomes 0.
		MetadataColumn<?> column = add(++columnIndex);
		postCommand(new AddColumnCommand(column, columnIndex));
		refreshColumn();
	}

	private void importColumns() {
		assert( importAction().isEnabled() );
		// Context is cast to WorkbenchManager to open the file dialog and show messages against
		// the main frame.
		final EditColumnsImportHeaderDialog dialog = new EditColumnsImportHeaderDialog((WorkbenchManager) context);
		final File selectedFile = dialog.getSelectedFile();
		// Nothing happens unless the user confirmed the dialog and a file is selected.
		if (dialog.getLastUserResponse().equals(ClcDialog.USER_CONFIRMED) && selectedFile != null) {
			try {
				final List<String> columnNames = importColumns(selectedFile, dialog.getSelectedEncoding(), dialog.getSelectedSeparator());
				ClcMessages.showInformation(((WorkbenchManager) context).getCurrentMainFrame(),
						getImportMessage(columnNames.size(), MetadataImportTools.isSpreadsheet(selectedFile)),
						"Result of import", ClcMessages.getDimensionForLongMessage());
				// After a successful import, whether or not any columns were added, the view
				// returns to the first column.
				navigateTo( 0 );
			} catch (IOException e) {
				// A read or format failure is reported to the user; the table is left as the
				// import left it.
				ClcMessages.showError(((WorkbenchManager) context).getCurrentMainFrame(), "Error parsing file",
						"Error parsing '" + selectedFile.getAbsolutePath() + "':" + e.getMessage());
			}
		}
	}

	/**
	 * For zero columns, plain-text files get an extra hint about encoding and separator, since a
	 * wrong choice there can hide the headers; spreadsheets do not.
	 */
	protected static String getImportMessage(int columnCount, boolean isSpreadsheet) {
		String result;
		if (columnCount == 0) {
			result = "No new columns found.";
			if (!isSpreadsheet) {
				result += "" + Platform.getLineSeparator() + Platform.getLineSeparator() + "If the selected file contains columns that should be appended to this table, please ensure that the correct encoding and separator are selected.";
			}
		} else {
			result = StringTools.capitalizeFirstLetter(StringTools.getNumberAsString(columnCount)) + " " + StringTools.getCountedForm(columnCount, "column") + " defined." + Platform.getLineSeparator() + "Click on the OK button to proceed to specifying the data type for each column so the metadata itself can be imported using the Manage Data tool." + Platform.getLineSeparator() + "Please also designate one column as the key column. Key column contents are used when automatically associating samples with metadata.";
		}
		return result;
	}

	/**
	 * @param file input spreadsheet or delimited text file; its first line holds the headers to be added
	 * @param encoding the encoding to be used when reading a text file
	 * @param separator the separator to be used in the file
	 * @return the list of confirmed new column names
	 * @throws IOException in case of io or formatting errors
	 */
	protected List<String> importColumns(File file, String encoding, MetadataImportTools.Separator separator) throws IOException {
		// Commits the current column's edits before the import adds columns and shifts
		// columnIndex.
		applyChanges();
		final List<String> columnNames = new ArrayList<String>();
		if (file != null) {
			// Try-with-resources closes the iterator whether or not reading the header row fails.
			try (final MetadataImportTools.ClosableIterator lineIterator = getLineIterator(file, encoding, separator)) {
				// Only the first row is read; it holds the header names, and an empty file adds
				// nothing.
				if (lineIterator.hasNext()) {
					// Existing columns are fetched from the table afresh to check the header names
					// against.
					final List<MetadataColumn<?>> metadataColumns = MetadataBridge.instance().columnsOf(table);
					final String[] headers = (String[]) lineIterator.next();
					// get all columns but those that already exist
					for (int i = 0; i < headers.length; i++) {
						final String header = Null.valueOf(headers[i]);
						final MetadataColumn<?> mdColumn = getMetadataColumn(metadataColumns, header);
						// only add non-existent columns and non-empty header names
						if(mdColumn == null && !Null.isEmpty(header)) {
							columnNames.add(header);
						}
					}
					if(!Null.isEmpty(columnNames)) {
						// add new columns at the end of the table
						final List<MetadataColumn<String>> addedColumns = addColumns(columnNames, columns.size());
						// Moves the index forward by the number of imported names; e.g. index 2
						// with 3 new names becomes 5.
						columnIndex += columnNames.size();
						// must be added after the columns have been added to the model
						postCommand(new ImportColumnsCommand(addedColumns, columnIndex));
						// Reloads the column at the adjusted index and fires a column-change
						// event.
						refreshColumn();
					}
				}
			}
		}
		return columnNames; // return the added columns - if any
	}

	/**
	 * Spreadsheet files are read as rows directly; other files are parsed as delimited text using
	 * the chosen charset and separator symbol.
	 */
	private static MetadataImportTools.ClosableIterator getLineIterator(File file, String encoding, MetadataImportTools.Separator separator) throws IOException {
		if(MetadataImportTools.isSpreadsheet(file)) {
			return MetadataImportTools.getSpreadsheetRowIterator(file);
		} else {
			// A double quote is the quote character; Charset.forName throws an unchecked exception
			// for an unknown or unsupported encoding name.
			return MetadataImportTools.getTextFileLineIterator(file, Charset.forName(encoding), separator.getSymbol(), '"');
		}
	}

	/**
	 * Matches columns whose name equals the given one exactly, case included.
	 */
	private static Filter<MetadataColumn<?>> columnNameFilter(final String name) {
		return new Filter<MetadataColumn<?>>() {
			@Override
			public boolean doesInclude(MetadataColumn<?> column) {
				return name.equals(column.name());
			}
		};
	}

	/**
	 * The caller treats a null result as meaning that no column in the list has the given name.
	 */
	private static MetadataColumn<?> getMetadataColumn(List<MetadataColumn<?>> metadataColumns, String header) {
		return (MetadataColumn<?>) IterableTools.filter(metadataColumns, columnNameFilter(header));
	}

	/**
	 * Adds all names in one undo and event block with one history entry, so they are recorded
	 * together rather than one by one.
	 */
	private List<MetadataColumn<String>> addColumns(List<String> newColumnNames, int position) throws MetadataConstraintViolationException {
		table.startUndoAndEventBlock("Adding columns");	
		// MetadataBridge chooses the final names; the history entry and the local list use the
		// names of the returned columns.
		final List<MetadataColumn<String>> newColumns = MetadataBridge.instance().addUniquelyNamedColumns(table, position, newColumnNames);
		HistoryEntry entry = new HistoryEntry( "Columns added", context );	
		for(MetadataColumn<String> newColumn : newColumns) {
			entry.addParameterEntry( "Added column", newColumn.name() );
			// The post-increment keeps the columns in the returned order; e.g. position 4 fills
			// indices 4, 5 and 6.
			this.columns.add( position++, newColumn );			
		}
		table.addHistory(entry);	
		table.endUndoAndEventBlock();
		return newColumns;
	}

	private void delete() {
		assert( deleteAction.isEnabled() );
		// The command records the deleted column and its index so undo can reinsert it where it
		// was.
		delete( column, columnIndex );
		postCommand(new DeleteColumnCommand(column, columnIndex));
		// Deleting the last column steps back one; e.g. removing index 4 of 5 shows index 3, and
		// removing the only column yields -1, the empty state.
		columnIndex = Math.min(columnIndex, columns.size()-1);
		refreshColumn();
	}

	/**
	 * Undo first discards unapplied field edits, if there are any; only a second undo reverts a
	 * committed command.
	 */
	private void undo() {
		assert( undoAction.isEnabled() );
		if ( hasChanges ) {
			refreshColumn();
		} else {
			// The command moves to the redo stack before being reverted, so redo can re-apply it.
			EditCommand command = undoStack.pop();
			redoStack.push(command);
			// The table-level undo runs before the command adjusts the local list and reloads the
			// view.
			globalUndo.actionPerformed(null);
			command.undo();
			refreshUndoRedo();
		}
	}

	/**
	 * Mirrors undo: the table-level redo runs first, then the command restores the local list and
	 * reloads the column.
	 */
	private void redo() {
		assert( redoAction.isEnabled() );
		EditCommand command = redoStack.pop();
		undoStack.push(command);
		globalRedo.actionPerformed(null);
		command.redo();
		refreshUndoRedo();
	}

	/**
	 * Applies pending edits without moving, then reloads the column so the fields show the stored
	 * values.
	 */
	private void confirm() {
		assert( confirmAction.isEnabled() );
		applyChanges();
		refreshColumn();
	}

	/**
	 * Discards unapplied edits by reloading the current column from the local list.
	 */
	private void cancel() {
		assert( cancelAction.isEnabled() );
		refreshColumn();
	}

	/**
	 * Turns the pending field values into a table update and an undoable command; reached from
	 * navigation, inserts, deletes-free paths, imports and confirm.
	 */
	private void applyChanges() {
		// if we're not in a changed state, there's nothing to do.
		if ( ! hasChanges ) {
			return;
		}
		// The flag is cleared first so a later call cannot apply the same edits twice, even when
		// no update follows.
		hasChanges = false;
		refreshUndoRedo();
		// compare the altered column to the original one.
		// if it's still the same, we can chicken out now
		final MetadataColumn<?> oldColumn = column;
		// Keeps the current column's id, so the update targets the same column.
		final MetadataColumn<?> newColumn = columnFromFields();
		// When the edits leave the column equal to the original, e.g. a name changed and changed
		// back, no update or command is recorded.
		if ( ! newColumn.equals(oldColumn) ) {
			update(oldColumn, newColumn, columnIndex);
			postCommand(new UpdateColumnCommand(oldColumn, newColumn, columnIndex));
		}
	}

	/* ------------ table backend -------- */

	private void update(MetadataColumn<?> oldColumn, MetadataColumn<?> newColumn, int columnIndex) {
		// The history entry lists only the attributes that differ between the old and the new
		// column.
		final HistoryEntry entry = new HistoryEntry( "Changed column", context );
		if ( ! oldColumn.name().equals(newColumn.name() ) ) {
			entry.addParameterEntry("Old name", oldColumn.name() );
			entry.addParameterEntry("New name", newColumn.name() );
		}
		if ( ! Null.equals( oldColumn.description(), newColumn.description() ) ) {
			// FIELD_NOT_SET is passed to Null.cond for a description that may be null.
			entry.addParameterEntry("Old description", Null.cond( oldColumn.description(), FIELD_NOT_SET ) );
			entry.addParameterEntry("New description", Null.cond( newColumn.description(), FIELD_NOT_SET ) );
		}
		if ( oldColumn.constraint() != newColumn.constraint() ) {
			entry.addParameterEntry("Old constraint", oldColumn.constraint().toUserString() );
			entry.addParameterEntry("New constraint", newColumn.constraint().toUserString() );
		}
		if ( ! oldColumn.type().equals( newColumn.type() ) ) {
			entry.addParameterEntry("Old type", oldColumn.type().toString() );
			entry.addParameterEntry("New type", newColumn.type().toString() );
		}

		// The conversion format field is still set here, because navigateTo calls applyChanges
		// before refreshColumn clears it.
		table.startUndoAndEventBlock("change column");

		MetadataBridge.instance().updateColumn(table, newColumn, conversionParameter);
		table.addHistory(entry);
		table.endUndoAndEventBlock();
		// The local list is updated only after the table update has returned.
		columns.set(columnIndex, newColumn);
		
	}

	/**
	 * Removes the column by id within one undo and event block, records its attributes in history,
	 * then drops it from the local list.
	 */
	private void delete(MetadataColumn<?> column, int columnIndex) {
		table.startUndoAndEventBlock("remove column");
		MetadataBridge.instance().removeColumn(table, column.id());
		final HistoryEntry entry = new HistoryEntry( "Column removed", context );
		entry.addParameterEntry("Name", column.name() );
		entry.addParameterEntry("Description", Null.cond( column.description(), FIELD_NOT_SET ) );
		entry.addParameterEntry("Type", column.type().toString() );
		entry.addParameterEntry("Constraint", column.constraint().toUserString() );
		table.addHistory(entry);
		table.endUndoAndEventBlock();
		columns.remove(columnIndex);
	}

	private MetadataColumn<?> add(int insertionPoint) {
		table.startUndoAndEventBlock("adding column");
		// The default name goes through the unique-naming call, so the stored name may differ from
		// NEW_COLUMN_NAME; the first returned column is used.
		final MetadataColumn<?> column = MetadataBridge.instance()
				.addUniquelyNamedColumns(table, insertionPoint, Collections.singletonList(NEW_COLUMN_NAME)).get(0);
		final HistoryEntry entry = new HistoryEntry( "Column added", context );
		entry.addParameterEntry("Name", column.name() );
		table.addHistory(entry);
		table.endUndoAndEventBlock();
		// The local list gets the column at the same position as the table.
		columns.add(insertionPoint, column);
		return column;
	}

	/* ----------- field validation ----------- */

	private void fieldChanged( Property<?> property ) {
		// A user edit marks changes and ends redo history; a type edit drops any earlier conversion format.
		if ( ignoreFieldChanges ) {
			return;
		}
		// A type or format edit discards the earlier format; it is re-read below when a string
		// column is converted.
		if ( property == typeProperty ) {
			conversionParameter = null;
		}
		hasChanges = true;
		// A new edit invalidates the redo history.
		redoStack.clear();
		refreshUndoRedo();
		// The edited field's old error is removed before it is re-validated; other fields' errors
		// stay.
		errorMessages.remove(property);
		
		if ( property == nameProperty ) {
			final String newName = nameProperty.getValue();
			// Keeping the column's own name is allowed; any other column's name gives NAME_IN_USE.
			if ( ! column.name().equals(newName) 
					&& columns.stream().map( c -> c.name() )
							.anyMatch( name -> name.equals(newName) ) ) {
				errorMessages.put(nameProperty, NAME_IN_USE);
			}
			// Runs after the in-use check, so an empty or null name always shows NAME_REQUIRED.
			if ( StringTools.isEmptyOrNull( nameProperty.getValue() ) ) {
				errorMessages.put(nameProperty, NAME_REQUIRED);
			}			
		}

		if ( property == typeProperty ) {
			conversionParameterProperty.setValue(null);
			// A format is needed only when converting from STRING; e.g. STRING to DOUBLE uses the
			// chosen decimal separator, while LONG to DOUBLE passes none.
			if (column.type() == MetadataColumnType.STRING) {				 
				if (typeProperty.getValue().equals(MetadataColumnType.DOUBLE)) {
					conversionParameter = decimalProperty.getValue();
					conversionParameterProperty.setValue(decimalProperty);
				}
				if (typeProperty.getValue().equals(MetadataColumnType.DATE)) {
					conversionParameter = dateFormatProperty.getValue();
					conversionParameterProperty.setValue(dateFormatProperty);
				}
				if (typeProperty.getValue().equals(MetadataColumnType.DATE_TIME)) {
					conversionParameter = dateTimeFormatProperty.getValue();
					conversionParameterProperty.setValue(dateTimeFormatProperty);
				}
			}
		
			// The check runs against the column as stored, not the pending field values; a present
			// result is the first value that cannot be converted.
			Optional<String> errorValue = MetadataBridge.instance().canConvertColumn(table, column, typeProperty.getValue(), conversionParameter);
			if (errorValue.isPresent()) {
				errorMessages.put(typeProperty, 
						"<html>At least one value can not be converted. First incompatible value is: " + errorValue.get() + "</html>");
			}
		}

		// With no errors left every action is enabled again, with prev and next depending on the
		// position.
		if ( errorMessages.isEmpty() ) {
			this.errorMessageProperty.setValue(null);
			enableNavigationBasedOnCurrentColumnIndex();
			deleteAction.setEnabled( true );
			insertBeforeAction.setEnabled(true);
			insertAfterAction.setEnabled(true);
			confirmAction.setEnabled(true);
			importAction.setEnabled(true);
		} else {
			// Shows the edited field's own error if it has one, otherwise the first error still
			// recorded.
			if ( errorMessages.containsKey( property) ) {
				this.errorMessageProperty.setValue( errorMessages.get(property) );
			} else {
				this.errorMessageProperty.setValue( errorMessages.values().iterator().next() );
			}
			disableNavigation();
			// Delete stays enabled even with errors, while navigation, insert, confirm and import
			// are blocked until the fields are valid.
			deleteAction.setEnabled( true );
			insertBeforeAction.setEnabled(false);
			insertAfterAction.setEnabled(false);
			confirmAction.setEnabled(false);
			importAction.setEnabled(false);
		}
		fireEditColumnsEvent(fieldChangeEvent);
	}

	/**
	 * Builds the candidate column from the current field values with the current column's id; it
	 * needs a non-null column.
	 */
	private MetadataColumn<?> columnFromFields() {
		final String name = nameProperty.getValue();
		final String description = descProperty.getValue();
		final MetadataColumnConstraint constraint = constraintProperty.getValue();
		final MetadataColumnType<?> type = typeProperty.getValue();
		return MetadataColumn.newConstrainedInstance( column.id(), name, description, type, constraint );
	}

	/**
	 * Asks MetadataBridge whether the current column can be a key column; called only when a
	 * column exists.
	 */
	private boolean canChangeKeyColumn() {
		return MetadataBridge.instance().isCandidateKeyColumn( table, column.id() );
	}

	private boolean canChangeType() {
		return (column!=null);
	}

	/* ------------ undo/redo -------- */

	private void postCommand(EditCommand command) {
		// Every committed change clears the redo stack, so redo cannot apply a change recorded
		// before it.
		undoStack.push(command);
		redoStack.clear();
		refreshUndoRedo();
	}

	private void refreshUndoRedo() {
		// Undo is available for pending field edits, which it discards, as well as for committed
		// commands.
		undoAction.setEnabled(hasChanges || ! undoStack.isEmpty());
		redoAction.setEnabled(! redoStack.isEmpty());
	}

	/**
	 * Each command only adjusts the local column list and reloads the view; the table itself is
	 * reverted by the global undo and redo actions.
	 */
	private interface EditCommand {
		void undo();
		void redo();
	}

	/**
	 * Stores both versions of the column so undo and redo can swap the list entry at the recorded
	 * index.
	 */
	private final class UpdateColumnCommand implements EditCommand {

		private final MetadataColumn<?> oldColumn;
		private final MetadataColumn<?> newColumn;
		private final int columnIndex;

		UpdateColumnCommand( MetadataColumn<?> oldColumn, MetadataColumn<?> newColumn, int columnIndex ) {
			this.oldColumn = oldColumn;
			this.newColumn = newColumn;
			this.columnIndex = columnIndex;
		}

		/**
		 * undo() in the model only reaches this when hasChanges is false, so the applyChanges in
		 * navigateTo does nothing.
		 */
		@Override public void undo() {
			columns.set(columnIndex, oldColumn);
			navigateTo( columnIndex );
		}

		@Override public void redo() {
			columns.set(columnIndex, newColumn);
			navigateTo( columnIndex );
		}
	}

	/**
	 * Holds the removed column and its former index.
	 */
	private final class DeleteColumnCommand implements EditCommand {

		private final MetadataColumn<?> column;
		private final int columnIndex;

		DeleteColumnCommand(MetadataColumn<?> column, int columnIndex) {
			this.column = column;
			this.columnIndex = columnIndex;
		}

		/**
		 * Reinserts at the old index and shows it; e.g. deleting index 2 and undoing puts the
		 * column back at 2.
		 */
		@Override public void undo() {
			columns.add(columnIndex, column);
			navigateTo( columnIndex );
		}

		@Override public void redo() {
			columns.remove(columnIndex);
			navigateTo( columnIndex );
		}
	}

	/**
	 * Holds the inserted column and the index it was inserted at.
	 */
	private final class AddColumnCommand implements EditCommand {

		private final MetadataColumn<?> column;
		private final int columnIndex;

		AddColumnCommand(MetadataColumn<?> column, int columnIndex) {
			this.column = column;
			this.columnIndex = columnIndex;
		}

		/**
		 * Removes by index, which is correct only while the list has the same layout as right
		 * after the insertion.
		 */
		@Override public void undo() {
			columns.remove(columnIndex);
			navigateTo( columnIndex );
		}

		@Override public void redo() {
			columns.add(columnIndex, column);
			navigateTo( columnIndex );
		}
		
	}

	/**
	 * Holds the imported columns and the column index that was current after the import.
	 */
	private final class ImportColumnsCommand implements EditCommand{

		private final int columnIndex;
		private final List<MetadataColumn<String>> importedColumns;

		ImportColumnsCommand(List<MetadataColumn<String>> columns, int columnIndex) {
			this.importedColumns = columns;
			this.columnIndex = columnIndex;
		}

		/**
		 * removeAll removes by equality, so every list entry equal to an imported column is
		 * removed.
		 */
		@Override public void undo() {
			columns.removeAll(importedColumns);
			navigateTo( columnIndex );
		}

		/**
		 * addAll appends at the end, where the import placed the columns.
		 */
		@Override public void redo() {
			columns.addAll(importedColumns);
			navigateTo( columnIndex );
		}

	}

	/**
	 * Notified after each column reload and after each validated field edit.
	 */
	static interface EditColumnsListener {
		void stateChanged(EditColumnsEvent event);
	}

	void addEditColumnsListener( EditColumnsListener editColumnsListener ) {
		editColumnsListeners.add(editColumnsListener);
	}

	/**
	 * Listeners run synchronously on the calling thread, in the order they were added.
	 */
	private void fireEditColumnsEvent(EditColumnsEvent event) {
		for (EditColumnsListener listener : editColumnsListeners) {
			listener.stateChanged(event);
		}
	}

	/**
	 * One shared instance of each kind is reused for every notification, with the model as the
	 * source.
	 */
	static final class EditColumnsEvent extends EventObject {

		private static final long serialVersionUID = 1L;

		/**
		 * True for a full reload of the current column, false for a single field edit.
		 */
		private final boolean isColumnChange;

		static EditColumnsEvent newFieldChangeInstance( EditColumnsDialogModel model ) {
			return new EditColumnsEvent(model, false);
		}

		static EditColumnsEvent newColumnChangeInstance( EditColumnsDialogModel model ) {
			return new EditColumnsEvent(model, true);
		}

		EditColumnsEvent( EditColumnsDialogModel source, boolean isColumnChange ) {
			super(source);
			this.isColumnChange = isColumnChange;
		}

		boolean isColumnChange() {
			return isColumnChange;
		}

	}
}
