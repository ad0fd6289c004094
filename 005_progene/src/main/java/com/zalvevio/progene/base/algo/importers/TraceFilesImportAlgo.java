/*
 * Turns each file chosen through ImportParameters into a DNA sequence with per-residue qualities.
 * calculate walks the files from ClcFormatImportAlgo.ImportFiles and hands each to read. read
 * loads the whole file into memory and checks a magic word to choose readAbi or readScf; both
 * decode with big-endian ByteBuffer reads and end in create. A null from read marks an
 * unrecognised file, which calculate either fails on or skips with a message, depending on the
 * ignore-unknown setting. The sequences are posted together once every file has been read, so an
 * exception on any file posts nothing.
 */
package com.zalvevio.progene.base.algo.importers;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Imports sequencing trace files, ABI (ABIF: base calls PBAS, qualities PCON) and SCF (versions
 * 2 and 3), plain or gzipped, as nucleotide sequences named after the file, with the base-call
 * quality of each residue.
 */
public class TraceFilesImportAlgo extends ImportAlgo {

    /**
     * ZERO_OR_MORE fits calculate, which posts an empty list when every file is skipped as
     * unknown.
     */
    public static final OutputChannel<Sequence> OUTPUT_CHANNEL = new OutputChannel<>("Sequences", Sequence.class, Multiplicity.ZERO_OR_MORE);

