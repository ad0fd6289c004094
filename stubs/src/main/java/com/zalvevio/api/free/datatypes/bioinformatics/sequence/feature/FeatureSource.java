// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

import java.util.Iterator;
import java.util.Set;

// Read access to the features of a sequence, by type and by range.
public interface FeatureSource {
    int getLength();

    Set<String> getFeatureTypes();

    int getFeatureCount();

    Iterator<Feature> getFeatureIterator();

    int getFeatureCount(String type);

    Iterator<Feature> getFeatureIterator(String type);

    int getFeatureCount(String type, int start, int end);

    Iterator<Feature> getFeatureIterator(String type, int start, int end);

    int getFeatureCount(Set<String> types, int start, int end);

    Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end);

    Iterator<Feature> getFeatureIterator(int start, int end, int minSize);

    Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end, int minSize);

    Iterator<Feature> getSortedIterator(String type);
}
