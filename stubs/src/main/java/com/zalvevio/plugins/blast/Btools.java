// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import java.io.File;

public abstract class Btools {
    // Whether the object holds protein sequences (a container is judged by its first sequence).
    public static boolean isProtein(ClcObject object) {
        if (object instanceof Sequence s) {
            return AlphabetTools.PROTEINTYPE.equals(s.getAlphabetType());
        }
        if (object != null && object.getContainedObjects() != null) {
            for (ClcObject o : object.getContainedObjects()) {
                if (o != null && o != object) {
                    return isProtein(o);
                }
            }
        }
        return false;
    }

    // The older name of isProtein.
    public static boolean isProteinSequence(ClcObject object) {
        return isProtein(object);
    }

    // The NCBI tools' configuration file of the user.
    public static File getNCBIConfigurationFile() {
        return new File(System.getProperty("user.home"), ".ncbirc");
    }

    // False when a configuration file is present that the BLAST programs cannot read.
    public static boolean checkNCBIConfiguration() {
        File f = getNCBIConfigurationFile();
        return !f.exists() || (f.isFile() && f.canRead());
    }
}
