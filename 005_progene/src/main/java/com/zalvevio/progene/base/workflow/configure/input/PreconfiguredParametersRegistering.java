package com.zalvevio.progene.base.workflow.configure.input;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Records, in the parameters of a workflow input, which importers the user preconfigured there.
 * The record is a parameter of its own, listing the import command ids in the order they were
 * first configured.
 */
public final class PreconfiguredParametersRegistering {

    /** The parameter that lists the preconfigured import command ids. */
    public static final String PRECONFIGURED_IMPORTS_KEY = "preconfigured_import_command_ids";

    private PreconfiguredParametersRegistering() {
    }

    /** Marks the importer's settings in the parameters as preconfigured. */
    public static void recordPreconfigured(AlgoParameters parameters, Algo importAlgo) {
        List<String> ids = getIds(parameters);
        if (importAlgo != null && !ids.contains(importAlgo.getClassKey())) {
            ids.add(importAlgo.getClassKey());
            putIds(parameters, ids);
        }
    }

    /** Takes the importer out of the record. */
    public static void clearPreconfigured(AlgoParameters parameters, Algo importAlgo) {
        List<String> ids = getIds(parameters);
        if (importAlgo != null && ids.remove(importAlgo.getClassKey())) {
            if (ids.isEmpty()) {
                parameters.removeParameter(PRECONFIGURED_IMPORTS_KEY);
            } else {
                putIds(parameters, ids);
            }
        }
    }

    /** The importers recorded as preconfigured, in the order they were recorded. */
    public static List<PreconfiguredImport> getPreconfiguredImports(AlgoParameters parameters) {
        List<PreconfiguredImport> result = new ArrayList<>();
        for (String each : getIds(parameters)) {
            result.add(new PreconfiguredImport(each));
        }
        return result;
    }

    private static List<String> getIds(AlgoParameters parameters) {
        List<String> ids = new ArrayList<>();
        Parameter<?> parameter = parameters == null ? null : parameters.getParameter(PRECONFIGURED_IMPORTS_KEY);
        if (parameter != null) {
            for (Object each : parameter.getValues()) {
                if (each != null) {
                    ids.add(each.toString());
                }
            }
        }
        return ids;
    }

    private static void putIds(AlgoParameters parameters, List<String> ids) {
        parameters.putParameter(PRECONFIGURED_IMPORTS_KEY, new Parameter<>(PRECONFIGURED_IMPORTS_KEY, String.class,
                "Preconfigured importers", "Importers whose settings were preconfigured on this input", null, false, ids));
    }

    /** An importer whose settings were preconfigured on a workflow input. */
    public static final class PreconfiguredImport {

        private final String importCommandId;

        PreconfiguredImport(String importCommandId) {
            this.importCommandId = importCommandId;
        }

        /** The class key of the import algo. */
        public String getImportCommandId() {
            return importCommandId;
        }

        @Override
        public String toString() {
            return importCommandId;
        }
    }
}
