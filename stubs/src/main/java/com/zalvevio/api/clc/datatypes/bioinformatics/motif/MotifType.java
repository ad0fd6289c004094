// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.motif;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** How a motif's text is read: plain residues (with IUPAC codes), a Java regular expression, or a PROSITE pattern. */
public enum MotifType {
    SIMPLE("Simple", "Simple motif"),
    JAVA("Java", "Java regular expression"),
    PROSITE("Prosite", "ProSite regular expression");

    private static final Pattern SIMPLE_PATTERN = Pattern.compile("[A-Za-z*]+");
    private static final Pattern PROSITE_ELEMENT = Pattern.compile(
            "<?(?:[A-Za-z]|x|\\[[A-Za-z]+>?\\]|\\{[A-Za-z]+\\})(?:\\(\\d+(?:,\\d+)?\\))?>?");

    private final String name;
    private final String title;

    MotifType(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /** The type with this name or title (case ignored), or null. */
    public static MotifType getType(String nameOrTitle) {
        for (MotifType t : values()) {
            if (t.name.equalsIgnoreCase(nameOrTitle) || t.title.equalsIgnoreCase(nameOrTitle) || t.name().equalsIgnoreCase(nameOrTitle)) {
                return t;
            }
        }
        return null;
    }

    /** True when the motif text is well formed for the named type. */
    public static boolean validates(String motif, String typeName) {
        MotifType type = getType(typeName);
        if (type == null || motif == null || motif.isEmpty()) {
            return false;
        }
        switch (type) {
        case SIMPLE:
            return SIMPLE_PATTERN.matcher(motif).matches();
        case JAVA:
            try {
                Pattern.compile(motif);
                return true;
            } catch (PatternSyntaxException e) {
                return false;
            }
        default:
            String p = motif.endsWith(".") ? motif.substring(0, motif.length() - 1) : motif;
            for (String element : p.split("-", -1)) {
                if (!PROSITE_ELEMENT.matcher(element).matches()) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
