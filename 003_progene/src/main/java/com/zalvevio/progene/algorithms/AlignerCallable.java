/*
 * Wraps one slice of an alignment search as a Callable so it can be handed to an executor. The
 * constructor stores the aligner, the word lists, the sequence count and the listStart and listEnd
 * bounds of a list, and call() passes them on to the aligner's helper.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.misc.TripleInt;

import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.Callable;

/* package private */class AlignerCallable implements
    Callable<SortedSet<TripleInt>> {
  final int sequenceCount;

  final List[] words;

  final Aligner aligner;

  final List list;

  final int listStart;

  final int listEnd;

  AlignerCallable(Aligner aligner, List[] words, int sequenceCount,
      List list, int listStart, int listEnd) throws InterruptedException {
    this.aligner = aligner;
    this.words = words;
    this.sequenceCount = sequenceCount;
    this.list = list;
    this.listStart = listStart;
    this.listEnd = listEnd;
  }

  public SortedSet<TripleInt> call() throws Exception {
    // The last argument is fixed at 6 for every task, and every other input comes from the
    // constructor's fields.
    return aligner.helper.findTriples(words, sequenceCount, list,
        listStart, listEnd, 6);
  }
}
