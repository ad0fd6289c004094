package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Migration that replaces an element with another, transferring parameters, roles and connections.
 */
public class ReplaceEndMigration extends AbstractReplaceEndMigration {
    public ReplaceEndMigration(double from, String fromName, String toClassKey) {
        super(from, fromName, toClassKey);
    }

    /**
     * Assign to target from one or more source parameters or key
     *
     * @param parameters source parameters to pick out keys from (should come from a workflow element)
     * @param target     key target (should be a key in the workflow element)
     * @param <T>        parameter type
     * @param sources    zero or more parameters to copy values from
     * @throws NullPointerException     if any source or target is null
     * @throws IllegalArgumentException if any source has type different from target
     */
    @SafeVarargs
    public static <T> void assign(AlgoParameters parameters, Key<T> target, Parameter<T>... sources) {
        // With no sources the target is left untouched. The target is also not null-checked on
        // this path.
        if (sources.length > 0) {
            // URL targets are written through the parameter found in parameters. Values from all
            // sources are concatenated in argument order, and duplicates are kept.
            if (target.getType() == ClcUrlBean.class) {
                final String key = target.getUniqueKey();
                final Parameter<ClcUrlBean> param = Objects.requireNonNull(parameters.getClcUrl(key), "Target parameter does not exist");
                List<T> values = CreateList.of();
                for (Parameter<T> p : sources) {
                    Objects.requireNonNull(p, "Must have source parameter");
                    // Types are compared by identity, so a subtype of ClcUrlBean is rejected.
                    if (target.getType() != p.getType()) {
                        throw new IllegalArgumentException("Source and target parameters must have same type");
                    }
                    values.addAll(p.getValues());
                }
                // This unchecked cast holds because every source was checked above to have the
                // same type as the target, ClcUrlBean.
                param.setValues((List<ClcUrlBean>) values);
            } else {
                ParameterTools.assignKey(target, sources);
            }
        }
    }

    /**
     * Assign a value to the target parameter
     *
     * @param parameters original parameters, typically read from a workflow element with {@link WorkflowBaseTool#toAlgoParameters(WorkflowElement)}.
     * @param target     key target
     * @param value      value to set
     * @param <T>        type of value
     * @throws NullPointerException if any argument is null or if target parameter does not exist
     */
    public static <T> void assign(AlgoParameters parameters, Key<T> target, T value) {
        // Both checks run before any lookup, so a null value fails even for URL targets.
        Objects.requireNonNull(target, "Must have target");
        Objects.requireNonNull(value, "Must have value");
        if (target.getType() == ClcUrlBean.class) {
            final String key = target.getUniqueKey();
            final Parameter<ClcUrlBean> param = Objects.requireNonNull(parameters.getClcUrl(key), "Target parameter does not exist");
            // This cast holds because the target type was just checked to be ClcUrlBean.
            final ClcUrlBean bean = (ClcUrlBean) value;
            param.setValue(bean);
        } else {
            target.put(value);
        }
    }

    /**
     * Get unique key
     *
     * @param classKey class key
     * @param localKey local key
     * @return the unique key
     * @see AlgoParametersInterpreter#getUniqueKey(String, String)
     */
    public static String getUniqueKey(final String classKey, final String localKey) {
        return AlgoParametersInterpreter.getUniqueKey(classKey, localKey);
    }

    /**
     * Assign parameter to target from the parameter found in map
     *
     * @param param  target
     * @param key    key to look up in map
     * @param map    source to copy parameter values from
     * @param errors errors accumulator
     * @return true if assignment was successful, false in case of error
     */
    protected static boolean assignParameterFromMap(Parameter<?> param, String key, Map<String, Parameter<?>> map, Target<String> errors) {
        // An absent key gives null here, which is passed on as the source. Whether that fails is
        // up to ParameterTools.assignParameter.
        final Parameter<?> p = map.get(key);
        if (!ParameterTools.assignParameter(param, p)) {
            // The failure is recorded and reported through the return value, not thrown, so
            // callers can go on with other parameters.
            errors.put("Unable to set parameter: " + param.getShortDescription());
            return false;
        }
        return true;
    }

    /**
     * New and old keys are both reduced to their local part, so parameters match across different
     * class keys.
     */
    protected String getKeyForParameterClassKey(String paramKey) {
        return AlgoParametersInterpreter.getLocalKey(paramKey);
    }

