// Stand-in for the absent workbench host.
package com.zalvevio.algorithms.translation;

// The standard codon frequency tables. None ship with this stand-in; tables can be added.
public abstract class CodonFrequencyTableStdDB {
    private static final CodonFrequencyTableDBImpl DB = new CodonFrequencyTableDBImpl();

    public static CodonFrequencyTableDBImpl getDB() {
        return DB;
    }

    public static boolean hasOrganism(String organism) {
        return DB.hasOrganism(organism);
    }
}
