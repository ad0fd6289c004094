// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

// A feature source over a list of features (a container's, or any other).
public class ContainerFeatureSource implements FeatureSource {
    private final Supplier<? extends Collection<Feature>> features;
    private final int length;

    public ContainerFeatureSource(FeatureContainer container, int length) {
        this.features = container::getFeatures;
        this.length = length;
    }

    public ContainerFeatureSource(Supplier<? extends Collection<Feature>> features, int length) {
        this.features = features;
        this.length = length;
    }

    private List<Feature> select(Set<String> types, int start, int end, int minSize) {
        List<Feature> out = new ArrayList<>();
        for (Feature f : features.get()) {
            if (types != null && !types.contains(f.getType())) {
                continue;
            }
            int fs = f.getRegion().getFirstPos().getMin();
            int fe = f.getRegion().getLastPos().getMax();
            if (fe < start || fs > end || fe - fs < minSize) {
                continue;
            }
            out.add(f);
        }
        return out;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public Set<String> getFeatureTypes() {
        Set<String> types = new LinkedHashSet<>();
        for (Feature f : features.get()) {
            types.add(f.getType());
        }
        return types;
    }

    @Override
    public int getFeatureCount() {
        return features.get().size();
    }

    @Override
    public Iterator<Feature> getFeatureIterator() {
        return new ArrayList<>(features.get()).iterator();
    }

    @Override
    public int getFeatureCount(String type) {
        return select(Collections.singleton(type), Integer.MIN_VALUE, Integer.MAX_VALUE, 0).size();
    }

    @Override
    public Iterator<Feature> getFeatureIterator(String type) {
        return select(Collections.singleton(type), Integer.MIN_VALUE, Integer.MAX_VALUE, 0).iterator();
    }

    @Override
    public int getFeatureCount(String type, int start, int end) {
        return select(Collections.singleton(type), start, end, 0).size();
    }

    @Override
    public Iterator<Feature> getFeatureIterator(String type, int start, int end) {
        return select(Collections.singleton(type), start, end, 0).iterator();
    }

    @Override
    public int getFeatureCount(Set<String> types, int start, int end) {
        return select(types, start, end, 0).size();
    }

    @Override
    public Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end) {
        return select(types, start, end, 0).iterator();
    }

    @Override
    public Iterator<Feature> getFeatureIterator(int start, int end, int minSize) {
        return select(null, start, end, minSize).iterator();
    }

    @Override
    public Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end, int minSize) {
        return select(types, start, end, minSize).iterator();
    }

    @Override
    public Iterator<Feature> getSortedIterator(String type) {
        List<Feature> l = select(Collections.singleton(type), Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
        l.sort(Comparator.comparingInt(f -> f.getRegion().getFirstPos().getMin()));
        return l.iterator();
    }
}
