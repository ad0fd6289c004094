// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Translators between nucleotide and protein sequences, by genetic code. */
public final class TranslatorTools {
    private static final String BASES = "TCAG";
    private static final String STANDARD = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
    private static final String STANDARD_STARTS = "---M------**--*----M---------------M----------------------------";
    private static final List<TranslationTableEntry> TABLES = new ArrayList<>();

    static {
        add(1, "Standard", STANDARD_STARTS);
        add(2, "Vertebrate Mitochondrial", null, "AGA*", "AGG*", "ATAM", "TGAW");
        add(3, "Yeast Mitochondrial", null, "ATAM", "CTTT", "CTCT", "CTAT", "CTGT", "TGAW");
        add(4, "Mold, Protozoan, Coelenterate Mitochondrial and Mycoplasma/Spiroplasma", null, "TGAW");
        add(5, "Invertebrate Mitochondrial", null, "AGAS", "AGGS", "ATAM", "TGAW");
        add(6, "Ciliate, Dasycladacean and Hexamita Nuclear", null, "TAAQ", "TAGQ");
        add(9, "Echinoderm and Flatworm Mitochondrial", null, "AAAN", "AGAS", "AGGS", "TGAW");
        add(10, "Euplotid Nuclear", null, "TGAC");
        add(11, "Bacterial, Archaeal and Plant Plastid", null);
        add(12, "Alternative Yeast Nuclear", null, "CTGS");
        add(13, "Ascidian Mitochondrial", null, "AGAG", "AGGG", "ATAM", "TGAW");
        add(14, "Alternative Flatworm Mitochondrial", null, "AAAN", "AGAS", "AGGS", "TAAY", "TGAW");
        add(16, "Chlorophycean Mitochondrial", null, "TAGL");
        add(21, "Trematode Mitochondrial", null, "TGAW", "ATAM", "AGAS", "AGGS", "AAAN");
        add(22, "Scenedesmus obliquus Mitochondrial", null, "TCA*", "TAGL");
        add(23, "Thraustochytrium Mitochondrial", null, "TTA*");
        add(24, "Rhabdopleuridae Mitochondrial", null, "AGAS", "AGGK", "TGAW");
        add(25, "Candidate Division SR1 and Gracilibacteria", null, "TGAG");
        add(26, "Pachysolen tannophilus Nuclear", null, "CTGA");
        add(29, "Mesodinium Nuclear", null, "TAAY", "TAGY");
        add(30, "Peritrich Nuclear", null, "TAAE", "TAGE");
        add(33, "Cephalodiscidae Mitochondrial", null, "TAAY", "TGAW", "AGAS", "AGGK");
    }

    private TranslatorTools() {
    }

    private static void add(int number, String name, String starts, String... changes) {
        char[] aa = STANDARD.toCharArray();
        for (String c : changes) {
            aa[codonIndex(c.substring(0, 3))] = c.charAt(3);
        }
        TABLES.add(new TranslationTableEntry(number, name, new String(aa), starts == null ? STANDARD_STARTS : starts));
    }

    /** Index of a codon (T, C, A, G; U read as T) in TCAG order; -1 when it holds another letter. */
    static int codonIndex(String codon) {
        int index = 0;
        for (int i = 0; i < 3; i++) {
            int b = BASES.indexOf(Character.toUpperCase(codon.charAt(i)) == 'U' ? 'T' : Character.toUpperCase(codon.charAt(i)));
            if (b < 0) {
                return -1;
            }
            index = index * 4 + b;
        }
        return index;
    }

    static String codonAt(int index) {
        return "" + BASES.charAt(index / 16) + BASES.charAt(index / 4 % 4) + BASES.charAt(index % 4);
    }

    /** The genetic codes, by number. */
    public static List<TranslationTableEntry> getRnaToProteinTranslationTable() {
        return Collections.unmodifiableList(TABLES);
    }

    public static TranslationTableEntry getTable(int number) {
        for (TranslationTableEntry e : TABLES) {
            if (e.number == number) {
                return e;
            }
        }
        throw new IllegalArgumentException("No genetic code " + number);
    }

    public static Translator getStandardDnaToProteinTranslator() {
        return getDnaToProteinTranslator(1);
    }

    public static Translator getDnaToProteinTranslator(int geneticCode) {
        return new NucleotideToProtein(getTable(geneticCode));
    }

    public static Translator getRnaToProteinTranslator(int geneticCode) {
        return new NucleotideToProtein(getTable(geneticCode));
    }

