// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;

import java.util.ArrayList;
import java.util.List;

/** Builds keys of an interpreter, and collects the keys of an algorithm. */
public final class Keys {
    private Keys() {
    }

    /** All keys of all interpreters of the algorithm on the given parameters. */
    public static List<Key<?>> getAllKeys(Algo algo, AlgoParameters parameters) {
        List<Key<?>> result = new ArrayList<>();
        for (AlgoParametersInterpreter each : algo.getInterpreters(parameters)) {
            result.addAll(each.getKeyObjects());
        }
        return result;
    }

    public static Builder<ClcObjectKey> newClcObjectKey(AlgoParametersInterpreter interpreter, String localKey) {
        return new Builder<>(interpreter, new ClcObjectKey(interpreter, localKey));
    }

    public static Builder<IntegerKey> newIntegerKey(AlgoParametersInterpreter interpreter, String localKey) {
        return new Builder<>(interpreter, new IntegerKey(interpreter, localKey));
    }

    public static <T> Builder<Key<T>> newKey(AlgoParametersInterpreter interpreter, String localKey, Class<T> type) {
        return new Builder<>(interpreter, new Key<>(interpreter, localKey, type));
    }

    /** Sets up a key; done() registers it with the interpreter and puts its defaults when it has no values. */
    public static final class Builder<K extends Key<?>> {
        private final AlgoParametersInterpreter interpreter;
        private final K key;
        private final List<Object> defaults = new ArrayList<>();
        private boolean mandatory;

        Builder(AlgoParametersInterpreter interpreter, K key) {
            this.interpreter = interpreter;
            this.key = key;
        }

        public Builder<K> labelled(String shortDescription) {
            key.setShortDescription(shortDescription);
            return this;
        }

        public Builder<K> describedAs(String longDescription) {
            key.setLongDescription(longDescription);
            return this;
        }

        public Builder<K> inGroup(ParameterGroup group) {
            key.setGroup(group);
            return this;
        }

        public Builder<K> mandatory() {
            this.mandatory = true;
            return this;
        }

        public Builder<K> multiplicity(int min, int max) {
            key.setMultiplicity(min, max);
            return this;
        }

        /** Adds a default value (of the key's value type). */
        public Builder<K> defaultsTo(Object value) {
            defaults.add(value);
            return this;
        }

        public Builder<K> defaultsToNull() {
            defaults.clear();
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public K done() {
            key.setMandatory(mandatory);
            ((Key) key).setDefaults(defaults.toArray());
            interpreter.register(key);
            if (!key.getAlgoParameters().hasParameter(key.getUniqueKey())) {
                key.putDefault();
            }
            return key;
        }
    }
}
