// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Remembers values chosen for keys so they can be offered again for similar keys. */
public interface WorkflowConfigurationMemorizer {
    /** Remembers nothing. */
    WorkflowConfigurationMemorizer NO_MEMORIZER = new WorkflowConfigurationMemorizer() {
        @Override
        public void memorize(Collection<? extends Key<?>> keys) {
        }

        @Override
        public List<MemorizerObject> knowsAbout(Key<?> key) {
            return Collections.emptyList();
        }

        @Override
        public boolean apply(Key<?> key, MemorizerObject memo) {
            return false;
        }
    };

    void memorize(Collection<? extends Key<?>> keys);

    List<MemorizerObject> knowsAbout(Key<?> key);

    /** Puts the remembered value into the key; false when it does not fit. */
    boolean apply(Key<?> key, MemorizerObject memo);

    /** A remembered set of objects. */
    class MemorizerObject {
        private final List<ClcObject> objects = new ArrayList<>();

        public void add(ClcObject object) {
            objects.add(object);
        }

        public boolean hasElements() {
            return !objects.isEmpty();
        }

        public List<ClcObject> getUrls() {
            return Collections.unmodifiableList(objects);
        }
    }

    /** A data type with one of its subtypes ("" for all), as a map key. */
    final class KeyTypes {
        private final Class<?> type;
        private final String subtype;

        public KeyTypes(Class<?> type, String subtype) {
            this.type = type;
            this.subtype = subtype == null ? "" : subtype;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof KeyTypes && ((KeyTypes) o).type == type && ((KeyTypes) o).subtype.equals(subtype);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, subtype);
        }
    }
}
