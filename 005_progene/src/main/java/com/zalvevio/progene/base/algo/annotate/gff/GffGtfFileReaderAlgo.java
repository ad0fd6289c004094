/*
 * Reads a GFF3, GTF or GVF file named by AnnotateWithGffParameters into Record objects and turns
 * each record into a Feature on every input sequence whose name equals the record's sequence id.
 * calculate first maps the input sequences by name. read then yields the records: open detects
 * gzip and zip by their first bytes, and parseAttributes picks GTF or GFF3 attribute syntax.
 * Features are then built per sequence and added through the object modification executor. Records
 * with an ID on the same sequence and of the same type merge into one feature whose intervals are
 * sorted by start, and each input object with a changed sequence is output once.
 */
package com.zalvevio.progene.base.algo.annotate.gff;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Annotate with GFF/GTF/GVF file: reads the records of a GFF3, GTF or GVF file (plain, gzipped or
 * zipped) and adds each record as an annotation to the input sequence whose name is the record's
 * sequence id. GFF3/GVF records that share an ID form one annotation with several intervals.
 */
public class GffGtfFileReaderAlgo extends Algo {

    /**
     * Accepts sequences and sequence lists; other input objects are passed over without error, but
     * the run fails if no input yields a sequence.
     */
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    /**
     * Carries only input objects in which at least one annotation was added, each once even when
     * several of its sequences changed.
     */
    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("Annotated sequences", ClcObject.class, Multiplicity.ZERO_OR_MORE);

    public GffGtfFileReaderAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return AnnotateWithGffParameters.CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Annotate with GFF/GTF/GVF file";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new AnnotateWithGffParameters(parameters, getApplicationContext()));
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    /** One line of the file. */
    static final class Record {
        /**
         * Column 1, percent-decoded and matched exactly against sequence names.
         */
        String seqId;
        /**
         * Column 2 as written, not decoded; a '.' means none and is not stored as an annotation.
         */
        String source;
        String type;
        /**
         * Columns 4 and 5, the 1-based inclusive positions.
         */
        int start;
        int end;
        /**
         * Score and phase keep the raw column text; '.' is dropped when annotations are built.
         */
        String score;
        /**
         * MINUS only for '-', so '+', '.' and '?' all become PLUS.
         */
        Region.Strand strand;
        String phase;
        /**
         * Attribute keys in file order; a key may carry several values, or none for a GFF3 key
         * written without '='.
         */
        final Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();

