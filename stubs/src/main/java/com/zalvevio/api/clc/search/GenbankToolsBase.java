// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.search;

public final class GenbankToolsBase {
    private GenbankToolsBase() {
    }

    /** The id in an id string such as "gi|123|gb|AB000001.1|" (the GenBank accession or gi), or the string itself. */
    public static String getIdFromIdString(String idString) {
        if (idString == null) {
            return null;
        }
        String[] parts = idString.split("\\|");
        for (int i = 0; i + 1 < parts.length; i++) {
            String tag = parts[i].toLowerCase();
            if ((tag.equals("gb") || tag.equals("emb") || tag.equals("dbj") || tag.equals("ref")) && !parts[i + 1].isEmpty()) {
                return parts[i + 1];
            }
        }
        if (parts.length >= 2 && parts[0].equalsIgnoreCase("gi")) {
            return parts[1];
        }
        return idString.trim();
    }
}
