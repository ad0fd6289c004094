// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment;

import com.zalvevio.api.base.util.iterator.MovableBooleanIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Ungapped sequences placed in columns: row i has a residue in column c where isResidue[i][c].
public class Alignment extends BasicSequenceAccessible implements SequenceSource {
    private final List<Sequence> sequences = new ArrayList<>();
    private final List<boolean[]> isResidue = new ArrayList<>();
    private int length;
    private final AlignmentSelection selection = new AlignmentSelection();

    // Row i starts at column offsets[i]; residues[i][k] tells whether column offsets[i]+k holds its next residue.
    public Alignment(Sequence[] sequences, int[] offsets, boolean[][] residues) {
        super("Alignment");
        int len = 0;
        for (int i = 0; i < sequences.length; i++) {
            len = Math.max(len, offsets[i] + residues[i].length);
        }
        for (int i = 0; i < sequences.length; i++) {
            boolean[] row = new boolean[len];
            System.arraycopy(residues[i], 0, row, offsets[i], residues[i].length);
            int n = 0;
            for (boolean b : row) {
                if (b) {
                    n++;
                }
            }
            if (n != sequences[i].getLength()) {
                throw new IllegalArgumentException("Row " + i + " has " + n + " residue columns but its sequence has "
                        + sequences[i].getLength() + " residues");
            }
            this.sequences.add(sequences[i]);
            this.isResidue.add(row);
            sequences[i].setContainerObject(this);
        }
        this.length = len;
    }

    public int getSequenceCount() {
        return sequences.size();
    }

    public Sequence getSequence(int row) {
        return sequences.get(row);
    }

    public int getSequenceNumber(Sequence sequence) {
        for (int i = 0; i < sequences.size(); i++) {
            if (sequences.get(i) == sequence) {
                return i;
            }
        }
        return -1;
    }

    public int getLength() {
        return length;
    }

    // Replaces the gap layout (rows[i][c]: column c of row i holds a residue); used by realignment.
    public void replaceLayout(boolean[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            isResidue.set(i, rows[i].clone());
        }
        length = rows.length == 0 ? 0 : rows[0].length;
    }

    public boolean isResidue(int row, int column) {
        return isResidue.get(row)[column];
    }

    // 0-based residue position of a row at a column, or -1 at a gap.
    public int getResidueAtColumn(int row, int column) {
        boolean[] r = isResidue.get(row);
        if (column < 0 || column >= length || !r[column]) {
            return -1;
        }
        int n = 0;
        for (int c = 0; c < column; c++) {
            if (r[c]) {
                n++;
            }
        }
        return n;
    }

    // Column of a row's residue; a position at or past the end maps to the column after the last residue.
    public int getColumnOfResidue(int row, int residue) {
        boolean[] r = isResidue.get(row);
        int n = 0;
        int lastColumn = -1;
        for (int c = 0; c < length; c++) {
            if (r[c]) {
                if (n == residue) {
                    return c;
                }
                n++;
                lastColumn = c;
            }
        }
        return lastColumn + 1;
    }

    // The row's symbols with gaps as '-'.
    public String getGappedString(int row) {
        Sequence s = sequences.get(row);
        boolean[] r = isResidue.get(row);
        StringBuilder sb = new StringBuilder(length);
        int p = 0;
        for (int c = 0; c < length; c++) {
            sb.append(r[c] ? s.getAlphabet().getChar(s.getResidueIndexAt(p++)) : '-');
        }
        return sb.toString();
    }

    public MovableBooleanIterator getIsResidueIterator(int row) {
        final boolean[] r = isResidue.get(row);
        return new MovableBooleanIterator() {
            private int c;

            @Override
            public boolean hasNext() {
                return c < r.length;
            }

            @Override
            public boolean next() {
                return r[c++];
            }
        };
    }

    public AlignmentSelection getSelection() {
        return selection;
    }

    // Puts rows in a new order (a permutation of the row numbers).
    public void reorder(int[] newOrder) {
        List<Sequence> s = new ArrayList<>();
        List<boolean[]> r = new ArrayList<>();
        for (int i : newOrder) {
            s.add(sequences.get(i));
            r.add(isResidue.get(i));
        }
        sequences.clear();
        sequences.addAll(s);
        isResidue.clear();
        isResidue.addAll(r);
    }

    // The selected columns of the selected rows (all rows when none is selected) as a new alignment.
    public Alignment extractSelection() {
        Region region = selection.getRegion();
        boolean[] cols = new boolean[length];
        if (region == null) {
            Arrays.fill(cols, true);
        } else {
            for (Interval iv : region) {
                for (int c = Math.max(0, iv.getFirstPos().getMin()); c < Math.min(length, iv.getLastPos().getMax()); c++) {
                    cols[c] = true;
                }
            }
        }
        List<Sequence> seqs = new ArrayList<>();
        List<boolean[]> rows = new ArrayList<>();
        for (int i = 0; i < sequences.size(); i++) {
            if (selection.hasSelectedSequences() && !selection.isSequenceSelected(i)) {
                continue;
            }
            Sequence s = sequences.get(i);
            boolean[] r = isResidue.get(i);
            StringBuilder residues = new StringBuilder();
            List<Boolean> mask = new ArrayList<>();
            int p = 0;
            for (int c = 0; c < length; c++) {
                if (cols[c]) {
                    mask.add(r[c]);
                    if (r[c]) {
                        residues.append(s.getAlphabet().getChar(s.getResidueIndexAt(p)));
                    }
                }
                if (r[c]) {
                    p++;
                }
            }
            Sequence sub = Sequence.create(s.getName(), residues.toString(), s.getAlphabetType());
            sub.setLatinName(s.getLatinName());
            seqs.add(sub);
            boolean[] m = new boolean[mask.size()];
            for (int k = 0; k < m.length; k++) {
                m[k] = mask.get(k);
            }
            rows.add(m);
        }
        Alignment a = new Alignment(seqs.toArray(new Sequence[0]), new int[seqs.size()], rows.toArray(new boolean[0][]));
        a.setName(getName());
        return a;
    }

    @Override
    public String getAlphabetType() {
        return sequences.isEmpty() ? null : sequences.get(0).getAlphabetType();
    }

    @Override
    public List<Sequence> getContainedObjects() {
        return Collections.unmodifiableList(sequences);
    }

    @Override
    public String getSizeDescription() {
        return sequences.size() + " sequences, " + length + " columns";
    }

    @Override
    public Alignment createObject() {
        Sequence[] copies = new Sequence[sequences.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = sequences.get(i).createObject();
        }
        return copyBaseInto(new Alignment(copies, new int[copies.length], isResidue.toArray(new boolean[0][])));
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
