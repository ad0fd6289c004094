/*
 * Holds, immutably, how a tabular file is read: optional patterns for date cells and for
 * date-and-time cells, and whether column 0 is the key. Instances are made through begin(), the
 * Builder setters and finish(); unset patterns stay null and the key setting defaults to false.
 */
package com.zalvevio.progene.base.metadata.importsource;

import java.util.Objects;

/**
 * How a tabular file is read as metadata: the date and date-time patterns of its cells, and
 * whether its first column is the key.
 */
public final class TabularFileMetadataSettings {

    private final String dateFormat;
    private final String dateTimeFormat;
    private final boolean firstColumnIsKey;

    private TabularFileMetadataSettings(Builder builder) {
        this.dateFormat = builder.dateFormat;
        this.dateTimeFormat = builder.dateTimeFormat;
        this.firstColumnIsKey = builder.firstColumnIsKey;
    }

    public static Builder begin() {
        return new Builder();
    }

    /**
     * A DateTimeFormatter pattern, or null for ISO dates only.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * This works like the date pattern but applies to date-and-time cells; a null or blank value
     * leaves only the ISO forms.
     */
    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public boolean isFirstColumnIsKey() {
        return firstColumnIsKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TabularFileMetadataSettings)) {
            return false;
        }
        TabularFileMetadataSettings that = (TabularFileMetadataSettings) o;
        // All three fields take part, so tables of one file read with different settings are not
        // the same source.
        return Objects.equals(dateFormat, that.dateFormat) && Objects.equals(dateTimeFormat, that.dateTimeFormat)
                && firstColumnIsKey == that.firstColumnIsKey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dateFormat, dateTimeFormat, firstColumnIsKey);
    }

    public static final class Builder {
        private String dateFormat;
        private String dateTimeFormat;
        private boolean firstColumnIsKey;

        private Builder() {
        }

        public Builder dateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder dateTimeFormat(String dateTimeFormat) {
            this.dateTimeFormat = dateTimeFormat;
            return this;
        }

        public Builder firstColumnIsKey(boolean firstColumnIsKey) {
            this.firstColumnIsKey = firstColumnIsKey;
            return this;
        }

        /**
         * Each call gives a new settings object, and later builder changes do not alter it, since
         * the constructor copies the values.
         */
        public TabularFileMetadataSettings finish() {
            return new TabularFileMetadataSettings(this);
        }
    }
}
