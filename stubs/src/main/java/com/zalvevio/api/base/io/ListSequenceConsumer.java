// Stand-in for the absent workbench host.
package com.zalvevio.api.base.io;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

/** Collects sequences read by a parser. */
public class ListSequenceConsumer {
    private final List<Sequence> list = new ArrayList<>();

    public void consume(Sequence sequence) {
        list.add(sequence);
    }

    public List<Sequence> getList() {
        return list;
    }
}
