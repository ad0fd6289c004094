// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.io.parser;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** Parses GenBank feature locations: "5", "10..20", "complement(10..20)", "join(1..5,10..20)", "<1..>20", "complement(join(...))". */
public final class GBFeatureLocationParser {
    private GBFeatureLocationParser() {
    }

    public static String getExampleRegions() {
        return "20..100, complement(20..100), join(20..100,150..200), complement(join(20..100,150..200))";
    }

    /** The region (0-based, end exclusive); sequenceLength (or -1 for unknown) bounds the positions. */
    public static Region parse(String text, int sequenceLength, boolean allowFuzzy) throws ParseException, IOException {
        String s = text == null ? "" : text.replaceAll("\\s+", "");
        if (s.isEmpty()) {
            throw new ParseException("Empty location", 0);
        }
        List<Interval> intervals = new ArrayList<>();
        parseInto(s, false, intervals, sequenceLength, allowFuzzy);
        return new Region(intervals);
    }

    private static void parseInto(String s, boolean complement, List<Interval> out, int length, boolean fuzzy) throws ParseException {
        if (s.startsWith("complement(") && s.endsWith(")")) {
            List<Interval> inner = new ArrayList<>();
            parseInto(s.substring(11, s.length() - 1), !complement, inner, length, fuzzy);
            for (int i = inner.size() - 1; i >= 0; i--) {
                out.add(inner.get(i));
            }
            return;
        }
        if ((s.startsWith("join(") || s.startsWith("order(")) && s.endsWith(")")) {
            String inner = s.substring(s.indexOf('(') + 1, s.length() - 1);
            for (String part : splitTopLevel(inner)) {
                parseInto(part, complement, out, length, fuzzy);
            }
            return;
        }
        String[] ends = s.split("\\.\\.", -1);
        if (ends.length > 2) {
            throw new ParseException("Bad location: " + s, 0);
        }
        int start = position(ends[0], fuzzy, s);
        int end = ends.length == 2 ? position(ends[1], fuzzy, s) : start;
        if (start < 1 || end < start || (length >= 0 && end > length)) {
            throw new ParseException("Position out of range: " + s, 0);
        }
        out.add(new Interval(start - 1, end, complement ? Region.Strand.MINUS : Region.Strand.PLUS));
    }

    private static int position(String p, boolean fuzzy, String whole) throws ParseException {
        String t = p;
        if (t.startsWith("<") || t.startsWith(">")) {
            if (!fuzzy) {
                throw new ParseException("Fuzzy positions not allowed: " + whole, 0);
            }
            t = t.substring(1);
        }
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw new ParseException("Bad position '" + p + "' in " + whole, 0);
        }
    }

    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(s.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(s.substring(from));
        return parts;
    }
}
