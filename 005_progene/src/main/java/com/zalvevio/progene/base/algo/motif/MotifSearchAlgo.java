/*
 * Searches the input sequences with the configured motifs, annotates each hit on its sequence, and
 * tabulates all hits. calculate first flattens single sequences and sequence lists into one list.
 * It reads the motif list once from a MotifSearcher, then searches each sequence in turn. A
 * callback turns every hit into a Feature via toFeature. The features of one sequence fill table
 * rows and are then added to that sequence through the object-modification executor. A hit count
 * message and the table are posted at the end.
 */
package com.zalvevio.progene.base.algo.motif;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Motif Search: runs a motif (simple, Java regular expression, PROSITE) or a motif list over the
 * input sequences, adds each hit as a "Motif" annotation to its sequence and lists the hits in a
 * table.
 */
public class MotifSearchAlgo extends Algo {

    public static final String FEATURE_TYPE = "Motif";

    /**
     * Typed as ClcObject so both single sequences and sequence lists can arrive; calculate
     * silently skips any other input type.
     */
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<GeneralClcTabular> OUTPUT_CHANNEL = new OutputChannel<>("Motif table", GeneralClcTabular.class, Multiplicity.ONE);

    public MotifSearchAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return MotifSearchParameters.CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Motif Search";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new MotifSearchParameters(parameters));
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        // A list contributes each of its sequences in index order.
        List<Sequence> sequences = new ArrayList<Sequence>();
        for (ClcObject o : getInputObjects()) {
            if (o instanceof Sequence) {
                sequences.add((Sequence) o);
            } else if (o instanceof SequenceList) {
                SequenceList list = (SequenceList) o;
                for (int i = 0; i < list.size(); i++) {
                    sequences.add(list.getSequence(i));
                }
            }
        }
        if (sequences.isEmpty()) {
            throw new AlgoException("Select one or more sequences");
        }

        MotifSearchParameters parameters = new MotifSearchParameters(getParameters());
        // One searcher serves every sequence, so the parameters and motif list are interpreted
        // once.
        MotifSearcher searcher = new MotifSearcher(new ProgressMeasurer(), getApplicationContext(), parameters);
        final List<Motif> motifs;
        try {
            // motifIndex in the hit callbacks indexes into this list.
            motifs = searcher.getMotifs();
        } catch (PersistenceException e) {
            throw new AlgoException("The motif list could not be read", e);
        }

        GeneralClcTabular.Builder table = GeneralClcTabular.createBuilder("Motif search results",
                "Motifs found in " + sequences.size() + (sequences.size() == 1 ? " sequence" : " sequences"),
                new String[] {"Sequence", "Motif", "Region", "Strand", "Match", "Score", "Description"});
        int total = 0;
        for (final Sequence sequence : sequences) {
            // A fresh list per sequence, captured by the callback, so hits never leak between
            // sequences.
            final List<Feature> features = new ArrayList<Feature>();
            MotifSearchCallback collector = new MotifSearchCallback() {
                @Override
                public void handleHit(int motifIndex, SequenceWrapper hit) {
                    features.add(toFeature(motifs.get(motifIndex), hit));
                }

                @Override
                public void handleHits(int motifIndex, String sequenceId, List<SequenceWrapper> hits) {
                    for (SequenceWrapper hit : hits) {
                        handleHit(motifIndex, hit);
                    }
                }
            };
            try {
                searcher.search(sequence, collector);
            } catch (PersistenceException e) {
                throw new AlgoException("Could not search " + sequence.getName(), e);
            }
            // Rows are read back from the features' annotations, so the table shows what is stored
            // on the sequence.
            for (Feature f : features) {
                Region r = f.getRegion();
                table.addRow(sequence.getName(), f.getName(), r.toUserString(),
                        r.getStrand() == Region.Strand.MINUS ? "-" : "+",
                        f.getFirstAnnotation("match"), f.getFirstAnnotation("score"), f.getFirstAnnotation("description"));
            }
            total += features.size();
            if (!features.isEmpty()) {
                try {
                    // Features are added and the sequence marked dirty only through the executor,
                    // and only for sequences with at least one hit. The lambda returns null to
                    // satisfy the callable form.
                    objectModificationExecutor.execute(() -> {
                        sequence.addFeatures(features);
                        sequence.setDirty(true);
                        return null;
                    });
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    throw new AlgoException("Could not annotate " + sequence.getName(), e);
                }
            }
        }
        // E.g. "1 motif hit found" or "3 motif hits found".
        handler.postMessage(total + (total == 1 ? " motif hit" : " motif hits") + " found", this);
        handler.postOutputObjects(Collections.singletonList(table.finish()), this);
    }

    private static Feature toFeature(Motif motif, SequenceWrapper hit) {
        // The region spans the hit's start and end positions, on the minus strand when the hit is
        // reverse.
        Region region = new Region(hit.getStartPosition(), hit.getEndPosition(),
                hit.isReverse() ? Region.Strand.MINUS : Region.Strand.PLUS);
        Feature feature = new Feature(motif.getName(), region);
        feature.setType(FEATURE_TYPE);
        feature.addAnnotation("motif", motif.getMotif());
        if (motif.getType() != null) {
            feature.addAnnotation("type", motif.getType().getName());
        }
        // A description is recorded only when present and non-empty.
        if (motif.getDescription() != null && !motif.getDescription().isEmpty()) {
            feature.addAnnotation("description", motif.getDescription());
        }
        // The matching residues as read on the hit's strand.
        Sequence s = hit.getSequence();
        StringBuilder match = new StringBuilder();
        if (hit.isReverse()) {
            // Positions run from start to end - 1 in both branches. A reverse hit is read from its
            // last position down, with each symbol complemented, so forward ACG reads as CGT.
            for (int i = hit.getEndPosition() - 1; i >= hit.getStartPosition(); i--) {
                match.append(s.getAlphabet().getChar(s.getAlphabet().complement(s.getSymbolIndexAt(i))));
            }
        } else {
            match.append(s.getString(hit.getStartPosition(), hit.getEndPosition()));
        }
        feature.addAnnotation("match", match.toString());
        // The score is stored with the feature, where the table's Score column reads it.
        feature.addAnnotation("score", hit.getScore());
        return feature;
    }
}