        /**
         * Returns null when the key is absent or has no values, so a valueless key counts as
         * missing when naming.
         */
        String first(String key) {
            List<String> values = attributes.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        AnnotateWithGffParameters parameters = new AnnotateWithGffParameters(getParameters(), getApplicationContext());
        ClcFileUrl url = parameters.getFile();
        if (url == null) {
            throw new AlgoException("No GFF/GTF/GVF file given");
        }
        // A url that maps to no regular file, such as a missing file or a folder, stops the run
        // before any input is examined.
        File file = ClcUrlFactory.getFileFrom(url);
        if (file == null || !file.isFile()) {
            throw new AlgoException("The file could not be found: " + url.asString());
        }

        // Input sequences by name, and the input object (sequence or list) each belongs to.
        Map<String, List<Sequence>> byName = new LinkedHashMap<String, List<Sequence>>();
        Map<Sequence, ClcObject> owner = new LinkedHashMap<Sequence, ClcObject>();
        // A name shared by several inputs maps to all of them, so one record annotates each
        // sequence of that name.
        for (ClcObject o : getInputObjects()) {
            if (o instanceof Sequence) {
                add(byName, owner, (Sequence) o, o);
            } else if (o instanceof SequenceList) {
                SequenceList list = (SequenceList) o;
                for (int i = 0; i < list.size(); i++) {
                    add(byName, owner, list.getSequence(i), o);
                }
            }
        }
        // Empty when no input is a sequence or every list is empty.
        if (owner.isEmpty()) {
            throw new AlgoException("Select sequences to annotate");
        }

        List<Record> records;
        try {
            records = read(file);
        } catch (IOException e) {
            throw new AlgoException("Could not read " + file.getName() + ": " + e.getMessage(), e);
        }

        String enforcedType = parameters.getEnforcedType();
        String nameKey = parameters.getKeyForNaming();
        boolean ignoreDuplicates = parameters.getKeyForIgnoreDuplicates();

        // Features per sequence; GFF3 records with the same ID (and type) join into one feature.
        Map<Sequence, List<Feature>> newFeatures = new LinkedHashMap<Sequence, List<Feature>>();
        Map<String, Feature> byId = new LinkedHashMap<String, Feature>();
        Set<String> unknownIds = new LinkedHashSet<String>();
        int outside = 0;
        // Checked once per record so that a long file can be cancelled between records.
        for (Record r : records) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            List<Sequence> targets = byName.get(r.seqId);
            // Unmatched ids are collected for the final message or error text instead of failing
            // the run.
            if (targets == null) {
                unknownIds.add(r.seqId);
                continue;
            }
            // An empty enforced type counts as unset; the join key below still uses the record's
            // own type.
            String type = enforcedType != null && !enforcedType.isEmpty() ? enforcedType : r.type;
            for (Sequence s : targets) {
                // Out-of-range records are counted and left out per target sequence, so one record
                // counts once for each same-named sequence it does not fit.
                if (r.start < 1 || r.end > s.getLength() || r.end < r.start) {
                    outside++;
                    continue;
                }
                // The 1-based inclusive start and end become start-1 and end; a record spanning
                // 5..10 gives new Interval(4, 10, strand).
                Interval interval = new Interval(r.start - 1, r.end, r.strand);
                String id = r.first("ID");
                // The key ties the ID to this sequence object and the record type: two CDS lines
                // with ID=cds1 on one sequence share a key, while an mRNA with that ID does not,
                // and records without ID never join.
                String joinKey = id == null ? null : System.identityHashCode(s) + "\t" + r.type + "\t" + id;
                Feature joined = joinKey == null ? null : byId.get(joinKey);
                // A later record with the same key only adds its interval; its attributes, source,
                // score and phase are not copied onto the joined feature.
                if (joined != null) {
                    List<Interval> intervals = new ArrayList<Interval>();
                    for (Interval i : joined.getRegion()) {
                        intervals.add(i);
                    }
                    intervals.add(interval);
                    // Sorting by each interval's first minimum keeps the region ordered when lines
                    // come out of order, e.g. 300..400 then 10..50 yields (9, 50) before (299,
                    // 400).
                    intervals.sort((a, b) -> Integer.compare(a.getFirstPos().getMin(), b.getFirstPos().getMin()));
                    joined.setRegion(new Region(intervals));
                    continue;
                }
                Feature f = new Feature(nameOf(r, nameKey), new Region(interval));
                f.setType(type);
                // Each attribute value becomes its own annotation entry under its key, so
                // Alias=a,b gives two Alias entries.
                for (Map.Entry<String, List<String>> a : r.attributes.entrySet()) {
                    for (String v : a.getValue()) {
                        f.addAnnotation(a.getKey(), v);
                    }
                }
                // Source, score and phase are stored only when present and not '.'.
                if (r.source != null && !r.source.equals(".")) {
                    f.addAnnotation("source", r.source);
                }
                if (r.score != null && !r.score.equals(".")) {
                    f.addAnnotation("score", r.score);
                }
                if (r.phase != null && !r.phase.equals(".")) {
                    f.addAnnotation("phase", r.phase);
                }
                // Only the first record of an ID is registered, and the same Feature object sits
                // in both byId and newFeatures, so later setRegion calls change the one already
                // listed.
                if (joinKey != null) {
                    byId.put(joinKey, f);
                }
                newFeatures.computeIfAbsent(s, k -> new ArrayList<Feature>()).add(f);
            }
        }

        // With nothing built and nothing outside, every record (if any) had an unknown id, so the
        // error names them; an empty file or one whose records all fell outside gets the second
        // message.
        if (newFeatures.isEmpty()) {
            if (!records.isEmpty() && outside == 0) {
                throw new AlgoException("None of the sequence names in " + file.getName()
                        + " matches an input sequence (the file names " + describe(unknownIds) + ")");
            }
            throw new AlgoException("No annotations from " + file.getName() + " could be added to the input sequences");
        }

