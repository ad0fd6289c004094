// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.persistence;

import java.util.ArrayList;
import java.util.Collection;

// No settings are migrated from other installations here, so none are left unmigrated.
public abstract class LocalSettingsMigrationInfos {
    public static Collection<InstalledVersion> getInstalledWorkflowVersionsNotMigrated() {
        return new ArrayList<>();
    }
}
