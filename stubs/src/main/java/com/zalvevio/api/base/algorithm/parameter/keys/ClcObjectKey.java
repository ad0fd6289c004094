// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A key for data objects, kept as urls; the object types it takes are its type constraints. */
public class ClcObjectKey extends Key<ClcUrlBean> implements KeyHavingRole {
    private final Map<Class<?>, Set<String>> typeConstraints = new LinkedHashMap<>();

    public ClcObjectKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, ClcUrlBean.class);
    }

    @Override
    public String getRole() {
        return getParameter().getRole();
    }

    /** The role is kept with the stored parameter, so it stays with the element's parameters. */
    public void setRole(String role) {
        getParameter().setRole(role);
    }

    /** Object types taken, each with the subtypes named (empty for all). */
    public Map<Class<?>, Set<String>> getTypeConstraints() {
        return typeConstraints;
    }

    public void addTypeConstraint(Class<?> type, String... subtypes) {
        typeConstraints.computeIfAbsent(type, k -> new LinkedHashSet<>()).addAll(java.util.Arrays.asList(subtypes));
    }

    /** Text naming the object types taken. */
    public String getUrlValueDefinition() {
        if (typeConstraints.isEmpty()) {
            return "data elements";
        }
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : typeConstraints.keySet()) {
            if (sb.length() > 0) {
                sb.append(" or ");
            }
            sb.append(c.getSimpleName());
        }
        return sb.toString();
    }

    /** The objects the urls refer to (those that can be found). */
    public List<ClcObject> getClcObjects(ApplicationContext context) {
        List<ClcObject> result = new ArrayList<>();
        for (ClcUrlBean bean : getAll()) {
            try {
                ClcObject o = ParameterFactoryManager.getParameterFactory().getClcObjectFromUrl(bean, context);
                if (o != null) {
                    result.add(o);
                }
            } catch (Exception e) {
                // urls that cannot be resolved are left out
            }
        }
        return result;
    }

    public void putClcObjects(List<? extends ClcObject> objects) {
        List<ClcUrlBean> urls = new ArrayList<>();
        for (ClcObject o : objects) {
            urls.add(ParameterFactoryManager.getParameterFactory().createClcUrl(o));
        }
        putAll(urls);
    }
}
