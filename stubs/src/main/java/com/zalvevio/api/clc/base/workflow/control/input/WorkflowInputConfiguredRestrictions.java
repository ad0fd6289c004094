// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.input;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Where a configured workflow input may take its data from (data elements, files through importers) and which
 * importers it is restricted to; kept in the input element's parameters.
 */
public final class WorkflowInputConfiguredRestrictions {
    private static final String PREFIX = InputWorkflowElementInterpreter.KEY_PREFIX;
    private static final String ALLOW_FROM_PERSISTENCE = PREFIX + "allow_from_persistence";
    private static final String ALLOW_FROM_AUTO_IMPORT = PREFIX + "allow_from_auto_import";
    private static final String RESTRICTED_IMPORTERS = PREFIX + "restricted_importers";
    private static final String RESTRICTED_TO_IMPORTERS = PREFIX + "restricted_to_importers";

    private WorkflowInputConfiguredRestrictions() {
    }

    private static <T> Key<T> key(AlgoParameters parameters, String uniqueKey, Class<T> type) {
        Key<T> key = new Key<>(uniqueKey, type);
        key.bindTo(parameters);
        return key;
    }

    private static boolean getFlag(AlgoParameters parameters, String uniqueKey, boolean defaultValue) {
        if (!parameters.hasParameter(uniqueKey)) {
            return defaultValue;
        }
        Boolean value = key(parameters, uniqueKey, Boolean.class).get();
        return value == null ? defaultValue : value;
    }

    private static void setFlag(AlgoParameters parameters, String uniqueKey, boolean value) {
        key(parameters, uniqueKey, Boolean.class).put(value);
    }

    public static boolean isAllowFromPersistence(AlgoParameters parameters) {
        return getFlag(parameters, ALLOW_FROM_PERSISTENCE, true);
    }

    public static void setAllowFromPersistence(AlgoParameters parameters, boolean allow) {
        setFlag(parameters, ALLOW_FROM_PERSISTENCE, allow);
    }

    public static boolean isAllowFromAutoImport(AlgoParameters parameters) {
        return getFlag(parameters, ALLOW_FROM_AUTO_IMPORT, true);
    }

    public static void setAllowFromAutoImport(AlgoParameters parameters, boolean allow) {
        setFlag(parameters, ALLOW_FROM_AUTO_IMPORT, allow);
    }

    public static boolean isRestrictedImporters(AlgoParameters parameters) {
        return getFlag(parameters, RESTRICTED_IMPORTERS, false);
    }

    public static void setRestrictedImporters(AlgoParameters parameters, boolean restricted) {
        setFlag(parameters, RESTRICTED_IMPORTERS, restricted);
    }

    /** Command ids of the importers allowed when restricted. */
    public static Collection<String> getRestrictedToImporters(AlgoParameters parameters) {
        if (!parameters.hasParameter(RESTRICTED_TO_IMPORTERS)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(key(parameters, RESTRICTED_TO_IMPORTERS, String.class).getAll());
    }

    public static void setRestrictedToImporters(AlgoParameters parameters, Collection<String> commandIds) {
        key(parameters, RESTRICTED_TO_IMPORTERS, String.class).putAll(new ArrayList<>(commandIds));
    }

    /** Removes all restrictions (everything allowed). */
    public static void resetToDefault(AlgoParameters parameters) {
        parameters.removeParameter(ALLOW_FROM_PERSISTENCE);
        parameters.removeParameter(ALLOW_FROM_AUTO_IMPORT);
        parameters.removeParameter(RESTRICTED_IMPORTERS);
        parameters.removeParameter(RESTRICTED_TO_IMPORTERS);
    }
}