    public TraceFilesImportAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return ImportParameters.TRACE_CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Trace files";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(ImportParameters.createTraceParameters(parameters));
    }

    @Override
    public Collection<? extends Class<? extends ClcObject>> getImportTypes() {
        return Collections.singletonList(Sequence.class);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        ImportParameters parameters = ImportParameters.createTraceParameters(getParameters());
        // Anything but an explicit FALSE counts as ignore, so an unset (null) key skips unknown
        // files instead of failing.
        boolean ignoreUnknown = !Boolean.FALSE.equals(parameters.ignoreUnknownFilesKey.get());
        List<ClcObject> imported = new ArrayList<ClcObject>();
        for (File file : ClcFormatImportAlgo.ImportFiles.files(parameters)) {
            // Checked once per file; Thread.interrupted also clears the flag, and the thrown
            // exception stops the import before anything is posted.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Sequence sequence;
            // Broken-file errors from readAbi and readScf arrive here as IOException too, and each
            // becomes an AlgoException naming the file that aborts the whole import.
            try {
                sequence = read(file);
            } catch (IOException e) {
                throw new AlgoException("Could not read " + file.getName() + ": " + e.getMessage(), e);
            }
            // null means an unrecognised format; a known format with broken content throws instead
            // and never reaches this branch.
            if (sequence == null) {
                if (!ignoreUnknown) {
                    throw new AlgoException(file.getName() + " is not an ABI or SCF trace file");
                }
                handler.postMessage(file.getName() + " is not an ABI or SCF trace file and was skipped", this);
                continue;
            }
            imported.add(sequence);
        }
        handler.postOutputObjects(imported, this);
    }

    /** The trace file as a sequence with qualities; null when it is neither ABI nor SCF. */
    static Sequence read(File file) throws IOException {
        // The whole file is buffered because the ABI directory holds offsets that can point
        // anywhere in the file.
        byte[] data;
        try (InputStream in = ClcFormatImportAlgo.ImportFiles.open(file)) {
            data = in.readAllBytes();
        }
        // Example: 'sample.ab1.gz' gives the sequence name 'sample'.
        String name = baseName(file.getName());
        if (startsWith(data, 0, "ABIF")) {
            return readAbi(name, data, 0);
        }
        // Files copied from old Macs may carry a 128-byte MacBinary header.
        if (startsWith(data, 128, "ABIF")) {
            // A base of 128 is added to every position readAbi computes, including the data
            // offsets stored in the file, which stay relative to the ABIF magic.
            return readAbi(name, data, 128);
        }
        // SCF is recognised only at offset 0.
        if (startsWith(data, 0, ".scf")) {
            return readScf(name, data);
        }
        return null;
    }

    /**
     * Drops a trailing .gz in any case, then the last extension: 'run7.scf.GZ' gives 'run7'. dot >
     * 0 means a leading dot, as in '.abi', is not treated as an extension separator, so that name
     * is kept whole.
     */
    private static String baseName(String fileName) {
        String n = fileName;
        if (n.toLowerCase().endsWith(".gz")) {
            n = n.substring(0, n.length() - 3);
        }
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    /**
     * Compares raw bytes with the chars of an ASCII magic word; the length check makes short files
     * fail to match instead of throwing.
     */
    private static boolean startsWith(byte[] data, int offset, String magic) {
        if (data.length < offset + magic.length()) {
            return false;
        }
        for (int i = 0; i < magic.length(); i++) {
            if (data[offset + i] != magic.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * ABIF: a big-endian directory of tagged entries (name, number, element type and size, count,
     * data size, data offset, where data of 4 bytes or less sits in the offset field itself). The
     * edited base calls are PBAS 2 (else PBAS 1), their qualities PCON 2 (else PCON 1).
     */
    static Sequence readAbi(String name, byte[] data, int base) throws IOException {
        // Only absolute getInt calls are used, so the buffer position never moves and every field
        // is read by its own offset.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        try {
            // The header embeds a directory entry whose element count (at 18) gives the number of
            // entries and whose data offset (at 26, relative to base) locates the directory.
            int entries = buffer.getInt(base + 18);
            int directory = buffer.getInt(base + 26);
            byte[] bases2 = null;
            byte[] bases1 = null;
            byte[] quality2 = null;
            byte[] quality1 = null;
            for (int i = 0; i < entries; i++) {
                // Entries are 28 bytes apart; inside one, the number sits at +4, the data size at
                // +16 and the data or its offset at +20.
                int entry = base + directory + 28 * i;
                String tag = new String(data, entry, 4, StandardCharsets.US_ASCII);
                int number = buffer.getInt(entry + 4);
                int size = buffer.getInt(entry + 16);
                // Example: a 3-byte entry keeps its values inline at entry+20, while a 500-byte
                // one stores an offset there, made absolute by adding base.
                int offset = size <= 4 ? entry + 20 : base + buffer.getInt(entry + 20);
                // Unwanted tags are skipped before the bounds check, so their data is never
                // copied; their fields are still read, and a read past the end still ends as a
                // broken-file error.
                if (!(tag.equals("PBAS") || tag.equals("PCON")) || (number != 1 && number != 2)) {
                    continue;
                }
                // Checked before copying so that a PBAS or PCON entry pointing past the file gets
                // a message naming the tag and number.
                if (offset < 0 || offset + size > data.length) {
                    throw new IOException("Broken ABI file: " + tag + " " + number + " lies outside the file");
                }
                // A later entry with the same tag and number replaces an earlier one.
                byte[] value = new byte[size];
                System.arraycopy(data, offset, value, 0, size);
                if (tag.equals("PBAS")) {
                    if (number == 2) {
                        bases2 = value;
                    } else {
                        bases1 = value;
                    }
                } else if (number == 2) {
                    quality2 = value;
                } else {
                    quality1 = value;
                }
            }
            // Edited calls (number 2) win over raw calls (number 1).
            byte[] bases = bases2 != null ? bases2 : bases1;
            if (bases == null) {
                throw new IOException("The ABI file has no base calls (PBAS)");
            }
            // PCON 2 is taken first only when PBAS 2 was chosen; otherwise PCON 1, falling back to
            // PCON 2. Example: PBAS 1 with only PCON 2 gives PCON 2; PBAS 2 with only PCON 1 gives
            // PCON 1.
            byte[] quality = bases2 != null && quality2 != null ? quality2 : quality1 != null ? quality1 : quality2;
            String residues = new String(bases, StandardCharsets.US_ASCII);
            int[] qualities = null;
            // Missing qualities, or qualities of a different length from the calls, are dropped
            // (null goes to create) instead of failing the file.
            if (quality != null && quality.length == bases.length) {
                qualities = new int[quality.length];
                for (int i = 0; i < quality.length; i++) {
                    // Masked with 0xFF so that bytes 128 to 255 stay positive.
                    qualities[i] = quality[i] & 0xFF;
                }
            }
            return create(name, residues, qualities);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Broken ABI file", e);
        }
    }

    /**
     * SCF: a 128-byte big-endian header (samples, bases, their offsets, version) and the bases
     * section. Version 3 stores the peak indices, the four call probabilities and the base letters
     * one after another; earlier versions store one 12-byte record per base. The quality of a base
     * is the probability of its own letter (the highest of the four for other letters).
     */
    static Sequence readScf(String name, byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        try {
            // The header gives the base count at 12, the bases-section offset at 24 and a
            // four-character version at 36.
            int count = buffer.getInt(12);
            int offset = buffer.getInt(24);
            String version = new String(data, 36, 4, StandardCharsets.US_ASCII);
            // A plain text comparison: '3.00' and '3.10' count as version 3, '2.00' does not.
            boolean v3 = version.compareTo("3.00") >= 0;
            StringBuilder residues = new StringBuilder(count);
            int[] qualities = new int[count];
            for (int i = 0; i < count; i++) {
                int a;
                int c;
                int g;
                int t;
                char letter;
                if (v3) {
                    // Skips count 4-byte peak indices, followed by blocks of count A, C, G and T
                    // probabilities and then the letters. Example: count 100 and offset 1000 put
                    // base 5's C probability at 1400+100+5 = 1505 and its letter at 1400+400+5 =
                    // 1805.
                    int p = offset + 4 * count;
                    a = data[p + i] & 0xFF;
                    c = data[p + count + i] & 0xFF;
                    g = data[p + 2 * count + i] & 0xFF;
                    t = data[p + 3 * count + i] & 0xFF;
                    letter = (char) data[p + 4 * count + i];
                } else {
                    // Old layout: each 12-byte record holds a 4-byte peak index, the A, C, G and T
                    // probabilities at +4 to +7, and the letter at +8.
                    int p = offset + 12 * i;
                    a = data[p + 4] & 0xFF;
                    c = data[p + 5] & 0xFF;
                    g = data[p + 6] & 0xFF;
                    t = data[p + 7] & 0xFF;
                    letter = (char) data[p + 8];
                }
                // The letter is kept as stored, lower case and ambiguity codes included; only the
                // quality choice upper-cases it.
                residues.append(letter);
                switch (Character.toUpperCase(letter)) {
                case 'A':
                    qualities[i] = a;
                    break;
                case 'C':
                    qualities[i] = c;
                    break;
                case 'G':
                    qualities[i] = g;
                    break;
                case 'T':
                    qualities[i] = t;
                    break;
                default:
                    // Example: 'N' with probabilities 10, 40, 5 and 0 gets quality 40.
                    qualities[i] = Math.max(Math.max(a, c), Math.max(g, t));
                }
            }
            return create(name, residues.toString(), qualities);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Broken SCF file", e);
        }
    }

    private static Sequence create(String name, String residues, int[] qualities) {
        // Every import is typed as DNA; qualities can be null only on the ABI path.
        Sequence sequence = Sequence.create(name, residues, AlphabetTools.DNATYPE);
        sequence.setQualities(qualities);
        return sequence;
    }
}
