// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.session.ApplicationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Reads and writes an algorithm's parameters through keys. */
public abstract class AlgoParametersInterpreter {
    private static final char SEPARATOR = '.';
    private final AlgoParameters parameters;
    private final List<Key<?>> keys = new ArrayList<>();

    protected AlgoParametersInterpreter(AlgoParameters parameters) {
        this.parameters = parameters;
    }

    public static String getUniqueKey(String classKey, String localKey) {
        return classKey == null || classKey.isEmpty() ? localKey : classKey + SEPARATOR + localKey;
    }

    public static String getUniqueKey(AlgoParametersInterpreter interpreter, String localKey) {
        return getUniqueKey(interpreter.getClassKey(), localKey);
    }

    /** The unique key without its class key part. */
    public static String getLocalKey(String uniqueKey) {
        int i = uniqueKey.lastIndexOf(SEPARATOR);
        return i < 0 ? uniqueKey : uniqueKey.substring(i + 1);
    }

    public AlgoParameters getAlgoParameters() {
        return parameters;
    }

    /** The key of the algorithm these parameters belong to. */
    public String getClassKey() {
        return getClass().getName();
    }

    /** Binds the key to these parameters and adds it to the keys of this interpreter. */
    public <K extends Key<?>> K register(K key) {
        key.bindTo(parameters);
        if (!keys.contains(key)) {
            keys.add(key);
        }
        return key;
    }

    /** The registered keys. */
    public Collection<Key<?>> getKeyObjects() {
        return new ArrayList<>(keys);
    }

    /** Puts the default values of all keys. */
    public void setToDefault() {
        for (Key<?> key : getKeyObjects()) {
            key.putDefault();
        }
    }

    public KeyChecker createKeyChecker(ApplicationContext context) {
        return new KeyChecker(context);
    }
}
