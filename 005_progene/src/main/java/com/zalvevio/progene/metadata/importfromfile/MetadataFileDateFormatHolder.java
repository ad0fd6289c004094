package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.util.State;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;

import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Objects;

/**
 * A data structure that holds the formats for date and date-time in a metadata importable file
 */
public abstract class MetadataFileDateFormatHolder {

    private static final String DATE_FORMAT_UKEY = "dateFormat";
    private static final String DATE_TIME_FORMAT_UKEY = "dateTimeFormat";

    /**
     * Defaults come from the JVM default locale when the holder is created, in SHORT style. For
     * Locale.US the date pattern is "M/d/yy". The date-time pattern is the short date followed by
     * the short time.
     */
    private final String defaultDateFormat = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                 FormatStyle.SHORT, null, IsoChronology.INSTANCE, Locale.getDefault());

    private final String defaultDateTimeFormat = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                 FormatStyle.SHORT, FormatStyle.SHORT, IsoChronology.INSTANCE, Locale.getDefault());

    /**
     * restoreToFactory returns to these same values computed at construction. A later change of
     * default locale does not affect them.
     */
    private String dateFormat = defaultDateFormat;
    private String dateTimeFormat = defaultDateTimeFormat;

    /**
     * Restores to default values
     */
    public void restoreToFactory() {
        dateFormat = defaultDateFormat;
        dateTimeFormat = defaultDateTimeFormat;
    }

    /**
     * Gets the format for date
     *
     * @return The date format
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Sets the format for date
     *
     * @param dateFormat The format
     */
    public void setDateFormat(String dateFormat) {
        // Comparison is null-safe. Listeners are told only on an actual change.
        if ( !Objects.equals(this.dateFormat, dateFormat) ) {
            this.dateFormat = dateFormat;
            fireFormatChanged();
        }
    }

    /**
     * Validates a date format string
     *
     * @param pattern The format string
     * @return A validation message. <tt>null</tt> if there is no validation problem
     */
    public String validateDateFormat(String pattern) {
        // Dates use the same check as date-times. A pattern containing time fields is therefore
        // accepted as a date format too.
        return validateDateTimeFormat(pattern);
    }

    /**
     * Gets the format for date-time
     *
     * @return The date-time format
     */
    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    /**
     * Sets the format for date-time
     *
     * @param dateTimeFormat The format
     */
    public void setDateTimeFormat(String dateTimeFormat) {
        if ( !Objects.equals(this.dateTimeFormat, dateTimeFormat) ) {
            this.dateTimeFormat = dateTimeFormat;
            fireFormatChanged();
        }
    }

    /**
     * Validates a date-time format string
     *
     * @param pattern The format string
     * @return A validation message. <tt>null</tt> if there is no validation problem
     */
    public String validateDateTimeFormat(String pattern) {
        try {
            // Only the pattern syntax is checked, not whether it fits the values in the file.
            DateTimeFormatter.ofPattern(pattern);
            return null;
        } catch (IllegalArgumentException e) {
            // The exception message is the text shown to the user as the validation problem.
            return e.getMessage();
        }
    }

    /**
     * Takes a snapshot of the current state
     *
     * @return A snapshot of the current state
     */
    public DateFormatSnapshot takeSnapshot() {
        // Captures the values as they are now. Later setter calls do not alter the snapshot.
        return new DateFormatSnapshot();
    }

    /**
     * Republishes the formats when changes have been made to them
     */
    protected abstract void fireFormatChanged();

    /**
     * Saves the state of the data structure in a node
     *
     * @param node The node in which to save the state
     */
    public void saveStateTo(State node) {
        node.put(DATE_FORMAT_UKEY, dateFormat);
        node.put(DATE_TIME_FORMAT_UKEY, dateTimeFormat);
    }

    /**
     * Loads the state of the data structure from a node
     *
     * @param node The node from which to load the state
     */
    public void loadStateFrom(State node) {
        // A missing key keeps the current value instead of reverting to the default. Loading never
        // calls fireFormatChanged.
        String dateFormatByState = (String) node.get(DATE_FORMAT_UKEY, String.class);
        if ( dateFormatByState != null ) {
            dateFormat = dateFormatByState;
        }

        String dateTimeFormatByState = (String) node.get(DATE_TIME_FORMAT_UKEY, String.class);
        if ( dateTimeFormatByState != null ) {
            dateTimeFormat = dateTimeFormatByState;
        }
    }

    /**
     * Adds the formats that are specified here to a {@link TabularFileMetadataSettings.Builder builder}
     *
     * @param tabularSettingsBuilder The {@link TabularFileMetadataSettings.Builder builder}
     */
    public void addToSettings(TabularFileMetadataSettings.Builder tabularSettingsBuilder) {
        tabularSettingsBuilder.dateFormat(dateFormat);
        tabularSettingsBuilder.dateTimeFormat(dateTimeFormat);
    }

    /**
     * A snapshot of a {@link MetadataFileDateFormatHolder} enclosing data structure
     */
    public class DateFormatSnapshot {
        private final String forDateFormat;
        private final String forDateTimeFormat;

        public DateFormatSnapshot() {
            this.forDateFormat = MetadataFileDateFormatHolder.this.dateFormat;
            this.forDateTimeFormat = MetadataFileDateFormatHolder.this.dateTimeFormat;
        }

        /**
         * Compares the values of this snapshot to those of another snapshot
         *
         * @param that The snapshot to compare with
         * @return <tt>true</tt> if the values of both snapshots are the same
         */
        public boolean matches(DateFormatSnapshot that) {
            // Both formats must be equal. Either may be null.
            return Objects.equals(this.forDateFormat, that.forDateFormat) && Objects.equals(this.forDateTimeFormat, that.forDateTimeFormat);
        }
    }
}
