package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.math.misc.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class NameTools {
    
    /**
     * Constructs utility class
     */
    private NameTools() {
        super();
    }
    
    /**
     * Pattern used by {@link #splitElementName(String)}
     */
    private static final Pattern NUMBER_SUFFIX = Pattern.compile("-\\d+$|\\s?\\(\\d+\\)$");    
    
    /**
     * Splits an element name into a base name and suffix pair. The suffix is
     * either an empty string or the {@code (n)}/{@code -n} pattern found in the
     * end. For example,
     * <code>NameTools.splitElementName("Non-ref Specific BLAST with EST databases")</code>
     * will give an empty suffix and name <code>"Non-ref Specific BLAST with EST databases"</code>
     * whereas
     * <code>NameTools.splitElementName("Non-ref Specific BLAST with EST databases (1)")</code>
     * will give a suffix <code>" (1)"</code> and name <code>"Non-ref Specific BLAST with EST databases"</code>
     * 
     * @param name the name to split, <code>null</code> is treated as an empty string
     * @return a splitting pair of base name and suffix, never <code>null</code>
     */
    public static Pair<String, String> splitElementName(String name) {
        name = StringUtils.defaultString(name);
        // The pattern matches only at the very end: either "-n", or "(n)" optionally preceded by
        // one whitespace character.
        Matcher matcher = NUMBER_SUFFIX.matcher(name);
        if (matcher.find()) {
            // The suffix keeps its leading space and the base is trimmed. For example, "BLAST (1)"
            // gives base "BLAST" and suffix " (1)", and "Trim-2" gives "Trim" and "-2".
            String suffix = name.substring(matcher.start(), matcher.end());
            String baseName = name.substring(0, matcher.start()).trim();
            return Pair.of(baseName, suffix);
        } else {
            // With no numeric suffix, the whole trimmed name is the base and the suffix is empty.
            // A null name becomes "".
            return Pair.of(name.trim(), "");
        }
    }

}
