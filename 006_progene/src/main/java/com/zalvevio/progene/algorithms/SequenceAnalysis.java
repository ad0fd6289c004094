/*
 * Builds a test set of random DNA sequences with a planted 6-symbol block and checks whether
 * counting 6-mer occurrences can find that block again. generateRandomSequences builds the data,
 * and sampleFromDistribution draws each planted symbol. main passes each sequence through
 * KmerFinder and widens the set of words found in it to all words within one and then two
 * substitutions, using getSingleMutationIndices. It counts, for each word, how many sequences
 * reach it at each level, then ranks the words three times. extractGeneSequences separately cuts
 * fixed windows around annotated genes out of a GenBank record.
 */
package com.zalvevio.progene.algorithms;

import com.zalvevio.KmerFinder;
import com.zalvevio.api.base.io.ListSequenceConsumer;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.clc.io.parser.GenbankReader;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SequenceAnalysis {

    /**
     * Repeating XOR key used by decode; character i is XORed with KEY[i % 5].
     */
    private static final int[] KEY = { 3, 120, 60, 105, 53 };

    // XOR-encoded message texts
    private static final String[] TEXT = {
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Each character is XORed with the key entry at its index modulo the key length, so applying
     * decode twice gives back the input. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }

    /**
     * Reads the GenBank file whose path is TEXT[2] and uses only its first record. It returns one
     * subsequence for each feature of type GENE, in feature-iterator order.
     */
    public static List extractGeneSequences() throws PersistenceException, FileNotFoundException, IOException, ParseException, InterruptedException {
        System.out.println(TEXT[1]);
        ListSequenceConsumer seqConsumer = new ListSequenceConsumer();
        GenbankReader.parse(new LineNumberReader(new FileReader(TEXT[2])), seqConsumer);
        Sequence seq = (Sequence)seqConsumer.getList().get(0);

        // false: positions are taken relative to the end of each gene
        boolean relativeToStart = false;
        // The window is pos-400 to pos on the plus strand and is mirrored to pos to pos+400 on the
        // minus strand.
        int startRelative = -400;
        int endRelative = 0;
        String seqFeatureType = FeatureTypes.GENE;

        List sequences = new ArrayList();

        System.out.println(TEXT[0]);
        for(Iterator iter = seq.getFeatureIterator(); iter.hasNext();) {
            Feature f = (Feature)iter.next();

            if(f.getType().equals(seqFeatureType)) {
                Region r = f.getRegion();
                int pos = 0;
                Region.Strand strand = r.getStrand();
                // With relativeToStart false, a minus-strand gene anchors at its lowest position
                // and a plus-strand gene at its highest. Both are the gene's 3' end.
                if((relativeToStart && strand == Region.Strand.PLUS) || (!relativeToStart && strand == Region.Strand.MINUS)) {
                    pos = r.getFirstPos().getMin();
                } else {
                    pos = r.getLastPos().getMax();
                }

                Region region = null;
                // Example: a plus-strand gene ending at 1000 gives the region 600..1000, and a
                // minus-strand gene starting at 500 gives 500..900.
                if(strand == Region.Strand.PLUS) {
                    region = new Region(pos + startRelative, pos + endRelative, r.getStrand());
                } else {
                    region = new Region(pos - endRelative, pos - startRelative, r.getStrand());
                }
                sequences.add(seq.getSubsequence(region));
            }

        }

        return sequences;
    }

    /**
     * Makes 100 DNA sequences of 100 symbols each. Six consecutive positions at a random offset
     * are drawn from the dist rows, and every other position is uniform over symbol indices 0 to
     * 3.
     */
    public static List generateRandomSequences() throws PersistenceException {
        List sequences = new ArrayList();
        Alphabet astype = AlphabetTools.getDnaAlphabet();


        double[] distA = new double[] { 0.7, 0.1, 0.1, 0.1 };
        double[] distB = new double[] { 0.4, 0.2, 0.2, 0.2 };
        // Every planted row is distB, which favours index 0 with weight 0.4. The planted word is
        // therefore most likely six index-0 symbols, and main looks for that word's neighbours.
        double[][] dist = new double[][] { distB, distB, distB, distB, distB, distB };

        int nSequences = 100;
        int lenSequences = 100;
        for (int i = 0; i < nSequences; i++) {



            // The offset falls in 0..93, so the six planted positions offset..offset+5 always fit
            // within the 100 symbols.
            int offset = (int)Math.floor(Math.random()*(lenSequences-(dist.length)));

            StringBuffer sb = new StringBuffer();
            for(int j = 0; j < lenSequences; j++) {
                byte val = 0;
                if((offset<=j) && (j<offset+dist.length)) {
                    val = sampleFromDistribution(dist[j-offset]);
                } else {
                    val = (byte)Math.floor(Math.random() * 4.0);
                }
                sb.append(astype.getSymbol(val).getCharName());
            }

            sequences.add(FactoryManager.getInstance().getSequenceFactory().createSequence("", sb.toString(), AlphabetTools.DNATYPE));
        }

        return sequences;
    }

    /**
     * Walks the cumulative weights and returns the first index whose running sum exceeds one
     * uniform draw. Example with distB and a draw of 0.5: the sum is 0.4 (no), then 0.6 (yes), so
     * it returns 1.
     */
    public static byte sampleFromDistribution(double[] dist) {
        double sum = 0.0;
        double randVal = Math.random();

        for(byte i=0; i<dist.length; i++) {
            sum += dist[i];
            if(randVal < sum) {
                return i;
            }
        }

        // Reached only when the draw is not below the total of all weights.
        return -1;
    }


    public static void main(String[] args) throws PersistenceException, FileNotFoundException, IOException, ParseException {

        final List sequences = generateRandomSequences();

        System.out.println(TEXT[4]+sequences.size());

        final Alphabet astype = ((Sequence)sequences.get(0)).getAlphabet();
        final byte nLetters = astype.size();

        final int lenMotif = 6;

        KmerFinder finder = new KmerFinder(astype, lenMotif);

        // Word count is nLetters raised to lenMotif, for example 4^6 = 4096.
        int nTexts = 1;
        for(int i=0; i<lenMotif; i++) {
            nTexts *= nLetters;
        }

        // ta, tap and tapp mark words found exactly, within one substitution, and within two
        // substitutions. The loops below index them by position in texts, so findKmers must return
        // an array of nTexts entries.
        boolean[] ta = new boolean[nTexts];
        boolean[] tap = new boolean[nTexts];
        boolean[] tapp = new boolean[nTexts];
        int[] text_count = new int[nTexts];
        int[] single_mutation_count = new int[nTexts];
        int[] double_mutation_count = new int[nTexts];

        for(Iterator iter = sequences.iterator(); iter.hasNext();) {
            Sequence seq = (Sequence)iter.next();
            // A non-null entry at index i means word i occurs in this sequence.
            List[] texts = finder.findKmers(seq);

            Arrays.fill(ta, false);
            Arrays.fill(tap, false);
            Arrays.fill(tapp, false);


            for(int i=0; i<texts.length; i++) {

                if(texts[i]!=null) {
                    ta[i] = true;
                }
            }

            // Only ta is read while tap is written, so the expansion is exactly one step. Reading
            // tap here would spread marks further than one substitution.
            for(int i=0; i<texts.length; i++) {
                if(ta[i]) {
                    tap[i] = true;
                    int[] tt = getSingleMutationIndices(i, lenMotif, nLetters);
                    for(int j=0; j<tt.length; j++) {
                        tap[tt[j]] = true;
                    }
                }
            }

            // Repeats the one-step expansion starting from tap, which reaches words up to two
            // substitutions from any found word.
            for(int i=0; i<texts.length; i++) {
                if(tap[i]) {
                    tapp[i] = true;
                    int[] tt = getSingleMutationIndices(i, lenMotif, nLetters);
                    for(int j=0; j<tt.length; j++) {
                        tapp[tt[j]] = true;
                    }
                }
            }

            // Each count rises at most once per sequence, so it counts sequences, not occurrences,
            // and is at most 100.
            for(int i=0; i<texts.length; i++) {
                if(ta[i]) { text_count[i]++; }
                if(tap[i]) { single_mutation_count[i]++; }
                if(tapp[i]) { double_mutation_count[i]++; }
            }
        }

        int sumtext_count = 0;
        int sumsingle_mutation_count = 0;
        int sumdouble_mutation_count = 0;
        List<SequenceAnalysis.SiteScore> siteScores = new ArrayList<SequenceAnalysis.SiteScore>();
        for(int i=0; i<nTexts; i++) {
            siteScores.add(new SequenceAnalysis.SiteScore(i, text_count[i], single_mutation_count[i], double_mutation_count[i]));
            sumtext_count+=text_count[i];
            sumsingle_mutation_count+=single_mutation_count[i];
            sumdouble_mutation_count+=double_mutation_count[i];
        }

        // Prints the average number of sequences per word at each of the three levels.
        System.out.println(sumtext_count/(double)nTexts);
        System.out.println(sumsingle_mutation_count/(double)nTexts);
        System.out.println(sumdouble_mutation_count/(double)nTexts);

        // Indices one substitution away from word 0, the all-index-0 word. Each ranking looks for
        // these indices.
        int[] hitOriginal = getSingleMutationIndices(0, lenMotif, nLetters);


        // Sorts in descending order of the exact-occurrence count.
        Collections.sort(siteScores, new Comparator() {
            public int compare(Object o1, Object o2) {
                SequenceAnalysis.SiteScore t1 = (SequenceAnalysis.SiteScore)o1;
                SequenceAnalysis.SiteScore t2 = (SequenceAnalysis.SiteScore)o2;
                return t2.primaryCount - t1.primaryCount;
            }
        });

        // Prints the rank of the first word in this order that is a one-substitution neighbour of
        // word 0, then stops.
        for(int i=0; i<siteScores.size(); i++) {
            SequenceAnalysis.SiteScore siteScore = siteScores.get(i);
            boolean noHit = false;
            for(int j=0; j<hitOriginal.length; j++) {
               if(hitOriginal[j]==siteScore.index) {
                  System.out.println(TEXT[3]+i);
                  noHit = true;
                  break;

               }
            }
            if(noHit) { break; }
        }


        // Same search, ranked by the within-one-substitution count.
        Collections.sort(siteScores, new Comparator() {
            public int compare(Object o1, Object o2) {
                SequenceAnalysis.SiteScore t1 = (SequenceAnalysis.SiteScore)o1;
                SequenceAnalysis.SiteScore t2 = (SequenceAnalysis.SiteScore)o2;
                return t2.secondaryCount - t1.secondaryCount;
            }
        });

        for(int i=0; i<siteScores.size(); i++) {
            SequenceAnalysis.SiteScore siteScore = siteScores.get(i);
            boolean noHit = false;
            for(int j=0; j<hitOriginal.length; j++) {
               if(hitOriginal[j]==siteScore.index) {
                  System.out.println(TEXT[3]+i);
                  noHit = true;
                  break;

               }
            }
            if(noHit) { break; }
        }

        // Same search, ranked by the within-two-substitution count.
        Collections.sort(siteScores, new Comparator() {
            public int compare(Object o1, Object o2) {
                SequenceAnalysis.SiteScore t1 = (SequenceAnalysis.SiteScore)o1;
                SequenceAnalysis.SiteScore t2 = (SequenceAnalysis.SiteScore)o2;
                return t2.tertiaryCount - t1.tertiaryCount;
            }
        });

        for(int i=0; i<siteScores.size(); i++) {
            SequenceAnalysis.SiteScore siteScore = siteScores.get(i);
            boolean noHit = false;
            for(int j=0; j<hitOriginal.length; j++) {
               if(hitOriginal[j]==siteScore.index) {
                  System.out.println(TEXT[3]+i);
                  noHit = true;
                  break;

               }
            }
            if(noHit) { break; }
        }
    }

   /**
    * Holds one word's index together with its exact, one-substitution and two-substitution
    * sequence counts, so the list can be re-sorted by each count in turn.
    */
   public static class SiteScore {
      public int index;
      public int primaryCount;
      public int secondaryCount;
      public int tertiaryCount;
      public SiteScore(int index, int primaryCount, int secondaryCount, int tertiaryCount) {
         this.index = index;
         this.primaryCount = primaryCount;
         this.secondaryCount = secondaryCount;
         this.tertiaryCount = tertiaryCount;
      }
   }

   /**
    * Treats index as base-nAlphabet digits, with position i weighted nAlphabet^i. For each
    * position it returns every index that differs only there, giving
    * nRowPlacesToCheck*(nAlphabet-1) entries. Example: index 6, 2 places, 4 letters returns 4, 5,
    * 7, 2, 10, 14.
    */
   public static int[] getSingleMutationIndices(int index, int nRowPlacesToCheck, int nAlphabet) {
       int[] tt = new int[nRowPlacesToCheck*(nAlphabet-1)];
       int rindex = 0;
       int offset = 1;
       for(int i=0; i<nRowPlacesToCheck; i++) {
           // sym is the digit at this place, and rest is index with that digit set to zero. Adding
           // j*offset then substitutes digit j.
           int sym = (index/offset)%nAlphabet;
           int rest = index - (sym*offset);
           for(int j=0; j<nAlphabet; j++) {
               if(j!=sym) {
                   tt[rindex++] = rest+(j*offset);
               }
           }
           offset = offset*nAlphabet;
       }
       return tt;
   }

   /**
    * Converts a word index back into symbols, using the same base-alphabet digits as
    * getSingleMutationIndices.
    */
   public static String word2string(int index, int lenWord, Alphabet alphabet) {
       int nAlphabet = alphabet.size();

       char[] chars = new char[lenWord];
       int offset = 1;
       for(int i=0; i<lenWord; i++) {

           int sym = (index/offset)%nAlphabet;
           char ch = alphabet.getSymbol((byte)sym).getCharName();

           // Digit i is written from the right, so the highest-weighted digit becomes the first
           // character. Example with 4 letters: index 6 and length 3 give the symbols numbered 0,
           // 1, 2.
           chars[lenWord-1-i] = ch;

           offset = offset*nAlphabet;
       }
       return new String(chars);
   }

}
