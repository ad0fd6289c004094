/*
 * Describes one port of an element: its class key, labels, kind, multiplicity and accepted types,
 * all fixed at construction. The factories build one from a tool's channel or parameter key.
 * equals and hashCode use only the class key and the kind, so handlers that differ in name, types
 * or multiplicity still count as the same port in sets and maps.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A port of an editable element. Two handlers are the same port when they have the same class key
 * and are of the same kind (input, output or parameter), so a handler made again from the same
 * channel finds the element's own.
 */
public class DefaultEditableWorkflowHandler implements EditableWorkflowHandler {

    private final String classKey;
    private final String name;
    private final String description;
    private final boolean modifying;
    private final Multiplicity multiplicity;
    private final ConnectedType connectedType;
    private final List<String> types;
    private final Map<String, List<String>> subtypes;

    public DefaultEditableWorkflowHandler(String classKey, String name, String description, boolean modifying,
                                          Multiplicity multiplicity, ConnectedType connectedType,
                                          List<String> types, Map<String, List<String>> subtypes) {
        this.classKey = classKey;
        this.name = name;
        this.description = description;
        this.modifying = modifying;
        this.multiplicity = multiplicity;
        this.connectedType = connectedType;
        // Types and subtypes are copied into unmodifiable collections, with null read as empty;
        // the lists inside the subtypes map stay shared with the caller's.
        this.types = types == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(types));
        this.subtypes = subtypes == null ? Collections.<String, List<String>>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(subtypes));
    }

    /** The handler of a tool's channel: input channels give input handlers, the others output handlers. */
    public static DefaultEditableWorkflowHandler of(Channel<?> channel) {
        // Anything that is not an InputChannel becomes an output handler. The channel name serves
        // as class key, name and description, the channel's type name is the only type, and
        // subtypes stay empty.
        ConnectedType type = channel instanceof InputChannel ? ConnectedType.INPUT : ConnectedType.OUTPUT;
        return new DefaultEditableWorkflowHandler(channel.getName(), channel.getName(), channel.getName(), false,
                channel.getMultiplicity(), type, Collections.singletonList(channel.getType().getName()), null);
    }

    /** The parameter handler of a tool's key; an object key takes its type constraints as types. */
    public static DefaultEditableWorkflowHandler of(Key<?> key) {
        // Keys other than ClcObjectKey give a handler with no types and no subtypes.
        List<String> types = new ArrayList<>();
        Map<String, List<String>> subtypes = new LinkedHashMap<>();
        if (key instanceof ClcObjectKey) {
            for (Map.Entry<Class<?>, Set<String>> each : ((ClcObjectKey) key).getTypeConstraints().entrySet()) {
                types.add(each.getKey().getName());
                // Each constraint class adds its name to the types, but only a class with a
                // non-empty set gets a subtypes entry: two classes, one of them with an empty set,
                // give two types and one subtypes entry.
                if (each.getValue() != null && !each.getValue().isEmpty()) {
                    subtypes.put(each.getKey().getName(), new ArrayList<>(each.getValue()));
                }
            }
        }
        // Without a short description, the unique key is used as name and description.
        String label = key.getShortDescription() != null ? key.getShortDescription() : key.getUniqueKey();
        // Keys carry no multiplicity of their own.
        return new DefaultEditableWorkflowHandler(key.getUniqueKey(), label, label, false, null,
                ConnectedType.PARAMETER, types, subtypes);
    }

    @Override
    public String getClassKey() {
        return classKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isModifying() {
        return modifying;
    }

    @Override
    public Multiplicity getMultiplicity() {
        return multiplicity;
    }

    @Override
    public ConnectedType getConnectedType() {
        return connectedType;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }

    @Override
    public Map<String, List<String>> getSubtypes() {
        return subtypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a subclass instance equal a plain handler with the same class
        // key and kind.
        if (!(o instanceof DefaultEditableWorkflowHandler)) {
            return false;
        }
        DefaultEditableWorkflowHandler other = (DefaultEditableWorkflowHandler) o;
        return Objects.equals(classKey, other.classKey) && connectedType == other.connectedType;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal handlers hash alike.
        return Objects.hash(classKey, connectedType);
    }

    @Override
    public String toString() {
        return name;
    }
}
