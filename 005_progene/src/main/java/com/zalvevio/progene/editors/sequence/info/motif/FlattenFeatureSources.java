/*
 * Presents a non-empty list of feature sources as one source. Counts are the sums of the same
 * query on every source, and the type set is the union of all sources' types. Unsorted iterators
 * chain the sources' iterators in list order: a mapped iterator of iterators is flattened by
 * Comprehension. getSortedIterator instead merges the sources' sorted iterators with
 * IteratorTools' merging iterator and a start-position comparator, and merge unpacks the pairs
 * that iterator yields into single features. The list is kept by reference, so later changes to it
 * affect later queries.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.util.Comprehension;
import com.zalvevio.api.base.util.IteratorTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A feature source that puts the features in the list of feature sources together into one feature source.
 * 
 */
public class FlattenFeatureSources implements FeatureSource {
	
	/**
	 * Marks which slot of the current merged pair merge reads next; index is the array position, 0
	 * or 1.
	 */
	private enum Position {
		FIRST(0), SECOND(1);
		
		private int index;

		Position(int index) {
			this.index = index;
		}
	}
	
	private final List<FeatureSource> featureSources;

	/**
	 * An empty list is rejected because getLength and getSortedIterator read the first elements
	 * directly. A null list fails at size().
	 */
	public FlattenFeatureSources(List<FeatureSource> featureSources) {
		if (featureSources.size() == 0) {
			throw new IllegalArgumentException("Empty list of featureSources not allowed");
		}
		
		this.featureSources = featureSources;
	}

	@Override
	public int getLength() {
		// Only the first source's length is reported; the other sources' lengths are not checked.
		return featureSources.get(0).getLength();
	}

	@Override
	public Set<String> getFeatureTypes() {
		// Types found in several sources appear once, and a HashSet gives no order.
		Set<String> result = new HashSet<String>();
		for (FeatureSource featureSource : featureSources) {
			result.addAll(featureSource.getFeatureTypes());
		}
		
		return result;

	}

	@Override
	public int getFeatureCount() {
		// A feature held by two sources is counted twice, since counts are only summed and never
		// deduplicated.
		int sum = 0;
		for (FeatureSource featureSource : featureSources) {
			sum += featureSource.getFeatureCount();
		}
		
		return sum;
	}

