// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The batches an algorithm is run on, one run per batch. */
public class PersistenceStructureBatchSet implements Iterable<PersistenceStructureBatchSet.PersistenceStructureBatch> {
    private final List<PersistenceStructureBatch> batches = new ArrayList<>();

    public void add(PersistenceStructureBatch batch) {
        batches.add(batch);
    }

    public int size() {
        return batches.size();
    }

    @Override
    public Iterator<PersistenceStructureBatch> iterator() {
        return batches.iterator();
    }

    /** Gives the input objects of a batch. */
    public interface ClcObjectIteratorProvider {
        KnownEndIterator<? extends ClcObject> iterator();
    }

    /** One batch: its name, its input and where its output goes. */
    public static class PersistenceStructureBatch {
        private final String name;
        private final List<ClcObject> objects;
        private final PersistenceContainer container;
        private final PersistenceContainer basedOnSelectedContainer;

        public PersistenceStructureBatch(String name, List<? extends ClcObject> objects, PersistenceContainer container,
                                         PersistenceContainer basedOnSelectedContainer) {
            this.name = name;
            this.objects = new ArrayList<>(objects);
            this.container = container;
            this.basedOnSelectedContainer = basedOnSelectedContainer;
        }

        public String getName() {
            return name;
        }

        public PersistenceContainer getPersistenceContainer() {
            return container;
        }

        /** The selected folder the batch was made from; null when a single input object made it. */
        public PersistenceContainer getBasedOnSelectedContainer() {
            return basedOnSelectedContainer;
        }

        public ClcObjectIteratorProvider getClcObjectIteratorProvider() {
            return () -> new KnownEndIterator<ClcObject>() {
                private final Iterator<ClcObject> it = objects.iterator();

                @Override
                public int getEnd() {
                    return objects.size();
                }

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public ClcObject next() {
                    return it.next();
                }
            };
        }
    }
}
