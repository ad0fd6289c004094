// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.ContainerFeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.gbannotation.Reference;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ui.SequenceSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// A sequence: residues stored as symbol indices of its alphabet, plus name, features and GenBank-style data.
public abstract class Sequence extends BasicSequenceAccessible implements BasicSequence, SequenceSource, FeatureSource {
    private final Alphabet alphabet;
    private byte[] symbols;
    private int length;
    private final List<Feature> features = new ArrayList<>();
    private final SequenceSelection selection = new SequenceSelection();
    private boolean linear = true;
    private String latinName;
    private String accession;
    private String comments;
    private Version version;
    private final List<Reference> references = new ArrayList<>();
    private int[] qualities;

    protected Sequence(String name, Alphabet alphabet, byte[] symbols) {
        super(name);
        this.alphabet = alphabet;
        this.symbols = symbols.clone();
        this.length = symbols.length;
    }

    // A nucleotide or protein sequence (by alphabet type) holding the given residue letters.
    public static Sequence create(String name, String residues, String alphabetType) {
        Alphabet a = AlphabetTools.getAlphabet(alphabetType);
        return create(name, toSymbols(residues, a), a);
    }

    public static Sequence create(String name, byte[] symbols, Alphabet alphabet) {
        return AlphabetTools.PROTEINTYPE.equals(alphabet.getType())
                ? new ProteinSequence(name, symbols) : new NucleotideSequence(name, symbols);
    }

    static byte[] toSymbols(String residues, Alphabet alphabet) {
        String r = residues == null ? "" : residues;
        byte[] s = new byte[r.length()];
        for (int i = 0; i < s.length; i++) {
            s[i] = alphabet.getIndex(r.charAt(i));
        }
        return s;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    @Override
    public String getAlphabetType() {
        return alphabet.getType();
    }

    @Override
    public int getLength() {
        return length;
    }

    // Symbol index (in the alphabet) of the residue at a 0-based position.
    public byte getResidueIndexAt(int position) {
        if (position < 0 || position >= length) {
            throw new IndexOutOfBoundsException("Position " + position + " outside 0.." + (length - 1));
        }
        return symbols[position];
    }

    public byte getSymbolIndexAt(int position) {
        return getResidueIndexAt(position);
    }

    // Symbol indices of positions from (inclusive) to to (exclusive).
    // Base-call quality (phred) of each residue, as read from a trace file; null when it has none.
    public int[] getQualities() {
        return qualities == null ? null : qualities.clone();
    }

    public void setQualities(int[] qualities) {
        this.qualities = qualities == null ? null : qualities.clone();
    }

    public byte[] getSymbols(int from, int to) {
        return Arrays.copyOfRange(symbols, Math.max(0, from), Math.min(length, to));
    }

    public void appendSymbols(byte[] more) {
        if (length + more.length > symbols.length) {
            symbols = Arrays.copyOf(symbols, Math.max(length + more.length, symbols.length * 2));
        }
        System.arraycopy(more, 0, symbols, length, more.length);
        length += more.length;
    }

    public void replaceSymbols(byte[] newSymbols) {
        symbols = newSymbols.clone();
        length = newSymbols.length;
    }

    // Replaces positions from (inclusive) to to (exclusive) by the given symbols.
    public void replaceSymbols(byte[] newSymbols, int from, int to) {
        byte[] s = new byte[length - (to - from) + newSymbols.length];
        System.arraycopy(symbols, 0, s, 0, from);
        System.arraycopy(newSymbols, 0, s, from, newSymbols.length);
        System.arraycopy(symbols, to, s, from + newSymbols.length, length - to);
        symbols = s;
        length = s.length;
    }

    public String getString() {
        return getString(0, length);
    }

    public String getString(int from, int to) {
        StringBuilder sb = new StringBuilder(Math.max(0, to - from));
        for (int i = Math.max(0, from); i < Math.min(length, to); i++) {
            sb.append(alphabet.getChar(symbols[i]));
        }
        return sb.toString();
    }

    // The residues of a region as a new sequence; a minus-strand nucleotide region is read as its
    // reverse complement. Features lying wholly inside a single-interval region come along.
    public Sequence getSubsequence(Region region) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        List<Interval> parts = new ArrayList<>();
        region.forEach(parts::add);
        if (region.getStrand() == Region.Strand.MINUS) {
            // the parts in plus-strand order, complemented as a whole below (complement(join(a,b)) reads b, then a)
            parts.sort(java.util.Comparator.comparingInt(iv -> iv.getFirstPos().getMin()));
        }
        for (Interval iv : parts) {
            int from = Math.max(0, iv.getFirstPos().getMin());
            int to = Math.min(length, iv.getLastPos().getMax());
            if (to > from) {
                out.write(symbols, from, to - from);
            }
        }
        byte[] sub = out.toByteArray();
        boolean minus = region.getStrand() == Region.Strand.MINUS && alphabet.isComplementable();
        if (minus) {
            byte[] rc = new byte[sub.length];
            for (int i = 0; i < sub.length; i++) {
                rc[i] = alphabet.complement(sub[sub.length - 1 - i]);
            }
            sub = rc;
        }
        Sequence s = create(getName(), sub, alphabet);
        s.latinName = latinName;
        if (region.isSingleInterval() && !minus) {
            int start = region.getFirstPos().getMin();
            int end = region.getLastPos().getMax();
            for (Feature f : features) {
                if (f.getRegion().getFirstPos().getMin() >= start && f.getRegion().getLastPos().getMax() <= end) {
                    s.features.add(f.getFeatureWithRegion(f.getRegion().getShifted(-start)));
                }
            }
        }
        return s;
    }

