/*
 * Compares old and new settings of a workflow element and records each change as a parameter entry
 * on a HistoryEntry. enrichConfigurationHistory compares parameter value lists through the generic
 * differences helper and writes the new values joined by commas. It writes REMOVED_VALUE when the
 * new list is null or empty. enrichLockingHistory compares role maps and writes LOCKED or UNLOCKED
 * per changed key, and enrichParameterNamesHistory writes renamed parameters. The two boolean
 * methods tell the caller whether any difference was found; everything is static and stateless
 * apart from the logger.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.progene.workflow.manager.configure.input.InputPreconfigureWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

final class WorkflowHistoryTool {

    private WorkflowHistoryTool() {}

    private interface Comparer<V> {

        Object toCompare(V value);
    }

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, WorkflowHistoryTool.class);

    /**
     * Returns true when at least one parameter's value list changed, even if that change ended up
     * adding no entry to the history.
     */
    static boolean enrichConfigurationHistory(HistoryEntry entry, WorkflowElementBeanParameterInternal oldParameters,
        WorkflowElementBeanParameterInternal newParameters) {

        Map<String, Parameter<?>> differences = parameterValueDifferences(oldParameters, newParameters);

        for (Map.Entry<String, Parameter<?>> changes : differences.entrySet()) {

            Parameter<?> parameter = changes.getValue();

            List<?> values = parameter.getValues();
            String shortDescription = parameter.getShortDescription();

            // A changed parameter whose new value list is null or empty is recorded as removed
            // rather than as an empty string.
            if (values == null || values.isEmpty()) {
                entry.addParameterEntry(shortDescription, REMOVED_VALUE);
            } else {
                List<String> valueStrings = new ArrayList<>(values.size());

                for (Object value : values) {
                    // URL beans are shown by their persistence structure name, falling back to the
                    // bean name; a bean with neither, and any null value, contributes nothing.
                    if (value instanceof ClcUrlBeanImpl) {
                        ClcUrlBeanImpl urlBean = (ClcUrlBeanImpl)value;

                        PersistenceStructure persistenceStructure = urlBean.getPersistenceStructure();
                        if (persistenceStructure != null) {
                            valueStrings.add(persistenceStructure.getName());
                        } else {
                            String name = urlBean.getName();
                            if (name != null) {
                                valueStrings.add(name);
                            }
                        }
                    } else if (value != null) {
                        valueStrings.add(value.toString());
                    }
                }

                // If every value was skipped, no entry is added for this parameter, yet it still
                // counts toward the true result.
                if (valueStrings.size() > 0) {
                    entry.addParameterEntry(shortDescription, StringUtils.join(valueStrings, ","));
                }
            }
        }
        return differences.size() > 0;
    }

    static boolean enrichLockingHistory(HistoryEntry entry, Map<String, WorkflowRole> oldLocking,
        Map<String, WorkflowRole> newLocking, Map<String, Parameter<?>> newParametersMap) {

        Map<String, WorkflowRole> differences = workflowRoleDifferences(oldLocking, newLocking);

        for (Map.Entry<String, WorkflowRole> changes : differences.entrySet()) {
            String uniqueKey = changes.getKey();
            Parameter<?> newParameter = newParametersMap.get(uniqueKey);
            WorkflowRole newRole = changes.getValue();

            // Any role other than CREATOR, including a null role, is recorded as unlocked.
            String changeValue = newRole == WorkflowRole.CREATOR ? LOCKED : UNLOCKED;

            if (newParameter != null) {
                entry.addParameterEntry(newParameter.getShortDescription(), changeValue);
            } else {
                // Keys with no matching parameter are only logged, but they still make the method
                // return true.
                LOGGER.warn("Unexpected key: " + uniqueKey + "; skipping logging history about it being changed to " + changeValue);
            }
        }
        return differences.size() > 0;
    }

    static void enrichParameterNamesHistory(HistoryEntry hEntry, Map<String, String> oldNames,
        Map<String, String> newNames) {

        // Only keys present in newNames are examined, so names that exist only in oldNames are
        // never recorded.
        for (Map.Entry<String, String> entry : newNames.entrySet()) {
            String parameterName = oldNames.get(entry.getKey());

            if (!parameterName.equals(entry.getValue())) {
                // The entry is labelled with the old name and carries the new name as its value.
                hEntry.addParameterEntry(parameterName, entry.getValue());
            }
        }
    }

    /**
     * Reports keys whose role changed. Keys present only in the old map are ignored, and a key
     * missing from the old map is treated as having the default role. For example, old {} and new
     * {a: DEFAULT_WORKFLOW_ROLE} give no difference, while any other new role for a is reported. A
     * key whose old role is set and whose new role is null is reported with a null value.
     */
    private static Map<String, WorkflowRole> workflowRoleDifferences(Map<String, WorkflowRole> oldLocking, Map<String, WorkflowRole> newLocking) {

        Map<String, WorkflowRole> result = new HashMap<>();

        for (Map.Entry<String, WorkflowRole> entry : newLocking.entrySet()) {
            String parameterKey = entry.getKey();

            WorkflowRole newRole = entry.getValue();
            WorkflowRole oldRole = oldLocking.get(parameterKey);

            if (oldRole == null) {
                if (InputPreconfigureWidget.DEFAULT_WORKFLOW_ROLE != newRole) {
                    result.put(parameterKey, newRole);
                }
            } else {
                if (!oldRole.equals(newRole)) {
                    result.put(parameterKey, newRole);
                }
            }
        }
        return result;
    }

    private static Map<String, Parameter<?>> parameterValueDifferences(WorkflowElementBeanParameterInternal old, WorkflowElementBeanParameterInternal configure) {

        // Parameters are equal when their value lists are equal under List.equals (element by
        // element, in order), so changes to other parameter properties are not reported.
        return differences(old.getInternalAlgoParameters(), configure.getInternalAlgoParameters(), new Comparer<Parameter<?>>() {

            @Override
            public Object toCompare(Parameter<?> value) {
                return value.getValues();
            }
        });
    }

    /**
     * Walks only the new map. A key in both maps is reported with its new value when the comparer
     * results differ under Objects.equals, where two nulls count as equal. A key only in the new
     * map is reported unless its value is null, and keys only in the old map are never reported.
     */
    private static <K, V> Map<K, V> differences(Map<K, V> oldMap, Map<K, V> newMap, Comparer<V> comparer) {
        Map<K, V> result = CreateMap.of();

        for (Map.Entry<K, V> each : newMap.entrySet()) {
            K key = each.getKey();
            V newValue = each.getValue();

            if (oldMap.containsKey(key)) {
                V oldValue = oldMap.get(key);

                Object oldCompareValue = comparer.toCompare(oldValue);
                Object newCompareValue = comparer.toCompare(newValue);

                if (!Objects.equals(oldCompareValue, newCompareValue)) {
                    result.put(key, newValue);
                }
            } else if (newValue != null) {
                result.put(key, newValue);
            }
        }

        return result;
    }

    /**
     * Written as the value when a changed parameter has no values left.
     */
    static final String REMOVED_VALUE = "-";

    static final String LOCKED = "locked";
    static final String UNLOCKED = "unlocked";
}
