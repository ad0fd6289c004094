/*
 * Searches a sequence for one or more motifs and hands the hits of each motif, grouped, to a
 * MotifSearchCallback. getMotifs builds the motif list once from the parameters, either a single
 * typed motif or a stored motif list. It also builds a parallel list of case-insensitive patterns,
 * with null for simple motifs, and find depends on both lists sharing indices. search reads the
 * forward symbols and, when asked and the alphabet allows it, the reverse complement, then calls
 * find for each motif and strand. find uses either an accuracy-bounded residue comparison or regex
 * matching, and addHit drops unknown-residue hits and maps minus-strand positions back to the plus
 * strand.
 */
package com.zalvevio.progene.base.algo.motif;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Runs the motifs named by the motif search parameters (one simple motif, Java regular expression
 * or PROSITE pattern, or a motif list) over a sequence and hands the hits to a callback. Hits on
 * the minus strand are searched on the reverse complement and reported in plus-strand positions.
 */
public class MotifSearcher {

    /**
     * Polled for stop requests and given progress while search runs.
     */
    private final Activity activity;
    private final ApplicationContext context;
    private final MotifSearchParameters parameters;
    /**
     * Null until the first getMotifs call fills it; its order fixes the motif index passed to the
     * callback.
     */
    private List<Motif> motifs;
    /**
     * Same size and order as motifs; a null entry marks a simple motif, which find compares
     * residue by residue instead.
     */
    private List<Pattern> regexes;

    public MotifSearcher(Activity activity, ApplicationContext context, MotifSearchParameters parameters) {
        this.activity = activity;
        this.context = context;
        this.parameters = parameters;
    }

    /** The motifs searched, in the order of their indices in the callback. */
    public List<Motif> getMotifs() throws PersistenceException, AlgoException {
        // Only the first call resolves and compiles; later calls return the cached list and do not
        // read the parameters again.
        if (motifs == null) {
            List<Motif> list = resolveMotifs();
            List<Pattern> compiled = new ArrayList<Pattern>();
            for (Motif m : list) {
                compiled.add(compile(m));
            }
            // Both lists are assigned only after every motif compiled, so a failed compile leaves
            // motifs null and the next call tries again; regexes is non-null whenever motifs is.
            regexes = compiled;
            motifs = list;
        }
        return motifs;
    }

    private List<Motif> resolveMotifs() throws PersistenceException, AlgoException {
        // A missing search type is searched as a simple motif.
        MotifSearchType type = parameters.motifSearchTypeKey.get();
        if (type == null) {
            type = MotifSearchType.SIMPLE;
        }
        if (type == MotifSearchType.MOTIF_LIST) {
            ClcUrlBean url = parameters.motifListKey.get();
            if (url == null) {
                throw new AlgoException("No motif list selected");
            }
            ClcObject o;
            try {
                // A PersistenceException passes through unchanged; any other failure while loading
                // becomes an AlgoException naming the URL.
                o = ParameterFactoryManager.getParameterFactory().getClcObjectFromUrl(url, context);
            } catch (PersistenceException e) {
                throw e;
            } catch (Exception e) {
                throw new AlgoException("The motif list could not be read: " + url.getUrl(), e);
            }
            if (!(o instanceof MotifList)) {
                throw new AlgoException("Not a motif list: " + url.getName());
            }
            return ((MotifList) o).getMotifObjects();
        }
        // Every type other than a motif list reads the motif text; blank text is refused.
        String motif = parameters.motifKey.get();
        if (motif == null || motif.trim().isEmpty()) {
            throw new AlgoException("No motif given");
        }
        motif = motif.trim();
        // JAVA_REGEX and PROSITE_REGEX map to their motif types; every other search type gives a
        // simple motif.
        MotifType motifType = type == MotifSearchType.JAVA_REGEX ? MotifType.JAVA
                : type == MotifSearchType.PROSITE_REGEX ? MotifType.PROSITE : MotifType.SIMPLE;
        // A one-element list, so this motif always reaches the callback as index 0.
        return Collections.singletonList(new Motif(motif, motif, "", motifType));
    }

    /** The regular expression of a Java or PROSITE motif; null for a simple motif. */
    private static Pattern compile(Motif motif) throws AlgoException {
        // A motif without a type is treated as simple.
        MotifType type = motif.getType() == null ? MotifType.SIMPLE : motif.getType();
        if (type == MotifType.SIMPLE) {
            return null;
        }
        // PROSITE motifs are translated first; Java motifs are compiled as written.
        String expression = type == MotifType.PROSITE ? prositeToRegex(motif.getMotif()) : motif.getMotif();
        try {
            return Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            throw new AlgoException("Illegal motif " + motif.getName() + ": " + motif.getMotif(), e);
        }
    }

