/*
 * Holds the editable string value of every column of one metadata table row and validates each
 * value as it changes. The constructor creates one property per column, in the table's column
 * order, and listens to it. Each change runs validateNewValue, records or clears that column's
 * error, updates the single shown error message and, through checkErrors, tells listeners when
 * overall validity flips. createRow converts the cell strings to typed values, and subclasses
 * decide what counts as a duplicate key.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.binding.DefaultProperty;
import com.zalvevio.api.clc.gui.binding.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EditRowModel {

    public static final String MISSING_KEY = "Missing key not allowed";
    public static final String DUPLICATE_KEY = "Duplicate key not allowed";
    public static final String INVALID_CELL_VALUE = "Please correct invalid cell value";

    private final List<MetadataColumn<?>> columns;
    /**
     * Kept in column order; the same column objects are the keys here and in errorMessages.
     */
    private final Map<MetadataColumn<?>, Property<String>> cellProperties;
    private final Property<Boolean> cellsEnabledProperty;
    private final Property<String> errorMessageProperty;

    /**
     * Holds at most one message per column; insertion order decides which message
     * clearErrorMessage shows next.
     */
    private final Map<MetadataColumn<?>, String> errorMessages = new LinkedHashMap<>();

    private final Collection<Listener> listeners = new ArrayList<>();

    /**
     * Starts true, so listeners hear nothing until the first error appears.
     */
    private boolean validInput = true;

    public EditRowModel(final MetadataTableObject table) {
        columns = MetadataBridge.instance().columnsOf(table);
        cellProperties = new LinkedHashMap<>();

        for (final MetadataColumn<?> column : columns) {
            Property<String> property = createPropertyFor(column);
            // Each listener captures its own column, so a change revalidates only that column.
            property.addChangeListener(e -> cellChanged(column));
            cellProperties.put(column, property);
        }

        cellsEnabledProperty = new DefaultProperty<>("cells enabled", Boolean.class);
        setCellsEnabled(true);

        errorMessageProperty = new DefaultProperty<>("error", String.class);
    }

    public List<? extends MetadataColumn<?>> getColumns() {
        return columns;
    }

    public Property<String> getCellProperty(MetadataColumn<?> column) {
        Property<String> property = cellProperties.get(column);
        if (property == null) {
            // Any column not taken from getColumns fails here, including null.
            throw new IllegalArgumentException("No property for column "+column+" - had for "+cellProperties.keySet());
        }
        return property;
    }

    public Property<Boolean> getCellsEnabledProperty() {
        return cellsEnabledProperty;
    }

    public Property<String> getErrorMessageProperty() {
        return errorMessageProperty;
    }

    public boolean hasError(MetadataColumn<?> column) {
        return errorMessages.containsKey(column);
    }

    public void setCellsEnabled(boolean value) {
        cellsEnabledProperty.setValue(value);
    }

    public void setCellValue(MetadataColumn<?> column, String value) {
        Property<String> property = getCellProperty(column);
        property.setValue(value);
    }

    public void populateFrom(MetadataRow row) {
        for (MetadataColumn<?> column : columns) {
            String value = row.stringAt(column);
            // Setting each cell can fire its change listener, so validation runs on the loaded
            // values and errors in the stored row show up at once.
            setCellValue(column, value);
        }
    }

    public String getCellValue(MetadataColumn<?> column) {
        Property<String> property = getCellProperty(column);
        return property.getValue();
    }

    public void clearErrors() {
        errorMessages.clear();
        errorMessageProperty.setValue(null);
    }

    public MetadataRow createRow() {
        MetadataRow.Builder builder = MetadataRow.build();

        for (MetadataColumn<?> column : columns) {
            String cellValue = getCellValue(column);
            // The column's type converts the string; validateNewValue uses the same accepts and
            // coerce pair, so text it accepted converts the same way here.
            Object newValue = column.type().coerce(cellValue);
            builder.put(column, newValue);
        }
        return builder.done();
    }


    public void checkErrors() {
        boolean newValidInput = hasNoErrors();
        // Notifies only on a flip: starting with no errors, a first error sets validInput false
        // and fires once, a second error fires nothing, and clearing both fires true once.
        if (validInput != newValidInput) {
            validInput = newValidInput;
            for (Listener listener : listeners) {
                listener.onValidInputChanged(newValidInput);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean hasNoErrors() {
        return errorMessages.isEmpty();
    }

    private Property<String> createPropertyFor(MetadataColumn<?> column) {
        return new DefaultProperty<>(column.id(), String.class);
    }

    protected void cellChanged(MetadataColumn<?> column) {
        Property<String> property = cellProperties.get(column);
        String newStringValue = property.getValue();
        String validateMessage = validateNewValue(column, newStringValue);
        if (validateMessage != null) {
            setErrorMessage(column, validateMessage);
        } else {
            clearErrorMessage(column);
        }

    }

    protected void setErrorMessage(MetadataColumn<?> column, String errorMessage) {
        errorMessages.put(column, errorMessage);
        // The newest error replaces the shown message even when other columns still have errors.
        errorMessageProperty.setValue(errorMessage);
        checkErrors();
    }

    protected void clearErrorMessage(MetadataColumn<?> column) {
        errorMessages.remove(column);
        // Because of LinkedHashMap ordering, the message shown next belongs to the still-failing
        // column whose error was recorded earliest.
        if (errorMessages.isEmpty()) {
            errorMessageProperty.setValue(null);
        } else {
            // Pick whatever message, any is good
            errorMessageProperty.setValue(errorMessages.values().iterator().next());
        }
        checkErrors();
    }

    protected String validateNewValue(MetadataColumn<?> column, String newStringValue) {
        // Checks run in this order: text the type rejects gives INVALID_CELL_VALUE; for a KEY
        // column, a value that coerces to null gives MISSING_KEY, and only a non-null key is
        // tested for duplicates. Any other accepted value returns null, meaning no error.
        if (column.type().accepts(newStringValue)) {
            if (column.constraint() == MetadataColumnConstraint.KEY) {
                Object newKey = column.type().coerce(newStringValue);
                if (newKey == null) {
                    return MISSING_KEY;
                }
                if (isNewKeyDuplicate(newKey)) {
                    return DUPLICATE_KEY;
                }
            }
            return null;
        }
        return INVALID_CELL_VALUE;
    }

    /**
     * Checks whether the new key value is acceptable.
     * @param newKey A new key value.
     * @return true if the value is already in use, false otherwise.
     */
    protected abstract boolean isNewKeyDuplicate(Object newKey);

    public interface Listener {

        void onValidInputChanged(boolean valid);
    }


}
