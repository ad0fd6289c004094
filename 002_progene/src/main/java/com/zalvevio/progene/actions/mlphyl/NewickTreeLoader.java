/*
 * Reads a Newick file through the import plugin and returns the first imported object as a tree
 * whose root has two children. readTree imports and closes the stream, may reject an import with
 * several objects, then calls fixRoot, which reroots a single three-child inner node and then
 * calls joinRootBranches. The static MlPhylStepView.counter gates both checks and is incremented
 * after a load when SequenceEditActions.flag is set. The static initializer fills strings before
 * any method runs.
 */
package com.zalvevio.progene.actions.mlphyl;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.algorithms.framework.AlgorithmException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.baseimplementation.importplugins.NewickImportPlugin;
import com.zalvevio.progene.editors.newsequence.actions.SequenceEditActions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

public class NewickTreeLoader {
   /**
    * Filled once by the static initializer; index 0 is passed to the import and indexes 1 and 2
    * are error messages.
    */
   private static final String[] strings; 

   public PhyloTree readTree(File file) throws FileNotFoundException, IOException, ParseException, PersistenceException, AlgorithmException {
      NewickImportPlugin plugin = new NewickImportPlugin();
      BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
      ClcObject[] objects;
      try {
         objects = plugin.doImport(input, strings[0], new NewickTreeLoaderListener(this));
      } finally {
         // The stream is closed even when the import throws.
         input.close();
      }

      try {
         // Extra objects are rejected only while the counter is zero; otherwise they are ignored
         // and only the first is used.
         if (MlPhylStepView.counter == 0 && objects.length > 1) {
            throw new AlgorithmException(strings[1]);
         }
      } catch (AlgorithmException e) {
         throw e;
      }

      // An import that returns no objects makes this index throw.
      PhyloTree tree = (PhyloTree)objects[0];

      try {
         this.fixRoot(tree);
      } catch (AlgorithmException e) {
         throw e;
      }

      if (SequenceEditActions.flag) {
         MlPhylStepView.counter++;
      }

      return tree;
   }

   public boolean canImport(File file) {
      NewickImportPlugin plugin = new NewickImportPlugin();
      return plugin.getImportFormat().accept(file);
   }

   private void fixRoot(PhyloTree tree) throws AlgorithmException {
      int flag = MlPhylStepView.counter;
      int trifurcationCount = 0;
      PhyloNode trifurcation = null;
      int index = 0;

      // Count the inner nodes with three children and remember the last one found.
      while (index < tree.getNodeCount()) {
         PhyloNode node = tree.getNode(index);
         // With a nonzero counter the scan stops at once, so the count stays zero and no rerooting
         // or error happens.
         if (flag != 0) {
            break;
         }

         if (!node.isLeaf() && node.getChildCount() == 3) {
            trifurcation = node;
            ++trifurcationCount;
         }

         ++index;
      }

      if (flag == 0 && trifurcationCount > 1) {
         throw new AlgorithmException(strings[2]);
      }

      if (trifurcationCount == 1) {
         // For an inner node T with children A, B and C, A is detached and a new root gets T
         // (keeping B and C, with length 0) and A.
         PhyloNode firstChild = trifurcation.getChildAt(0);
         trifurcation.removeChild(firstChild);
         PhyloNode newRoot = new PhyloNode(tree);
         newRoot.addChild(trifurcation);
         trifurcation.setBranchLength(0.0D);
         newRoot.addChild(firstChild);
         tree.setRoot(newRoot);
      }

      // Runs whether or not a new root was made, so the root must have at least two children.
      this.joinRootBranches(tree);
   }

   /**
    * Moves the summed length onto child 1: lengths 0.2 and 0.5 become 0.0 and 0.7.
    */
   protected void joinRootBranches(PhyloTree tree) {
      double firstLength = tree.getRoot().getChildAt(0).getBranchLength();
      double secondLength = tree.getRoot().getChildAt(1).getBranchLength();
      tree.getRoot().getChildAt(0).setBranchLength(0.0D);
      tree.getRoot().getChildAt(1).setBranchLength(firstLength + secondLength);
   }

   static {
      // The strings are stored XOR-encoded with a repeating five-value key.
      String[] encoded = new String[]{"", "", ""};
      String[] decoded = new String[encoded.length];
      for (int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the position, so the character at index 7 uses key 55.
            switch(i % 5) {
            case 0:
               key = 63;
               break;
            case 1:
               key = 97;
               break;
            case 2:
               key = 55;
               break;
            case 3:
               key = 85;
               break;
            default:
               key = 41;
            }

            chars[i] = (char)(chars[i] ^ key);
         }

         decoded[n] = (new String(chars)).intern();
      }

      strings = decoded;
   }
}