    /**
     * Transfers parameters between algorithm parameter instances.
     *
     * @param parameters    type map to fill in
     * @param oldParameters type map to read from
     * @param errors        errors accumulator
     * @param mapKey        function to map key in {@code parameters} to key in {@code oldParameters}
     * @param mapOldKey     function to map key in {@code oldParameters} to key in {@code parameters}
     * @return true if transfer was successful in all parameters, false if some parameters could not be assigned (error has been posted in such case)
     */
    protected static boolean transferParameters(final AlgoParameters parameters, final AlgoParameters oldParameters, final Function<String, String> mapKey, final Function<String, String> mapOldKey, final Target<String> errors) {
        boolean result = true;

        final Map<String, Parameter<?>> params = parameters.asMap();
        // Collectors.toMap throws IllegalStateException if two old keys map to the same key.
        final Map<String, Parameter<?>> old = oldParameters.asMap().entrySet().stream().collect(Collectors.toMap(e -> mapOldKey.apply(e.getKey()), e -> e.getValue()));

        // Every new parameter is tried even after a failure, so all errors are collected. Old
        // parameters with no counterpart are ignored.
        for (Map.Entry<String, Parameter<?>> e : params.entrySet()) {
            final String key = mapKey.apply(e.getKey());
            if (!assignParameterFromMap(e.getValue(), key, old, errors)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean doMigrateParameters(AlgoParameters parameters, AlgoParameters oldParameters, Target<String> errors) {
        // The same key function is used on both sides, so parameters pair up by equal local key.
        return transferParameters(parameters, oldParameters, this::getKeyForParameterClassKey, this::getKeyForParameterClassKey, errors);
    }

    /**
     * Assign role to target
     *
     * @param target target
     * @param roles  map
     * @param role   role to assign, may be null
     */
    public static <T> void assignRoleForKey(final Key<T> target, final Map<String, WorkflowRole> roles, final WorkflowRole role) {
        Objects.requireNonNull(target, "Must have target");
        Objects.requireNonNull(roles, "Must have roles");
        // A null role leaves any existing entry for the key unchanged.
        if (role != null) {
            roles.put(target.getUniqueKey(), role);
        }
    }

    /**
     * Get the shared role, or null if role is not shared
     *
     * @param roles roles
     * @return the shared role, may be null
     */
    public static WorkflowRole getSharedRole(WorkflowRole... roles) {
        // Examples: (A, A) gives A, (A, B) gives null, and no arguments give null. Null entries
        // before the first non-null role are skipped.
        WorkflowRole result = null;
        for (WorkflowRole role : roles) {
            if (result != null) {
                if (!result.equals(role)) {
                    return null;
                }
            } else {
                result = role;
            }
        }
        return result;
    }

    /**
     * @param optionalValue value
     * @param defaultValue  default value, may not be null
     * @param <T>           value type
     * @return optional value if set, otherwise default value
     */
    public static <T> T getOrDefault(T optionalValue, T defaultValue) {
        // The default is only null-checked when it is actually returned.
        return optionalValue != null ? optionalValue : Objects.requireNonNull(defaultValue);
    }

    /**
     * Transfers locking information between parameter instances.
     *
     * @param parameters new parameters fetched from the replacement element
     * @param roles      map to fill in
     * @param oldRoles   map to read from
     * @param mapKey     function to map key from {@code parameters} to key in {@code oldRoles}
     * @param mapOldKey  function to map key from {@code oldRoles} to key in {@code parameters}
     * @param errors     errors accumulator, not used here
     * @return true if any role was transferred, false otherwise
     */
    protected static boolean transferLockingInformation(final AlgoParameters parameters, final Map<String, WorkflowRole> roles, final Map<String, WorkflowRole> oldRoles, final Function<String, String> mapKey, final Function<String, String> mapOldKey, final Target<String> errors) {
        boolean changes = false;

        // Collectors.toMap throws IllegalStateException on duplicate mapped keys and
        // NullPointerException on a null role value.
        final Map<String, WorkflowRole> old = oldRoles.entrySet().stream().collect(Collectors.toMap(e -> mapOldKey.apply(e.getKey()), e -> e.getValue()));

        // Roles are stored under the new parameter's key. New parameters with no matching old role
        // leave roles unchanged.
        for (final String key : parameters.asMap().keySet()) {
            final WorkflowRole role = old.get(mapKey.apply(key));
            if (role != null) {
                roles.put(key, role);
                changes = true;
            }
        }

        return changes;
    }

    @Override
    protected boolean doMigrateLockingInformation(AlgoParameters parameters, Map<String, WorkflowRole> roles, Map<String, WorkflowRole> oldRoles, Target<String> errors) {
        return transferLockingInformation(parameters, roles, oldRoles, this::getKeyForParameterClassKey, this::getKeyForParameterClassKey, errors);
    }

    protected static EditableWorkflowHandler getCompatibleHandler(final String key, final Map<String, EditableWorkflowHandler> handlers, final EditableWorkflowHandler oldHandler, final EditableWorkflowElement oldElement, final Target<String> errors) {
        final EditableWorkflowHandler h = handlers.get(key);

        // A missing handler and a mismatched handler post different messages. Both return null,
        // and the caller skips the connection.
        if (h == null) {
            errors.put("Cannot find suitable handler for: " + oldHandler.getName() + " on element: " + oldElement.getName());
            return null;
        }
        if (!isCompatibleHandlerType(h, oldHandler)) {
            errors.put("Incompatible handler for: " + oldHandler.getName() + " on element: " + oldElement.getName());
            return null;
        }
        return h;
    }

    protected static String getKeyForHandler(WorkflowHandler handler) {
        // Handlers match on the local part of their class key.
        return AlgoParametersInterpreter.getLocalKey(handler.getClassKey());
    }

    /**
     * Transfers connection information between new element and old element
     *
     * @param newConnections      new connections instances to fill in (keyed by old connection instances)
     * @param newElement          new element fetched from migration definitions
     * @param sourceConnections   connections having the old element as source
     * @param targetConnections   connections having the old element as target
     * @param outputHandlers      output handlers of the new element
     * @param inputHandlers       input handlers of the new element
     * @param mapOutputHandler    function to map an output handler of the new element to its lookup key
     * @param mapOldOutputHandler function to map an output handler of the old element to a key for lookup in {@code outputHandlers}
     * @param mapInputHandler     function to map an input handler of the new element to its lookup key
     * @param mapOldInputHandler  function to map an input handler of the old element to a key for lookup in {@code inputHandlers}
     * @param errors              errors accumulator
     * @return true on success, false if some connections could not be remapped for whatever reasons (errors have been posted)
     */
    protected static boolean transferConnections(final Map<EditableWorkflowConnection, EditableWorkflowConnection> newConnections, final EditableWorkflowElement newElement, final Collection<EditableWorkflowConnection> sourceConnections, final Collection<EditableWorkflowConnection> targetConnections, final Collection<EditableWorkflowHandler> outputHandlers, final Collection<EditableWorkflowHandler> inputHandlers, final Function<WorkflowHandler, String> mapOutputHandler, final Function<WorkflowHandler, String> mapOldOutputHandler, final Function<WorkflowHandler, String> mapInputHandler, final Function<WorkflowHandler, String> mapOldInputHandler, final Target<String> errors) {
        boolean result = true;

        // Collectors.toMap throws IllegalStateException if two handlers of the new element map to
        // the same key.
        final Map<String, EditableWorkflowHandler> outputs = outputHandlers.stream().collect(Collectors.toMap(mapOutputHandler, v -> v));
        final Map<String, EditableWorkflowHandler> inputs = inputHandlers.stream().collect(Collectors.toMap(mapInputHandler, v -> v));

        // The old element was the source here, so only the source side is replaced. Target and
        // input are taken from the current version of the connection.
        for (final EditableWorkflowConnection connection : sourceConnections) {
            final String key = mapOldOutputHandler.apply(connection.getOutputReference());
            final EditableWorkflowHandler output = getCompatibleHandler(key, outputs, connection.getOutputReference(), connection.getSource(), errors);

            if (output == null) {
                result = false;
                // A connection that cannot be remapped gets no entry in newConnections. The
                // remaining connections are still processed.
                continue;
            }

            // A connection already remapped, for example one in both collections because it links
            // the element to itself, is rebuilt from its remapped version. This keeps the end that
            // was already replaced.
            final EditableWorkflowConnection oldCon = newConnections.getOrDefault(connection, connection);
            final EditableWorkflowConnection newCon = WorkflowFactory.getInstance().createWorkflowConnection(newElement, oldCon.getTarget(), oldCon.getInputReference(), output);
            // Priority comes from the original connection, not the remapped one.
            newCon.setPriority(connection.getPriority());
            // Entries are keyed by the original connection, so later lookups find the newest
            // replacement.
            newConnections.put(connection, newCon);
        }

        for (final EditableWorkflowConnection connection : targetConnections) {
            final String key = mapOldInputHandler.apply(connection.getInputReference());
            final EditableWorkflowHandler input = getCompatibleHandler(key, inputs, connection.getInputReference(), connection.getTarget(), errors);

            if (input == null) {
                result = false;
                continue;
            }

            // As above, this builds on an earlier remapping so a self-connection keeps its new
            // source side.
            final EditableWorkflowConnection oldCon = newConnections.getOrDefault(connection, connection);
            final EditableWorkflowConnection newCon = WorkflowFactory.getInstance().createWorkflowConnection(oldCon.getSource(), newElement, input, oldCon.getOutputReference());
            newCon.setPriority(connection.getPriority());
            newConnections.put(connection, newCon);
        }

        return result;
    }

    @Override
    protected boolean doMigrateConnections(final Map<EditableWorkflowConnection, EditableWorkflowConnection> newConnections, final EditableWorkflowElement newElement, final Collection<EditableWorkflowConnection> sourceConnections, final Collection<EditableWorkflowConnection> targetConnections, final Collection<EditableWorkflowHandler> outputHandlers, final Collection<EditableWorkflowHandler> inputHandlers, final Target<String> errors) {
        // The same local-key function is applied to new and old handlers for both inputs and
        // outputs.
        return transferConnections(newConnections, newElement, sourceConnections, targetConnections, outputHandlers, inputHandlers, ReplaceEndMigration::getKeyForHandler, ReplaceEndMigration::getKeyForHandler, ReplaceEndMigration::getKeyForHandler, ReplaceEndMigration::getKeyForHandler, errors);
    }
}
