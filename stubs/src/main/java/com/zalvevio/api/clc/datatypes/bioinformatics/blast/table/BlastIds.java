// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast.table;

/** Reads ids out of BLAST hit ids such as "gi|123|pdb|1ABC|A" or "ref|NM_000546.6|". */
final class BlastIds {
    private BlastIds() {
    }

    static String seqId(String id) {
        if (id == null) {
            return null;
        }
        String[] parts = id.split("\\|");
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            return parts[0].equals("gi") || parts.length == 2 || parts[0].length() <= 3 ? parts[1] : id;
        }
        return id.isEmpty() ? null : id;
    }

    static String pdbId(String id) {
        if (id == null) {
            return null;
        }
        String[] parts = id.split("\\|");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("pdb")) {
                return parts[i + 1];
            }
        }
        return null;
    }
}
