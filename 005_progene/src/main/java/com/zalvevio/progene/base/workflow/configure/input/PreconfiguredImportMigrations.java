package com.zalvevio.progene.base.workflow.configure.input;

import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;

/**
 * The migrations of importer settings preconfigured on workflow inputs. When an importer changes,
 * its preconfigured settings are brought up to date through the importer found by the lookup, so
 * hidden importer parameters need not be kept on the input.
 */
public final class PreconfiguredImportMigrations {

    private static volatile AlgoLookup algoLookup;

    private PreconfiguredImportMigrations() {
    }

    /**
     * Registers the migrations with the lookup that finds the importers.
     *
     * @param lookupName names the lookup (its class name)
     */
    public static void registerMigrations(AlgoLookup lookup, String lookupName) {
        algoLookup = lookup;
    }

    /** The lookup registered for the migrations, or null. */
    public static AlgoLookup getAlgoLookup() {
        return algoLookup;
    }

    /**
     * Hidden importer parameters may only be left out of a preconfigured input when the migrations
     * are registered (checked when assertions are on).
     */
    public static void assertSkipHiddenParameters() {
        assert algoLookup != null : "preconfigured import migrations are not registered";
    }
}