	@Override
	public Iterator<Feature> getFeatureIterator() {
		// Features come out source by source in list order, each source in its own iterator's
		// order. Every overload below forwards its arguments unchanged to each source in the same
		// way.
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator();
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public int getFeatureCount(final String type) {
		
		int sum = 0;
		for (FeatureSource featureSource : featureSources) {
			sum += featureSource.getFeatureCount(type);
		}
		
		return sum;
	}

	@Override
	public Iterator<Feature> getFeatureIterator(final String type) {
		
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator(type);
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public int getFeatureCount(final String type, final int start, final int end) {
		int sum = 0;
		for (FeatureSource featureSource : featureSources) {
			sum += featureSource.getFeatureCount(type, start, end);
		}
		
		return sum;
	}

	@Override
	public Iterator<Feature> getFeatureIterator(final String type, final int start, final int end) {
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator(type, start, end);
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public int getFeatureCount(final Set<String> types, final int start, final int end) {
		int sum = 0;
		for (FeatureSource featureSource : featureSources) {
			sum += featureSource.getFeatureCount(types, start, end);
		}
		
		return sum;
	}

	@Override
	public Iterator<Feature> getFeatureIterator(final Set<String> types, final int start, final int end) {
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator(types, start, end);
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public Iterator<Feature> getFeatureIterator(final int start, final int end, final int minSize) {
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator(start, end, minSize);
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public Iterator<Feature> getFeatureIterator(final Set<String> types, final int start, final int end, final int minSize) {
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getFeatureIterator(types, start, end, minSize);
					}
			}
		);
		return Comprehension.flattenIteratorOfIterators(iterators);
	}

	@Override
	public Iterator<Feature> getSortedIterator(final String type) {
		// A single source is returned directly, since the merge below takes two iterators from the
		// mapped iterator before it loops.
		if (featureSources.size() == 1) {
			return featureSources.get(0).getSortedIterator(type);
		}
		Comparator<Feature> comparator = new Comparator<Feature>() {
			@Override
			public int compare(Feature o1, Feature o2) {
				// Orders features by the minimum of their region's first position. Starts 10 and
				// 25 give -15, so the feature at 10 comes first.
				return o1.getRegion().getFirstPos().getMin() - o2.getRegion().getFirstPos().getMin();
			}
		}; 
		
		Iterator < Iterator <Feature> > iterators = IteratorTools.getMappedIterator(
				featureSources.iterator(), 
				new Mapper<FeatureSource, Iterator<Feature>>() {
					@Override
					public Iterator<Feature> getMappingOf(FeatureSource source) {
						return source.getSortedIterator(type);
					}
			}
		);
		
		
		// The first two sources are merged, then each further source is merged with the running
		// result, so n sources give n-1 nested merges.
		Iterator<Feature> firstIterator = iterators.next();
		Iterator<Feature> secondIterator = iterators.next();
		
		// getMergingIterator yields Feature arrays rather than features, so each merging stage is
		// wrapped by merge to turn it back into an Iterator of Feature.
		Iterator<Feature> mergingIterator = merge(IteratorTools.getMergingIterator(firstIterator, secondIterator, comparator, Feature.class));
		
		
		while (iterators.hasNext()) {
			Iterator<Feature> currentIterator = iterators.next();
			mergingIterator = merge(IteratorTools.getMergingIterator(currentIterator, mergingIterator, comparator, Feature.class));
		}
		
		return mergingIterator;
	}

	/**
	 * Flattens an iterator of two-element arrays into single features. It reads slot 0 and then
	 * slot 1 of each pair and skips null slots, so the pairs [a,null] and [b,c] yield a, b, c. The
	 * field next is a one-element lookahead, and null in it means the iterator is exhausted.
	 */
	private Iterator<Feature> merge(
			final Iterator<Feature[]> mergingIterator) 
	{
		return new Iterator<Feature>() {

			Feature[] currentPair;
			Position position = Position.FIRST;
			Feature next;

			{
				// Primes the first pair and the first feature, so hasNext is correct before next
				// is ever called.
				findNextPair();
				findNext();
			}

			private void findNext() {
				// No pair is left, so the iterator is exhausted.
				if (currentPair == null) {
					this.next = null;
					return;
				} 

				if (currentPair[position.index] != null) {
					this.next = currentPair[position.index];
					findNextPosition();
				} else {
					// An empty slot is skipped by advancing and recursing, so a pair with both
					// slots null moves straight on to the next pair.
					findNextPosition();
					findNext();
				}

			}

			// Moving past slot 1 resets the position to FIRST and fetches the next pair.
			private void findNextPosition() {
				if (position == Position.FIRST) {
					position = Position.SECOND;
				} else {
					position = Position.FIRST;
					findNextPair();
				}
			}

			private void findNextPair() {
				currentPair = mergingIterator.hasNext() ? mergingIterator.next() : null;
				// Any array whose length is not 2 throws IllegalArgumentException while iterating,
				// including from the constructor's priming call.
				if (currentPair != null && currentPair.length != 2) {
					throw new IllegalArgumentException("The merging iterator must consist of pairs");
				}
			}

			@Override
			public boolean hasNext() {
				return this.next != null;
			}

			@Override
			public Feature next() {
				// Calling next when exhausted throws NoSuchElementException.
				if (this.next == null) {
					throw new NoSuchElementException();
				}
				Feature feature = this.next;
				// Looks ahead to the following feature before returning the current one, which
				// keeps hasNext correct.
				findNext();

				return feature;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
