package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.CreateList;

import java.util.List;
import java.util.Objects;

public final class ParameterTools {
    
    /**
     * Constructs utility class
     */
    private ParameterTools() {
        super();
    }

    /**
     * Assigns all values of a number of parameters to another key. Useful for example
     * to append values of multiple parameters to a single parameter.
     *
     * @param target non-<code>null</code> target parameter
     * @param sources one or more source parameters
     */
    @SafeVarargs
    public static <T> void assignKey(Key<T> target, Parameter<T>...sources) {
        // With no sources, the key is left untouched. With several sources, all values are
        // gathered first and put in one call, so a null or mistyped source throws before the key
        // changes.
        Objects.requireNonNull(target, "Must have target parameter"); // NOI18N
        switch (sources.length) {
            case 0:
                return;
            case 1:
                Parameter<T> p = sources[0];
                Objects.requireNonNull(p, "Must have source value"); // NOI18N
                // Types are compared by reference here, whereas assignParameter compares them with
                // equals.
                if (target.getType() != p.getType())
                    throw new IllegalArgumentException("Key and parameters must have same type"); // NOI18N
                target.putAll(p.getValues());
                return;
            default:
                List<T> values = CreateList.of();
                for(Parameter<T> _p : sources) {
                    Objects.requireNonNull(_p, "Must have source value"); // NOI18N
                    if (target.getType() != _p.getType())
                        throw new IllegalArgumentException("Key and parameters must have same type"); // NOI18N
                    values.addAll(_p.getValues());
                }
                target.putAll(values);
        }
    }

    /**
     * Assigns a value to a key.
     * @param target non-<code>null</code> target parameter
     * @param value non-<code>null</code> value to assign. The type of the value must match the type of the key.
     */
    public static <T> void assignKey(Key<T> target, T value) {
        // Both arguments are checked before anything is put on the key.
        Objects.requireNonNull(target, "Must have target"); // NOI18N
        Objects.requireNonNull(value, "Must have value"); // NOI18N
        target.put(value);
    }


    /**
     * Assigns values of a source parameter to a target. If the types of the
     * parameters do not match, the values of source parameter won't be
     * transfered.
     *
     * @param target non-<code>null</code> target parameter, a storage parameter
     * @param source optional source parameter, should be specified value of the same type as <code>target</code>. Can be <code>null</code>.
     * @return <code>true</code> if assignment has been made, <code>false</code>
     * if types of the parameters did not match or <code>source</code> was
     * <code>null</code>.
     */
    public static boolean assignParameter(Parameter<?> target, Parameter<?> source) {
        // A null source or a different type leaves target unchanged and returns false rather than
        // throwing. Only a null target throws.
        Objects.requireNonNull(target, "Must have target parameter"); // NOI18N
        if (source != null && target.getType().equals(source.getType())) {
            List<?> values = source.getValues();
            target.setValues(values);
            return true;
        } else {
            return false;
        }
    }

}