    public SequenceSelection getSelection() {
        return selection;
    }

    // The selected part as a new sequence, or a copy of the whole when nothing is selected.
    public Sequence extractSelection() {
        Region r = selection.getRegion();
        if (r == null || r.getSize() == 0) {
            return createObject();
        }
        Sequence s = getSubsequence(r);
        s.setName(getName() + " (selection)");
        return s;
    }

    public boolean isLinear() {
        return linear;
    }

    public void setLinear(boolean linear) {
        this.linear = linear;
    }

    @Override
    public void addFeature(Feature feature) {
        features.add(feature);
    }

    public void addFeatures(Collection<? extends Feature> more) {
        features.addAll(more);
    }

    @Override
    public void removeFeature(Feature feature) {
        features.remove(feature);
    }

    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(new ArrayList<>(features));
    }

    private FeatureSource featureView() {
        return new ContainerFeatureSource(() -> new ArrayList<>(features), length);
    }

    @Override
    public Iterator<Feature> getFeatureIterator() {
        return getFeatures().iterator();
    }

    @Override
    public int getFeatureCount() {
        return features.size();
    }

    @Override
    public Set<String> getFeatureTypes() {
        return featureView().getFeatureTypes();
    }

    @Override
    public int getFeatureCount(String type) {
        return featureView().getFeatureCount(type);
    }

    @Override
    public Iterator<Feature> getFeatureIterator(String type) {
        return featureView().getFeatureIterator(type);
    }

    @Override
    public int getFeatureCount(String type, int start, int end) {
        return featureView().getFeatureCount(type, start, end);
    }

    @Override
    public Iterator<Feature> getFeatureIterator(String type, int start, int end) {
        return featureView().getFeatureIterator(type, start, end);
    }

    @Override
    public int getFeatureCount(Set<String> types, int start, int end) {
        return featureView().getFeatureCount(types, start, end);
    }

    @Override
    public Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end) {
        return featureView().getFeatureIterator(types, start, end);
    }

    @Override
    public Iterator<Feature> getFeatureIterator(int start, int end, int minSize) {
        return featureView().getFeatureIterator(start, end, minSize);
    }

    @Override
    public Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end, int minSize) {
        return featureView().getFeatureIterator(types, start, end, minSize);
    }

    @Override
    public Iterator<Feature> getSortedIterator(String type) {
        return featureView().getSortedIterator(type);
    }

    public String getLatinName() {
        return latinName;
    }

    public void setLatinName(String latinName) {
        this.latinName = latinName;
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public List<Reference> getReferences() {
        return Collections.unmodifiableList(references);
    }

    public void addReference(Reference reference) {
        references.add(reference);
    }

    @Override
    public String getSizeDescription() {
        return length + (AlphabetTools.PROTEINTYPE.equals(alphabet.getType()) ? " aa" : " bp");
    }

    // A copy with the same residues and data but no features or history.
    public Sequence createHollowSequence() {
        Sequence s = create(getName(), getSymbols(0, length), alphabet);
        s.setDescription(getDescription());
        s.linear = linear;
        s.latinName = latinName;
        s.accession = accession;
        s.comments = comments;
        s.version = version;
        s.references.addAll(references);
        return s;
    }

    @Override
    public Sequence createObject() {
        Sequence s = copyBaseInto(createHollowSequence());
        for (Feature f : features) {
            s.features.add(f.createObject());
        }
        return s;
    }

    @Override
    public BasicSequenceAccessor getBasicSequenceAccessor() {
        final Sequence self = this;
        return new BasicSequenceAccessor() {
            @Override
            public int getBasicSequenceCount(SequenceType type) {
                return 1;
            }

            @Override
            public BasicSequence getBasicSequence(SequenceType type, int index) {
                return self;
            }
        };
    }

    // The GenBank VERSION line of a sequence.
    public static class Version implements java.io.Serializable {
        private final String version;

        public Version(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return version;
        }
    }
}
