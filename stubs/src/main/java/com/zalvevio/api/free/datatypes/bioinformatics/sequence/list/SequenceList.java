// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// An ordered list of sequences of one type.
public abstract class SequenceList extends BasicSequenceAccessible implements SequenceSource {
    private final List<Sequence> sequences = new ArrayList<>();

    protected SequenceList(String name, Collection<? extends Sequence> sequences) {
        super(name);
        for (Sequence s : sequences) {
            addSequence(s);
        }
    }

    // A nucleotide or protein list, by the type of the sequences.
    public static SequenceList create(String name, Collection<? extends Sequence> sequences) {
        boolean protein = !sequences.isEmpty()
                && AlphabetTools.PROTEINTYPE.equals(sequences.iterator().next().getAlphabetType());
        return protein ? new ProteinSequenceList(name, sequences) : new NucleotideSequenceList(name, sequences);
    }

    public void addSequence(Sequence sequence) {
        sequences.add(sequence);
        sequence.setContainerObject(this);
    }

    public void removeSequence(int index) {
        sequences.remove(index);
    }

    public int size() {
        return sequences.size();
    }

    public Sequence getSequence(int index) {
        return sequences.get(index);
    }

    public MovableSequenceIterator getSequenceIterator() {
        final Iterator<Sequence> it = new ArrayList<>(sequences).iterator();
        return new MovableSequenceIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Sequence next() {
                return it.next();
            }
        };
    }

    @Override
    public List<Sequence> getContainedObjects() {
        return Collections.unmodifiableList(sequences);
    }

    @Override
    public String getAlphabetType() {
        return this instanceof ProteinSequenceList ? AlphabetTools.PROTEINTYPE : AlphabetTools.DNATYPE;
    }

    @Override
    public String getSizeDescription() {
        return sequences.size() + " sequences";
    }

    @Override
    public SequenceList createObject() {
        List<Sequence> copies = new ArrayList<>();
        for (Sequence s : sequences) {
            copies.add(s.createObject());
        }
        SequenceList l = this instanceof ProteinSequenceList
                ? new ProteinSequenceList(getName(), copies) : new NucleotideSequenceList(getName(), copies);
        return copyBaseInto(l);
    }

    @Override
    public BasicSequenceAccessor getBasicSequenceAccessor() {
        return new BasicSequenceAccessor() {
            @Override
            public int getBasicSequenceCount(SequenceType type) {
                return sequences.size();
            }

            @Override
            public BasicSequence getBasicSequence(SequenceType type, int index) {
                return sequences.get(index);
            }
        };
    }
}
