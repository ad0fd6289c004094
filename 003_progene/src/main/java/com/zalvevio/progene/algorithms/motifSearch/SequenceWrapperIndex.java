/*
 * Groups sequence wrappers into lists keyed by sequence id. addWrapper takes the key from the
 * wrapper's getSequenceId, while addWrappers takes it from the caller, and both append when the id
 * already has a list. getWrappersById gives a read-only view of the map, but the lists inside it
 * can still be changed.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SequenceWrapperIndex implements MotifSequenceIndex {
   private final Map<String, List<SequenceWrapper>> wrappersById;

   public SequenceWrapperIndex() {
      this.wrappersById = new HashMap<>();
   }

   public Map<String, List<SequenceWrapper>> getWrappersById() {
      return Collections.unmodifiableMap(this.wrappersById);
   }

   /**
    * For a new id the caller's list itself is stored, so later additions for that id append to
    * that same list.
    */
   public void addWrappers(int motifIndex, String id, List<SequenceWrapper> wrappers) {
      List<SequenceWrapper> currentWrappers = this.wrappersById.get(id);
      if (currentWrappers != null) {
         currentWrappers.addAll(wrappers);
         this.wrappersById.put(id, currentWrappers);
      } else {
         this.wrappersById.put(id, wrappers);
      }

   }

   public void addWrapper(int motifIndex, SequenceWrapper wrapper) {
      List<SequenceWrapper> currentWrappers = this.wrappersById.get(wrapper.getSequenceId());
      if (currentWrappers != null) {
         currentWrappers.add(wrapper);
      } else {
         ArrayList<SequenceWrapper> newWrappers = new ArrayList<>();
         newWrappers.add(wrapper);
         this.wrappersById.put(wrapper.getSequenceId(), newWrappers);
      }

   }
}