    /** Reverse translation with the table's genetic code, choosing codons by the model. */
    public static Translator getProteinToDnaTranslator(CodonFrequencyTable table, ProteinTranslator.CodonUsageModel model) {
        return new ProteinToNucleotide(table, model, new Random());
    }

    /** Translates codon by codon; a codon with an ambiguous letter gives the amino acid all its readings share, else X. */
    private static final class NucleotideToProtein extends Translator {
        private final TranslationTableEntry table;

        NucleotideToProtein(TranslationTableEntry table) {
            this.table = table;
        }

        @Override
        public Sequence translate(Sequence sequence, int offset) {
            String dna = sequence.getString().toUpperCase();
            StringBuilder protein = new StringBuilder();
            for (int i = Math.max(0, offset); i + 3 <= dna.length(); i += 3) {
                protein.append(translateCodon(dna.substring(i, i + 3)));
            }
            return Sequence.create(sequence.getName(), protein.toString(), AlphabetTools.PROTEINTYPE);
        }

        private char translateCodon(String codon) {
            int index = codonIndex(codon);
            if (index >= 0) {
                return table.aminoAcids.charAt(index);
            }
            char result = 0;
            for (String c : expand(codon)) {
                int i = codonIndex(c);
                char aa = i < 0 ? 'X' : table.aminoAcids.charAt(i);
                if (result == 0) {
                    result = aa;
                } else if (result != aa) {
                    return 'X';
                }
            }
            return result == 0 ? 'X' : result;
        }

        private static List<String> expand(String codon) {
            List<String> result = new ArrayList<>();
            result.add("");
            for (int i = 0; i < 3; i++) {
                String options = meaning(codon.charAt(i));
                List<String> next = new ArrayList<>();
                for (String prefix : result) {
                    for (char o : options.toCharArray()) {
                        next.add(prefix + o);
                    }
                }
                result = next;
            }
            return result;
        }

        private static String meaning(char c) {
            switch (c) {
                case 'A': case 'C': case 'G': case 'T': return String.valueOf(c);
                case 'U': return "T";
                case 'R': return "AG";
                case 'Y': return "CT";
                case 'S': return "CG";
                case 'W': return "AT";
                case 'K': return "GT";
                case 'M': return "AC";
                case 'B': return "CGT";
                case 'D': return "AGT";
                case 'H': return "ACT";
                case 'V': return "ACG";
                case 'N': return "ACGT";
                default: return "-";
            }
        }
    }

    /** Chooses a codon for each amino acid from the genetic code and codon use of the table. */
    private static final class ProteinToNucleotide extends Translator {
        private final TranslationTableEntry code;
        private final CodonFrequencyTable table;
        private final ProteinTranslator.CodonUsageModel model;
        private final Random random;

        ProteinToNucleotide(CodonFrequencyTable table, ProteinTranslator.CodonUsageModel model, Random random) {
            this.code = getTable(table.getGenCode());
            this.table = table;
            this.model = model == null ? ProteinTranslator.CODONUSAGEMODEL_FREQUENCY : model;
            this.random = random;
        }

        @Override
        public Sequence translate(Sequence sequence, int offset) {
            String protein = sequence.getString().toUpperCase();
            StringBuilder dna = new StringBuilder();
            for (int i = Math.max(0, offset); i < protein.length(); i++) {
                dna.append(codonFor(protein.charAt(i)));
            }
            return Sequence.create(sequence.getName(), dna.toString(), AlphabetTools.DNATYPE);
        }

        private String codonFor(char aa) {
            List<Integer> codons = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                if (code.aminoAcids.charAt(i) == aa) {
                    codons.add(i);
                }
            }
            if (codons.isEmpty()) {
                return "NNN";
            }
            if (model == ProteinTranslator.CODONUSAGEMODEL_UNIFORMRND) {
                return codonAt(codons.get(random.nextInt(codons.size())));
            }
            double total = 0;
            int best = codons.get(0);
            for (int c : codons) {
                double f = table.getFrequency(codonAt(c));
                total += f;
                if (f > table.getFrequency(codonAt(best))) {
                    best = c;
                }
            }
            if (model == ProteinTranslator.CODONUSAGEMODEL_FREQUENCY || total <= 0) {
                return codonAt(best);
            }
            double r = random.nextDouble() * total;
            for (int c : codons) {
                r -= table.getFrequency(codonAt(c));
                if (r < 0) {
                    return codonAt(c);
                }
            }
            return codonAt(codons.get(codons.size() - 1));
        }
    }
}