        Set<ClcObject> changed = new LinkedHashSet<ClcObject>();
        int added = 0;
        int skipped = 0;
        for (Map.Entry<Sequence, List<Feature>> e : newFeatures.entrySet()) {
            final Sequence s = e.getKey();
            final List<Feature> toAdd = new ArrayList<Feature>();
            // With ignoreDuplicates, seen starts with the signatures of the sequence's existing
            // annotations and grows with each new one, so repeats within the file are dropped as
            // well as ones already present.
            Set<String> seen = new HashSet<String>();
            if (ignoreDuplicates) {
                for (Feature f : s.getFeatures()) {
                    seen.add(signature(f));
                }
            }
            for (Feature f : e.getValue()) {
                if (ignoreDuplicates && !seen.add(signature(f))) {
                    skipped++;
                } else {
                    toAdd.add(f);
                }
            }
            // A sequence whose new annotations were all duplicates is neither modified nor output.
            if (toAdd.isEmpty()) {
                continue;
            }
            try {
                // The sequence is changed only inside the executor; interruption passes through
                // unchanged, any other failure stops the run naming the sequence, while sequences
                // annotated before it already hold their new annotations.
                objectModificationExecutor.execute(() -> {
                    s.addFeatures(toAdd);
                    s.setDirty(true);
                    return null;
                });
            } catch (InterruptedException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new AlgoException("Could not annotate " + s.getName(), ex);
            }
            added += toAdd.size();
            // owner maps the sequence to its input object, so every changed sequence of a list
            // adds that list to the set only once.
            changed.add(owner.get(s));
        }

        // With 12 added, 2 duplicates, 1 outside and ids chrX, chrY unmatched, the message reads:
        // 12 annotations added, 2 duplicates ignored, 1 records outside their sequence left out;
        // no input sequence named chrX, chrY.
        StringBuilder message = new StringBuilder(added + " annotations added");
        if (skipped > 0) {
            message.append(", ").append(skipped).append(" duplicates ignored");
        }
        if (outside > 0) {
            message.append(", ").append(outside).append(" records outside their sequence left out");
        }
        if (!unknownIds.isEmpty()) {
            message.append("; no input sequence named ").append(describe(unknownIds));
        }
        handler.postMessage(message.toString(), this);
        handler.postOutputObjects(new ArrayList<ClcObject>(changed), this);
    }

    /**
     * Keeps every sequence of a shared name under that name and remembers the input object each
     * came from.
     */
    private static void add(Map<String, List<Sequence>> byName, Map<Sequence, ClcObject> owner, Sequence s, ClcObject o) {
        byName.computeIfAbsent(s.getName(), k -> new ArrayList<Sequence>()).add(s);
        owner.put(s, o);
    }

    /**
     * Joins ids in insertion order; when an eleventh exists '...' replaces the rest, so 12 ids
     * give ten names and '...', while exactly 10 give no '...'.
     */
    private static String describe(Set<String> ids) {
        List<String> shown = new ArrayList<String>();
        for (String id : ids) {
            if (shown.size() == 10) {
                shown.add("...");
                break;
            }
            shown.add(id);
        }
        return String.join(", ", shown);
    }

    /** Type, name and region: two annotations alike in these are duplicates. */
    private static String signature(Feature f) {
        // Annotations with equal type, name and region text compare equal, whatever their other
        // annotations.
        return f.getType() + "\t" + f.getName() + "\t" + f.getRegion().toUserString();
    }

    /**
     * The annotation's name: the value of the chosen attribute when the record has it; otherwise
     * Name, ID, gene_name, transcript_id or gene_id (the first present), else the type.
     */
    static String nameOf(Record r, String nameKey) {
        // A chosen attribute that the record lacks, or has without a value, falls through to the
        // standard keys; a GTF line with gene_name and gene_id but no Name or ID is named by
        // gene_name.
        if (nameKey != null && !nameKey.isEmpty() && r.first(nameKey) != null) {
            return r.first(nameKey);
        }
        for (String key : new String[] {"Name", "ID", "gene_name", "transcript_id", "gene_id"}) {
            if (r.first(key) != null) {
                return r.first(key);
            }
        }
        return r.type;
    }

