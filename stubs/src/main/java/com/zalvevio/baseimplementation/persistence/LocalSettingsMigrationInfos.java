// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.persistence;

import com.zalvevio.api.base.framework.ProgramInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Earlier installations are kept under progene.home as installations/PRODUCT/VERSION/, their installed
 * workflows in its workflows/ directory. A version below the running one whose workflows were not yet
 * reported is handed out once; the report is recorded by the file workflows.migrated beside them.
 */
public abstract class LocalSettingsMigrationInfos {
    private static final String RECORD = "workflows.migrated";

    public static Collection<InstalledVersion> getInstalledWorkflowVersionsNotMigrated() {
        Collection<InstalledVersion> result = new ArrayList<>();
        File[] products = new File(ProgramInfo.getProductHomeDir(), "installations").listFiles(File::isDirectory);
        if (products == null) {
            return result;
        }
        Arrays.sort(products);
        for (File product : products) {
            File[] versions = product.listFiles(File::isDirectory);
            if (versions == null) {
                continue;
            }
            Arrays.sort(versions);
            for (File version : versions) {
                File workflows = new File(version, "workflows");
                File record = new File(version, RECORD);
                Long number = versionNumber(version.getName());
                if (number == null || number >= ProgramInfo.getVersion() || !workflows.isDirectory() || record.exists()) {
                    continue;
                }
                try {
                    record.createNewFile();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                result.add(new InstalledVersion(product.getName(), version.getName(), workflows));
            }
        }
        return result;
    }

    // "major.minor.patch" as ProgramInfo counts it (major * 10000 + minor * 100 + patch); null if not a version.
    private static Long versionNumber(String name) {
        String[] parts = name.split("\\.");
        if (parts.length > 3) {
            return null;
        }
        long number = 0;
        for (int i = 0; i < 3; i++) {
            number *= 100;
            if (i < parts.length) {
                if (!parts[i].matches("\\d{1,2}") && !(i == 0 && parts[i].matches("\\d+"))) {
                    return null;
                }
                number += Long.parseLong(parts[i]);
            }
        }
        return number;
    }
}
