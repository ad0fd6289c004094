// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import java.io.File;
import java.util.OptionalLong;

public final class PersistenceUtil {
    private PersistenceUtil() {
    }

    /** The element itself when it is a folder, else its folder; null for anything else. */
    public static PersistenceContainer asContainer(Object element) {
        if (element instanceof PersistenceContainer) {
            return (PersistenceContainer) element;
        }
        if (element instanceof PersistenceStructure) {
            return ((PersistenceStructure) element).getParent();
        }
        return null;
    }

    /** The names from below the location root down to the element, joined by "/". */
    public static String getPath(Object element) {
        StringBuilder sb = new StringBuilder();
        PersistenceStructure s = element instanceof PersistenceStructure ? (PersistenceStructure) element : null;
        while (s != null && !(s instanceof PersistenceModel)) {
            sb.insert(0, sb.length() == 0 ? s.getName() : s.getName() + "/");
            s = s.getParent();
        }
        return sb.toString();
    }

    /** True when the element lies in a recycle bin folder. */
    public static boolean isRecycled(Object element) {
        PersistenceStructure s = element instanceof PersistenceStructure ? (PersistenceStructure) element : null;
        while (s != null) {
            if ("Recycle Bin".equals(s.getName())) {
                return true;
            }
            s = s.getParent();
        }
        return false;
    }

    /** The size of the element's file, when it is kept in a file named by its id. */
    public static OptionalLong getFileSize(PersistenceStructure element) {
        if (element != null && element.getId() != null) {
            File f = new File(element.getId());
            if (f.isFile()) {
                return OptionalLong.of(f.length());
            }
        }
        return OptionalLong.empty();
    }

    public static boolean isCompressed(PersistenceStructure element) {
        return element != null && element.getId() != null
            && (element.getId().endsWith(".gz") || element.getId().endsWith(".zip"));
    }
}
