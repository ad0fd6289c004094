// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.iterator;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.Iterator;

public interface MovableSequenceIterator extends Iterator<Sequence> {
}
