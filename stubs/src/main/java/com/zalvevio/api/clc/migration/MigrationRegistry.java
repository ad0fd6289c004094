// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Registered migrations: workflow API migrations per group, and end migrations per element class key. */
public final class MigrationRegistry {
    private static final Map<String, List<Migration<?>>> MIGRATIONS = new LinkedHashMap<>();
    private static final Map<String, Migration<?>> END_MIGRATIONS = new LinkedHashMap<>();

    private MigrationRegistry() {
    }

    public static synchronized void registerMigration(String group, Migration<?> migration) {
        MIGRATIONS.computeIfAbsent(group, g -> new ArrayList<>()).add(migration);
    }

    public static synchronized List<Migration<?>> getMigrations(String group) {
        return new ArrayList<>(MIGRATIONS.getOrDefault(group, new ArrayList<>()));
    }

    public static synchronized void registerEndMigration(String classKey, Migration<?> migration) {
        END_MIGRATIONS.put(classKey, migration);
    }

    public static synchronized Optional<Migration<?>> getEndMigration(String classKey) {
        return Optional.ofNullable(END_MIGRATIONS.get(classKey));
    }
}