    /**
     * A PROSITE pattern as a Java regular expression: elements are separated by '-', x is any
     * residue, [..] allows and {..} forbids residues, (n) and (n,m) repeat, &lt; and &gt; anchor
     * to the sequence ends (also inside brackets, e.g. [G&gt;]).
     */
    static String prositeToRegex(String prosite) throws AlgoException {
        String p = prosite.trim();
        if (p.endsWith(".")) {
            p = p.substring(0, p.length() - 1);
        }
        StringBuilder regex = new StringBuilder();
        // Traced for "<A-x(2,3)-{P}-[G>]." with the final dot removed: "<A" gives ^A, "x(2,3)"
        // gives .{2,3}, "{P}" gives [^P] and "[G>]" gives (?:[G]|$), so the result is
        // ^A.{2,3}[^P](?:[G]|$).
        for (String element : p.split("-")) {
            String e = element.trim();
            if (e.startsWith("<")) {
                regex.append('^');
                e = e.substring(1);
            }
            boolean endAnchor = false;
            if (e.endsWith(">")) {
                e = e.substring(0, e.length() - 1);
                endAnchor = true;
            }
            String repeat = "";
            // The text inside the parentheses is copied into a regex quantifier, so (2,3) becomes
            // {2,3}; a bad count shows up later as a PatternSyntaxException in compile.
            int paren = e.indexOf('(');
            if (paren >= 0) {
                if (!e.endsWith(")")) {
                    throw new AlgoException("Illegal PROSITE element: " + element);
                }
                repeat = "{" + e.substring(paren + 1, e.length() - 1).trim() + "}";
                e = e.substring(0, paren);
            }
            if (e.equalsIgnoreCase("x")) {
                regex.append('.');
            } else if (e.startsWith("[") && e.endsWith("]")) {
                String inner = e.substring(1, e.length() - 1);
                // A '>' inside brackets lets the position also be the sequence end, so it becomes
                // an alternation with $.
                if (inner.endsWith(">")) {
                    regex.append("(?:[").append(inner, 0, inner.length() - 1).append("]|$)");
                } else {
                    regex.append('[').append(inner).append(']');
                }
            } else if (e.startsWith("{") && e.endsWith("}")) {
                regex.append("[^").append(e, 1, e.length() - 1).append(']');
            } else if (e.length() == 1 && Character.isLetter(e.charAt(0))) {
                regex.append(e.toUpperCase());
            } else {
                throw new AlgoException("Illegal PROSITE element: " + element);
            }
            // The repeat follows the element and the end anchor follows the repeat, so "A(3)>"
            // gives A{3}$.
            regex.append(repeat);
            if (endAnchor) {
                regex.append('$');
            }
        }
        return regex.toString();
    }

    /** Searches every motif in the sequence and reports each motif's hits (if any) to the callback. */
    public void search(Sequence sequence, MotifSearchCallback callback)
            throws PersistenceException, AlgoException, InterruptedException {
        // Resolves and compiles the motifs on first use, so errors in the motif parameters surface
        // from this call.
        List<Motif> list = getMotifs();
        Alphabet alphabet = sequence.getAlphabet();
        int length = sequence.getLength();
        // The symbols are read once and shared by every motif.
        byte[] forward = sequence.getSymbols(0, length);
        boolean bothStrands = Boolean.TRUE.equals(parameters.includeNegativeStrandKey.get()) && alphabet.isComplementable();
        byte[] reverse = null;
        if (bothStrands) {
            // reverse[i] is the complement of forward[length-1-i]; with A/T and C/G complements,
            // ACG gives CGT.
            reverse = new byte[length];
            for (int i = 0; i < length; i++) {
                reverse[i] = alphabet.complement(forward[length - 1 - i]);
            }
        }
        boolean excludeUnknown = Boolean.TRUE.equals(parameters.excludeNMatchesKey.get());
        // Without an accuracy setting, every residue must match (100 %).
        int percentage = parameters.accuracyKey.get() == null ? 100 : parameters.accuracyKey.get().getPercentage();

        // Hits from both strands go into one list, plus strand first, and the callback is called
        // once per motif and only when that motif has hits.
        for (int m = 0; m < list.size(); m++) {
            activity.checkStop();
            List<SequenceWrapper> hits = new ArrayList<SequenceWrapper>();
            find(m, sequence, alphabet, forward, false, percentage, excludeUnknown, hits);
            if (reverse != null) {
                find(m, sequence, alphabet, reverse, true, percentage, excludeUnknown, hits);
            }
            if (!hits.isEmpty()) {
                callback.handleHits(m, sequence.getId(), hits);
            }
            // Progress is the fraction of motifs done, for example 0.5 after the second of four.
            activity.setProgress((m + 1.0) / list.size());
        }
    }

