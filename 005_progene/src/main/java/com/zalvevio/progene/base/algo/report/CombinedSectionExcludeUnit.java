package com.zalvevio.progene.base.algo.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * One part of the combined report left out: a section, a section element, or a table column
 * under a section or element. The first key part (the section key, the element identifier, or
 * the column's parent key) encodes the report type. The string form is
 * KIND|MODE|part[|part], with '|' and '\' in parts escaped by '\'.
 */
public final class CombinedSectionExcludeUnit {

    public enum WildcardMode {
        /** Refers to a report type found in the input. */
        SPECIFIC,
        /** Refers to every report of a report identifier. */
        WILDCARD,
        /** Cannot be turned into or matched as a wildcard. */
        WILDCARD_NOT_SUPPORTED
    }

    private enum Kind {
        SECTION, ELEMENT, COLUMN
    }

    public static final Comparator<CombinedSectionExcludeUnit> COMPARATOR =
            Comparator.comparing(CombinedSectionExcludeUnit::getAsString);

    private static final char SEPARATOR = '|';
    private static final char ESCAPE = '\\';

    private final Kind kind;
    private final WildcardMode wildcardMode;
    private final List<String> parts;

    private CombinedSectionExcludeUnit(Kind kind, WildcardMode wildcardMode, List<String> parts) {
        this.kind = kind;
        this.wildcardMode = Objects.requireNonNull(wildcardMode);
        this.parts = Collections.unmodifiableList(new ArrayList<String>(parts));
    }

    public static CombinedSectionExcludeUnit forSection(WildcardMode wildcardMode, String sectionKey) {
        return new CombinedSectionExcludeUnit(Kind.SECTION, wildcardMode, Collections.singletonList(sectionKey));
    }

    public static CombinedSectionExcludeUnit forSectionElement(WildcardMode wildcardMode, String elementIdentifier) {
        return new CombinedSectionExcludeUnit(Kind.ELEMENT, wildcardMode, Collections.singletonList(elementIdentifier));
    }

    public static CombinedSectionExcludeUnit forColumn(WildcardMode wildcardMode, String parentKey, String columnIdentifier) {
        List<String> parts = new ArrayList<String>(2);
        parts.add(parentKey);
        parts.add(columnIdentifier);
        return new CombinedSectionExcludeUnit(Kind.COLUMN, wildcardMode, parts);
    }

    /**
     * Reads the string form back.
     *
     * @throws IllegalArgumentException if the string is not a string form of a unit
     */
    public static CombinedSectionExcludeUnit fromString(String string) {
        List<String> fields = split(string.trim());
        if (fields.size() < 3) {
            throw new IllegalArgumentException("Not a report content description: " + string);
        }
        Kind kind;
        WildcardMode wildcardMode;
        try {
            kind = Kind.valueOf(fields.get(0));
            wildcardMode = WildcardMode.valueOf(fields.get(1));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Not a report content description: " + string, e);
        }
        List<String> parts = fields.subList(2, fields.size());
        if (parts.size() != (kind == Kind.COLUMN ? 2 : 1)) {
            throw new IllegalArgumentException("Not a report content description: " + string);
        }
        return new CombinedSectionExcludeUnit(kind, wildcardMode, parts);
    }

    /**
     * Same size and pairwise the same contents (see isSameContentsAs).
     */
    public static boolean areSameContents(List<? extends CombinedSectionExcludeUnit> units1, List<? extends CombinedSectionExcludeUnit> units2) {
        if (units1.size() != units2.size()) {
            return false;
        }
        for (int i = 0; i < units1.size(); i++) {
            if (!units1.get(i).isSameContentsAs(units2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public String getAsString() {
        StringBuilder result = new StringBuilder();
        result.append(kind.name()).append(SEPARATOR).append(wildcardMode.name());
        for (String part : parts) {
            result.append(SEPARATOR);
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c == SEPARATOR || c == ESCAPE) {
                    result.append(ESCAPE);
                }
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The same part of the same report type, whatever the wildcard mode.
     */
    public boolean isSameContentsAs(CombinedSectionExcludeUnit other) {
        return kind == other.kind && parts.equals(other.parts);
    }

    public WildcardMode getWildcardMode() {
        return wildcardMode;
    }

    public CombinedSectionExcludeUnit withWildcardMode(WildcardMode wildcardMode) {
        return new CombinedSectionExcludeUnit(kind, wildcardMode, parts);
    }

    public String getSegmentEncodingReportType() {
        return parts.get(0);
    }

    public CombinedSectionExcludeUnit withSegmentEncodingReportType(String segmentEncodingReportType) {
        List<String> newParts = new ArrayList<String>(parts);
        newParts.set(0, segmentEncodingReportType);
        return new CombinedSectionExcludeUnit(kind, wildcardMode, newParts);
    }

    private static List<String> split(String string) {
        List<String> fields = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (c == ESCAPE && i + 1 < string.length()) {
                current.append(string.charAt(++i));
            } else if (c == SEPARATOR) {
                fields.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        fields.add(current.toString());
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CombinedSectionExcludeUnit && getAsString().equals(((CombinedSectionExcludeUnit) o).getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
