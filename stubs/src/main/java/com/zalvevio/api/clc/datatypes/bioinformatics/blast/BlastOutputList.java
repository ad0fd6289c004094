// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The results of a BLAST run with several queries: one BlastOutput per query. */
public class BlastOutputList extends ClcObject {
    private final List<BlastOutput> outputs = new ArrayList<>();

    public BlastOutputList(String name, List<BlastOutput> outputs) {
        super(name);
        this.outputs.addAll(outputs);
        for (BlastOutput o : outputs) {
            o.setContainerObject(this);
        }
    }

    public List<BlastOutput> asList() {
        return Collections.unmodifiableList(outputs);
    }

    public int size() {
        return outputs.size();
    }

    @Override
    public List<BlastOutput> getContainedObjects() {
        return asList();
    }

    @Override
    public String getSizeDescription() {
        return outputs.size() + " BLAST results";
    }

    @Override
    public BlastOutputList createObject() {
        BlastOutputList copy = new BlastOutputList(getName(), new ArrayList<>());
        for (BlastOutput o : outputs) {
            copy.outputs.add(o.createObject());
        }
        return copy;
    }
}