    private void find(int motifIndex, Sequence sequence, Alphabet alphabet, byte[] symbols, boolean minusStrand,
            int percentage, boolean excludeUnknown, List<SequenceWrapper> hits) throws InterruptedException {
        // Filled by getMotifs, which search calls before this.
        Pattern regex = regexes.get(motifIndex);
        int length = symbols.length;
        if (regex == null) {
            // The motif text is turned into symbol bytes of the sequence's alphabet so that it can
            // be compared with the symbols array.
            byte[] motif = alphabet.getSymbolIndices(motifs.get(motifIndex).getMotif());
            int k = motif.length;
            // An empty motif gives no hits.
            if (k == 0) {
                return;
            }
            // Least number of matching residues for the chosen accuracy (all of them at 100 %).
            int needed = (int) Math.ceil(k * percentage / 100.0);
            for (int offset = 0; offset + k <= length; offset++) {
                // A stop check only every 65536 offsets keeps the cost per offset low on long
                // sequences.
                if ((offset & 0xFFFF) == 0) {
                    activity.checkStop();
                }
                int matches = 0;
                // The scan stops once even an all-match tail could not reach needed: with k = 7
                // and needed = 6, one match in the first three gives 1 + 4 < 6. The count is only
                // cut short when no hit is possible, so reported hits carry the full count.
                for (int i = 0; i < k && matches + (k - i) >= needed; i++) {
                    if (alphabet.couldBeIdentical(motif[i], symbols[offset + i])) {
                        matches++;
                    }
                }
                if (matches >= needed) {
                    // The score is the matched fraction, for example 6/7, about 0.857; the offsets
                    // refer to this strand's array.
                    addHit(sequence, alphabet, symbols, offset, offset + k, (double) matches / k, minusStrand, excludeUnknown, hits);
                }
            }
        } else {
            // The symbols are rendered as one character each, so the match offsets are symbol
            // offsets.
            StringBuilder text = new StringBuilder(length);
            for (byte b : symbols) {
                text.append(alphabet.getChar(b));
            }
            Matcher matcher = regex.matcher(text);
            int from = 0;
            // Overlapping hits: the next search starts one residue after the last hit's start.
            while (from <= length && matcher.find(from)) {
                activity.checkStop();
                // Empty matches, which a pattern such as A* can give, are skipped.
                if (matcher.end() > matcher.start()) {
                    addHit(sequence, alphabet, symbols, matcher.start(), matcher.end(), 1.0, minusStrand, excludeUnknown, hits);
                }
                // Restarting one residue past the last start, not at its end, finds overlapping
                // hits: AA in AAAA hits at 0, 1 and 2.
                from = matcher.start() + 1;
            }
        }
    }

    private static void addHit(Sequence sequence, Alphabet alphabet, byte[] symbols, int start, int end, double score,
            boolean minusStrand, boolean excludeUnknown, List<SequenceWrapper> hits) {
        // With excludeUnknown, a hit covering any all-meaning residue is dropped whole.
        if (excludeUnknown) {
            for (int i = start; i < end; i++) {
                if (isUnknown(alphabet, symbols[i])) {
                    return;
                }
            }
        }
        if (minusStrand) {
            int length = symbols.length;
            // [start, end) on the reversed array maps to [length-end, length-start) on the plus
            // strand: with length 10, the reverse hit 2..5 becomes 5..8.
            hits.add(new SequenceWrapper(score, length - end, length - start, sequence, true));
        } else {
            hits.add(new SequenceWrapper(score, start, end, sequence, false));
        }
    }

    /** A residue that stands for every residue of the alphabet (N, X). */
    private static boolean isUnknown(Alphabet alphabet, byte symbol) {
        // Only an ambiguous symbol whose getMeaning flags are all true counts, so partly ambiguous
        // codes do not drop a hit.
        if (!alphabet.isAmbiguous(symbol)) {
            return false;
        }
        for (boolean b : alphabet.getMeaning(symbol)) {
            if (!b) {
                return false;
            }
        }
        return true;
    }
}