    /** The records of a GFF3/GTF/GVF file, which may be gzipped or zipped. */
    static List<Record> read(File file) throws IOException, AlgoException {
        List<Record> records = new ArrayList<Record>();
        try (InputStream in = open(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                // A ##FASTA line or a FASTA header ends the feature part; the lines after it are
                // not read.
                if (line.startsWith("##FASTA") || line.startsWith(">")) {
                    break;
                }
                // Blank lines and every '#' line, ## directives included, are skipped.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // split drops trailing empty strings, so a line ending in an empty attributes
                // column still counts 8 columns; fewer than 8 fails the whole read, reporting the
                // line number counted over all lines.
                String[] c = line.split("\t");
                if (c.length < 8) {
                    throw new AlgoException("Line " + lineNumber + " of " + file.getName() + " has fewer than 8 tab-separated columns");
                }
                Record r = new Record();
                r.seqId = decode(c[0].trim());
                r.source = c[1].trim();
                r.type = decode(c[2].trim());
                try {
                    // Non-numeric positions fail the read; range checks against the sequence
                    // happen later in calculate.
                    r.start = Integer.parseInt(c[3].trim());
                    r.end = Integer.parseInt(c[4].trim());
                } catch (NumberFormatException e) {
                    throw new AlgoException("Line " + lineNumber + " of " + file.getName() + " has no valid start and end");
                }
                r.score = c[5].trim();
                r.strand = "-".equals(c[6].trim()) ? Region.Strand.MINUS : Region.Strand.PLUS;
                r.phase = c[7].trim();
                if (c.length > 8) {
                    parseAttributes(c[8], r.attributes);
                }
                records.add(r);
            }
        }
        return records;
    }

    private static InputStream open(File file) throws IOException {
        // Two bytes are read under a mark and then reset, so the returned stream still starts at
        // byte one: 0x1f 0x8b means gzip, 'PK' a zip archive whose first entry alone is read,
        // anything else plain text.
        InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
        try {
            in.mark(4);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            if (b1 == 0x1f && b2 == 0x8b) {
                return new GZIPInputStream(in);
            }
            if (b1 == 'P' && b2 == 'K') {
                ZipInputStream zip = new ZipInputStream(in);
                // An archive without entries is an error; entries after the first are never read.
                if (zip.getNextEntry() == null) {
                    zip.close();
                    throw new IOException("Empty zip file");
                }
                return zip;
            }
            return in;
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    /** GTF attributes (key "value"; ...) or GFF3/GVF attributes (key=value,value;...). */
    static void parseAttributes(String column, Map<String, List<String>> attributes) {
        String text = column.trim();
        if (text.isEmpty() || text.equals(".")) {
            return;
        }
        // GTF syntax is assumed when the text starts with a key, whitespace and a quote, or has no
        // '=' but a space; gene_id "g1"; is read as GTF, while ID=g1;Name=x y is read as GFF3.
        boolean gtf = text.matches("^[^=;\\s]+\\s+\".*") || (!text.contains("=") && text.contains(" "));
        if (gtf) {
            int i = 0;
            int n = text.length();
            while (i < n) {
                while (i < n && (text.charAt(i) == ';' || Character.isWhitespace(text.charAt(i)))) {
                    i++;
                }
                int keyStart = i;
                while (i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != ';') {
                    i++;
                }
                // No key left means only separators remained.
                if (keyStart == i) {
                    break;
                }
                String key = text.substring(keyStart, i);
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                String value;
                // A quoted value keeps its inner text untrimmed and runs to the end when the
                // closing quote is missing; gene_id "A B"; gives key gene_id and value A B.
                if (i < n && text.charAt(i) == '"') {
                    int close = text.indexOf('"', i + 1);
                    if (close < 0) {
                        close = n;
                    }
                    value = text.substring(i + 1, close);
                    i = Math.min(n, close + 1);
                } else {
                    int valueStart = i;
                    while (i < n && text.charAt(i) != ';') {
                        i++;
                    }
                    value = text.substring(valueStart, i).trim();
                }
                // A repeated key adds its value to the same list instead of replacing it.
                attributes.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        } else {
            // Pairs split on ';' and values on ',' before decoding, so an escaped %2C stays inside
            // one value; ID=g1;Alias=a,b gives ID [g1] and Alias [a, b], and a key without '='
            // gets an empty list.
            for (String pair : text.split(";")) {
                if (pair.trim().isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode((eq < 0 ? pair : pair.substring(0, eq)).trim());
                List<String> values = attributes.computeIfAbsent(key, k -> new ArrayList<String>());
                if (eq >= 0) {
                    for (String v : pair.substring(eq + 1).split(",")) {
                        values.add(decode(v.trim()));
                    }
                }
            }
        }
    }

    /** Undoes the %XX escapes of GFF3 (a plain '+' stays a '+'). */
    private static String decode(String s) {
        // Text without '%' is returned as is; '+' is escaped first so URLDecoder keeps it, and a
        // malformed escape such as a lone trailing '%' leaves the text undecoded.
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
