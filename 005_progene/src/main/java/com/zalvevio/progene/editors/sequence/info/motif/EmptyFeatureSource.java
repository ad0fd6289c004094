/*
 * A FeatureSource that holds nothing. Its length and every count are zero, its type set is empty,
 * and every iterator it returns is empty, whatever type, range or minimum size is asked for. Code
 * that counts or iterates features can use it unchanged and simply find nothing.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.util.IteratorTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * A feature source with no data
 */
public class EmptyFeatureSource implements FeatureSource {

	@Override
	public int getLength() {
		// Zero length also becomes the combined length in FlattenFeatureSources when this source
		// is first in its list.
		return 0;
	}

	@Override
	public Set<String> getFeatureTypes() {
		// Collections.emptySet is immutable, so a caller that tries to add types to it gets
		// UnsupportedOperationException.
		return Collections.emptySet();
	}
	
	@Override
	public int getFeatureCount() {
		return 0;
	}
	
	@Override
	public Iterator<Feature> getFeatureIterator() {
		return IteratorTools.getEmptyIterator();
	}
	
	@Override
	public int getFeatureCount(String type) {
		return 0;
	}
	
	@Override
	public Iterator<Feature> getFeatureIterator(String type) {
		return IteratorTools.getEmptyIterator();
	}
	
	@Override
	public int getFeatureCount(String type, int start, int end) {
		return 0;
	}
	
	@Override
	public Iterator<Feature> getFeatureIterator(String type, int start, int end) {
		return IteratorTools.getEmptyIterator();
	}

	@Override
	public int getFeatureCount(Set<String> types, int start, int end) {
		return 0;
	}

	@Override
	public Iterator<Feature> getFeatureIterator(Set<String> types,
			int start, int end) {
		return IteratorTools.getEmptyIterator();
	}

	@Override
	public Iterator<Feature> getFeatureIterator(int start, int end, int minSize) {
		return IteratorTools.getEmptyIterator();
	}

	@Override
	public Iterator<Feature> getFeatureIterator(Set<String> types, int start, int end, int minSize) {
		return IteratorTools.getEmptyIterator();
	}
	
	@Override
	public Iterator<Feature> getSortedIterator(String type) {
		return IteratorTools.getEmptyIterator();
	}
}
