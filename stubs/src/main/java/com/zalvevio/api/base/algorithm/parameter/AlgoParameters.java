// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The parameters of an algorithm, by unique key. */
public class AlgoParameters implements Serializable {
    private static final long serialVersionUID = 1L;
    private final HashMap<String, Parameter<?>> parameters = new LinkedHashMap<>();

    public AlgoParameters() {
    }

    /** The parameters by unique key (the live map). */
    public HashMap<String, Parameter<?>> asMap() {
        return parameters;
    }

    /** Copies of the parameters with the given keys. */
    public HashMap<String, Parameter<?>> asMapForKeys(Set<String> keys) {
        HashMap<String, Parameter<?>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Parameter<?>> e : parameters.entrySet()) {
            if (keys.contains(e.getKey())) {
                result.put(e.getKey(), e.getValue().copy());
            }
        }
        return result;
    }

    /** Puts copies of the given parameters, replacing those with the same keys. */
    public void restoreFromMap(Map<String, ? extends Parameter<?>> map) {
        for (Map.Entry<String, ? extends Parameter<?>> e : map.entrySet()) {
            parameters.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
        }
    }

    public Set<String> getKeys() {
        return parameters.keySet();
    }

    public boolean hasParameter(String key) {
        return parameters.get(key) != null;
    }

    public Parameter<?> getParameter(String key) {
        return parameters.get(key);
    }

    /** The parameter when it holds values of the type, else null. */
    @SuppressWarnings("unchecked")
    public <T> Parameter<T> getParameter(String key, Class<T> type) {
        Parameter<?> p = parameters.get(key);
        return p != null && (p.getType() == null || type.isAssignableFrom(p.getType())) ? (Parameter<T>) p : null;
    }

    public Parameter<ClcUrlBean> getClcUrl(String key) {
        return getParameter(key, ClcUrlBean.class);
    }

    public Parameter<String> getStringParameter(String key) {
        return getParameter(key, String.class);
    }

    public void putParameter(String key, Parameter<?> parameter) {
        parameters.put(key, parameter);
    }

    public void putClcUrl(String key, Parameter<?> parameter) {
        parameters.put(key, parameter);
    }

    public Parameter<?> removeParameter(String key) {
        return parameters.remove(key);
    }

    /** A copy holding copies of all parameters. */
    public AlgoParameters copy() {
        AlgoParameters p = new AlgoParameters();
        p.restoreFromMap(parameters);
        return p;
    }

    @Override
    public String toString() {
        return parameters.values().toString();
    }
}
