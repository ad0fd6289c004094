/*
 * Flattens an iterator of two-element Feature arrays into a single iterator of Features. It yields
 * each pair's first-slot entry, then its second-slot entry, and skips null entries. loadPair pulls
 * the next array, or null once the source is exhausted. advance looks for the next non-null entry,
 * and toggleState moves between slots, fetching a new pair after the second. The constructor fills
 * a one-element look-ahead in next, so hasNext only tests it and next() returns it before
 * advancing.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Iterator;
import java.util.NoSuchElementException;

class FeatureMerger$8 implements Iterator<Feature> {
   final FeatureMerger merger;
   Feature[] pair;
   FeatureMerger.Slot state;
   /**
    * Look-ahead element. Null means iteration is over, which is unambiguous because null entries
    * are never yielded.
    */
   Feature next;
   final Iterator mergingIterator;
   private static final String message;

   // Decodes the XOR-masked string constant.
   static {
      char[] chars = "".toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 83;
            break;
         case 1:
            key = 116;
            break;
         case 2:
            key = 88;
            break;
         case 3:
            key = 7;
            break;
         default:
            key = 1;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      message = new String(chars).intern();
   }

   FeatureMerger$8(FeatureMerger merger, Iterator iterator) {
      this.merger = merger;
      this.mergingIterator = iterator;
      // Start on the first slot, fetch the first pair, then fill the look-ahead so that hasNext
      // answers correctly before any call to next().
      this.state = FeatureMerger.Slot.FIRST;
      this.loadPair();
      this.advance();
   }

   // Moves to the next non-null feature, alternating between the two slots of each pair.
   private void advance() {
      boolean flag = EditorFlags.active;
      // A null pair means the source ran out, so clearing next ends iteration.
      if(this.pair == null) {
         this.next = null;
      } else {
         if(this.pair[this.state.index] != null) {
            try {
               this.next = this.pair[this.state.index];
               this.toggleState();
               if(!flag) {
                  return;
               }
            } catch (IllegalArgumentException e) {
               throw e;
            }
         }

         // The current slot is empty, so move on and retry. A pair [null, b] skips the first slot
         // and yields b, while [null, null] skips straight to the next pair. Each consecutive
         // empty slot adds one recursive call.
         try {
            this.toggleState();
         } catch (IllegalArgumentException e) {
            throw e;
         }

         try {
            this.advance();
         } catch (IllegalArgumentException e) {
            throw e;
         }
      }

   }

   private void toggleState() {
      boolean flag = EditorFlags.active;

      try {
         // From FIRST only the slot changes. From SECOND it wraps to FIRST and loads the next
         // pair. When EditorFlags.active is set, both steps run from FIRST as well.
         if(this.state == FeatureMerger.Slot.FIRST) {
            this.state = FeatureMerger.Slot.SECOND;
            if(!flag) {
               return;
            }
         }

         this.state = FeatureMerger.Slot.FIRST;
      } catch (IllegalArgumentException e) {
         throw e;
      }

      try {
         this.loadPair();
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   private void loadPair() {
      try {
         Object value;
         if(this.mergingIterator.hasNext()) {
            try {
               value = this.mergingIterator.next();
            } catch (IllegalArgumentException e) {
               throw e;
            }
         } else {
            value = null;
         }

         try {
            // A source element that is not a Feature array fails this cast with
            // ClassCastException.
            this.pair = (Feature[])value;
            // A null value ends iteration. An array whose length is not 2 is rejected with an
            // IllegalArgumentException carrying message.
            if(this.pair == null || this.pair.length == 2) {
               return;
            }
         } catch (IllegalArgumentException e) {
            throw e;
         }

         throw new IllegalArgumentException(message);
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   public boolean hasNext() {
      try {
         return this.next != null;
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   public Feature next() {
      try {
         // Calling next() after the end throws NoSuchElementException, as the Iterator contract
         // requires.
         if(this.next == null) {
            throw new NoSuchElementException();
         }
         Feature current = this.next;
         this.advance();
         return current;
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   /**
    * Removal is not supported, and every call throws.
    */
   public void remove() {
      throw new javax.help.UnsupportedOperationException();
   }
}
