// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

/** The value type of a metadata column: converts to and from text. */
public final class MetadataColumnType<T> {
    public static final MetadataColumnType<String> STRING = new MetadataColumnType<>("Text", String.class, s -> s, String::valueOf);
    public static final MetadataColumnType<Long> LONG = new MetadataColumnType<>("Integer", Long.class, s -> Long.valueOf(s.trim()), String::valueOf);
    public static final MetadataColumnType<Double> DOUBLE = new MetadataColumnType<>("Decimal number", Double.class, s -> Double.valueOf(s.trim()), String::valueOf);
    public static final MetadataColumnType<Boolean> BOOLEAN = new MetadataColumnType<>("Yes/No", Boolean.class, MetadataColumnType::parseBoolean, String::valueOf);
    public static final MetadataColumnType<LocalDate> DATE = new MetadataColumnType<>("Date", LocalDate.class, s -> LocalDate.parse(s.trim()), LocalDate::toString);
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    public static final MetadataColumnType<LocalDateTime> DATE_TIME = new MetadataColumnType<>("Date and time", LocalDateTime.class,
            s -> LocalDateTime.parse(s.trim(), DATE_TIME_FORMAT), d -> d.format(DATE_TIME_FORMAT));

    /** A parameter for converting a column to another type. */
    public interface MetadataConversionParameter {
    }

    public enum DecimalSeparator implements MetadataConversionParameter {
        DOT, COMMA
    }

    public enum DateParseFormat implements MetadataConversionParameter {
        ISO("yyyy-MM-dd"), DAY_MONTH_YEAR("dd-MM-yyyy"), MONTH_DAY_YEAR("MM-dd-yyyy");

        private final DateTimeFormatter formatter;

        DateParseFormat(String pattern) {
            formatter = DateTimeFormatter.ofPattern(pattern);
        }

        public DateTimeFormatter getFormatter() {
            return formatter;
        }
    }

    public enum DateTimeParseFormat implements MetadataConversionParameter {
        ISO_24H("yyyy-MM-dd HH:mm"), ISO_12H("yyyy-MM-dd hh:mm a");

        private final DateTimeFormatter formatter;

        DateTimeParseFormat(String pattern) {
            formatter = DateTimeFormatter.ofPattern(pattern);
        }

        public DateTimeFormatter getFormatter() {
            return formatter;
        }
    }

    private final String name;
    private final Class<T> valueClass;
    private final Function<String, T> parser;
    private final Function<T, String> formatter;

    private MetadataColumnType(String name, Class<T> valueClass, Function<String, T> parser, Function<T, String> formatter) {
        this.name = name;
        this.valueClass = valueClass;
        this.parser = parser;
        this.formatter = formatter;
    }

    private static Boolean parseBoolean(String s) {
        String t = s.trim().toLowerCase();
        if (t.equals("true") || t.equals("yes")) {
            return Boolean.TRUE;
        }
        if (t.equals("false") || t.equals("no")) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("Not a boolean: " + s);
    }

    public static MetadataColumnType<String> getDefault() {
        return STRING;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Converts a value (or its text) to this type; null and empty text give null. */
    public T coerce(Object value) {
        if (value == null) {
            return null;
        }
        if (valueClass.isInstance(value)) {
            return valueClass.cast(value);
        }
        if (value instanceof Number && valueClass == Double.class) {
            return valueClass.cast(((Number) value).doubleValue());
        }
        if (value instanceof Number && valueClass == Long.class && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return valueClass.cast(((Number) value).longValue());
        }
        String s = value.toString();
        if (s.trim().isEmpty()) {
            return null;
        }
        return parser.apply(s);
    }

    public T coerce(String value) {
        return coerce((Object) value);
    }

    public boolean accepts(Object value) {
        try {
            coerce(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean accepts(String value) {
        return accepts((Object) value);
    }

    /** The next candidate key after the given one (the first for null): 1, 2, 3... for numbers, "1", "2"... for text. */
    public T nextKey(T previous) {
        if (valueClass == Long.class) {
            return valueClass.cast(previous == null ? 1L : ((Long) previous) + 1);
        }
        if (valueClass == Double.class) {
            return valueClass.cast(previous == null ? 1.0 : Math.floor((Double) previous) + 1);
        }
        if (valueClass == String.class) {
            long n = 1;
            if (previous != null) {
                try {
                    n = Long.parseLong(previous.toString().trim()) + 1;
                } catch (NumberFormatException e) {
                    n = 1;
                }
            }
            return valueClass.cast(String.valueOf(n));
        }
        if (valueClass == LocalDate.class) {
            return valueClass.cast(previous == null ? LocalDate.now() : ((LocalDate) previous).plusDays(1));
        }
        return null;
    }

    public String asString(Object value) {
        T v = coerce(value);
        return v == null ? null : formatter.apply(v);
    }

    @Override
    public String toString() {
        return name;
    }
}
