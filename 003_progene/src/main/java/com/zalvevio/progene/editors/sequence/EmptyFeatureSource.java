/*
 * A FeatureSource that holds no features. Every count query returns 0 and every iterator query
 * returns an empty iterator from IteratorTools. The type set is empty and the length is 0,
 * whatever type names or int arguments are passed. Callers get a valid source that yields nothing.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.base.util.IteratorTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class EmptyFeatureSource implements FeatureSource
{
    public int getLength()
    {
        return 0;
    }


    /**
     * Collections.emptySet is immutable, so a caller that tries to add types to the returned set
     * gets an UnsupportedOperationException.
     */
    public Set<String> getFeatureTypes()
    {
        return Collections.emptySet();
    }


    public int getFeatureCount()
    {
        return 0;
    }


    public Iterator<Feature> getFeatureIterator()
    {
        return IteratorTools.getEmptyIterator();
    }


    /**
     * Type names and range arguments are ignored in every overload and never checked, so a null
     * type name also gives an empty result.
     */
    public int getFeatureCount(String s)
    {
        return 0;
    }


    public Iterator<Feature> getFeatureIterator(String s)
    {
        return IteratorTools.getEmptyIterator();
    }


    public int getFeatureCount(String s, int i, int i1)
    {
        return 0;
    }


    public Iterator<Feature> getFeatureIterator(String s, int i, int i1)
    {
        return IteratorTools.getEmptyIterator();
    }


    public int getFeatureCount(Set<String> stringSet, int i, int i1)
    {
        return 0;
    }


    public Iterator<Feature> getFeatureIterator(Set<String> stringSet, int i, int i1)
    {
        return IteratorTools.getEmptyIterator();
    }


    public Iterator<Feature> getFeatureIterator(int i, int i1, int i2)
    {
        return IteratorTools.getEmptyIterator();
    }


    public Iterator<Feature> getFeatureIterator(Set<String> stringSet, int i, int i1, int i2)
    {
        return IteratorTools.getEmptyIterator();
    }


    public Iterator<Feature> getSortedIterator(String s)
    {
        return IteratorTools.getEmptyIterator();
    }
}
