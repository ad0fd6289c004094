// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.exportplugins.gff3;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.gis.Chromosome;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Writes features of sequences as GFF3 (1-based, closed coordinates). */
public abstract class Gff3Exporter {
    public static final ClcFileFilter FILE_FILTER = new ClcFileFilter(new String[] {"gff", "gff3"}, "GFF3 (.gff/.gff3)");

    /**
     * One "##sequence-region" line per sequence, then one line per interval of each feature; the
     * intervals of one feature share an ID. CDS lines get their phase from the coding length before
     * them. Problems (a feature past the sequence end, one without type) go to the problem target.
     */
    public static void export(Collection<Pair<Chromosome, Iterable<? extends Feature>>> chromosomesAndFeatures, Writer writer,
            ProblemTarget problemTarget, Activity activity) throws IOException, InterruptedException {
        writer.write("##gff-version 3\n");
        for (Pair<Chromosome, Iterable<? extends Feature>> p : chromosomesAndFeatures) {
            Chromosome chr = p.left();
            writer.write("##sequence-region " + escapeSeqId(chr.getName()) + " 1 " + chr.getLength() + "\n");
        }
        int done = 0;
        int featureNumber = 0;
        for (Pair<Chromosome, Iterable<? extends Feature>> p : chromosomesAndFeatures) {
            Chromosome chr = p.left();
            String seqId = escapeSeqId(chr.getName());
            for (Feature feature : p.right()) {
                if (activity != null) {
                    activity.checkStop();
                }
                featureNumber++;
                String type = feature.getType();
                if (type == null || type.isBlank()) {
                    problemTarget.problem("missing_type", "A feature without type was written with type 'region'");
                    type = "region";
                }
                Region region = feature.getRegion();
                List<Interval> intervals = new ArrayList<>();
                region.forEach(intervals::add);
                if (!intervals.isEmpty() && intervals.get(0).getStrand() == Region.Strand.MINUS) {
                    // Phase counts from the 5' end, the last interval on the minus strand.
                    Collections.reverse(intervals);
                }
                String attributes = attributes(feature, intervals.size() > 1 ? "feature" + featureNumber : null);
                long codingBefore = 0;
                List<String> lines = new ArrayList<>();
                for (Interval interval : intervals) {
                    long start = interval.getFirstPos().getMin() + 1L;
                    long end = interval.getLastPos().getMax();
                    if (end > chr.getLength() || start < 1) {
                        problemTarget.problem("out_of_range", "Feature '" + feature.getName() + "' lies outside sequence '" + chr.getName() + "'");
                    }
                    String strand = interval.getStrand() == Region.Strand.MINUS ? "-" : "+";
                    String phase = ".";
                    if ("CDS".equalsIgnoreCase(type)) {
                        phase = Long.toString((3 - codingBefore % 3) % 3);
                        codingBefore += end - start + 1;
                    }
                    lines.add(seqId + "\t.\t" + escape(type, false) + "\t" + start + "\t" + end + "\t.\t" + strand + "\t" + phase + "\t"
                            + attributes + "\n");
                }
                if (!intervals.isEmpty() && intervals.get(0).getStrand() == Region.Strand.MINUS) {
                    Collections.reverse(lines);
                }
                for (String line : lines) {
                    writer.write(line);
                }
            }
            done++;
            if (activity != null) {
                activity.setProgress(done, chromosomesAndFeatures.size());
            }
        }
        writer.flush();
    }

    private static String attributes(Feature feature, String id) {
        StringBuilder sb = new StringBuilder();
        if (id != null) {
            sb.append("ID=").append(id);
        }
        if (feature.getName() != null && !feature.getName().isEmpty()) {
            sb.append(sb.length() > 0 ? ";" : "").append("Name=").append(escape(feature.getName(), true));
        }
        for (Iterator<ClcKeyValue> it = feature.getAnnotationIterator(); it.hasNext();) {
            ClcKeyValue kv = it.next();
            if (kv.getKey() == null || kv.getValue() == null || "ID".equals(kv.getKey()) || "Name".equals(kv.getKey())) {
                continue;
            }
            sb.append(sb.length() > 0 ? ";" : "").append(escape(kv.getKey(), true)).append('=').append(escape(kv.getValue().toString(), true));
        }
        return sb.length() == 0 ? "." : sb.toString();
    }

    /** Percent-encodes what GFF3 reserves: control characters, '%', and in column 9 also ; = & , */
    static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            boolean reserved = ch < 0x20 || ch == 0x7f || ch == '%' || (attribute && ";=&,".indexOf(ch) >= 0);
            if (reserved) {
                sb.append('%').append(String.format("%02X", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** A seqid keeps only [a-zA-Z0-9.:^*$@!+_?|-]; anything else is percent-encoded. */
    static String escapeSeqId(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            char ch = (char) (b & 0xff);
            if (ch < 0x80 && (Character.isLetterOrDigit(ch) || ".:^*$@!+_?|-".indexOf(ch) >= 0)) {
                sb.append(ch);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
