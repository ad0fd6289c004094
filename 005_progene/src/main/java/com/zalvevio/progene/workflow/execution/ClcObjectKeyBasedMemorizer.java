/*
 * Remembers the ClcObjects selected for ClcObjectKey parameters, grouped by the constraint class
 * they satisfy, so that later keys with matching type constraints can be offered and filled with
 * the same objects. memorize feeds putAll, which stores one MemorizerObject per qualifying
 * constraint class. knowsAbout looks up cached lists through get, and apply writes a memo's URLs
 * back into a key. Keys that are not ClcObjectKey are skipped by memorize, get an empty list from
 * knowsAbout and get false from apply.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClcObjectKeyBasedMemorizer implements WorkflowConfigurationMemorizer
{

	/**
	 * Keyed by KeyTypes built from a class and a string. Lists only grow, so memorizing the same
	 * selection twice adds a second MemorizerObject under the same key.
	 */
	private final Map<KeyTypes, List<MemorizerObject>> cache= CreateMap.of();

	private final ApplicationContext applicationContext;

	ClcObjectKeyBasedMemorizer(ApplicationContext applicationContext)
	{
		this.applicationContext= applicationContext;
	}

	@Override
	public void memorize(Collection<? extends Key<?>> keys)
	{
		for(Key<?> key : keys)
		{
			if( key instanceof ClcObjectKey )
			{
				ClcObjectKey oKey= (ClcObjectKey)key;
				putAll(oKey.getClcObjects(applicationContext), oKey.getTypeConstraints());
			}
		}
	}

	private void putAll(List<ClcObject> list, Map<Class<?>, Set<String>> typeConstraints)
	{
		for(Map.Entry<Class<?>, Set<String>> constraint : typeConstraints.entrySet())
		{
			Class<?> key= constraint.getKey();
			MemorizerObject mo= new MemorizerObject();
			for(ClcObject clcObject : list)
			{
				// Grouping is by assignability: an object goes under constraint class C when its
				// type is C or a subtype of C.
				if( key.isAssignableFrom(clcObject.getType())) {
					mo.add(clcObject);
				}
			}
			// Only constraints with an empty string set are cached, always under the string "".
			// Example: with constraint C mapped to an empty set and objects of type C and of an
			// unrelated type D, only the C object is stored, under (C, ""). A constraint with a
			// non-empty set stores nothing.
			if(mo.hasElements() && constraint.getValue().isEmpty())
			{
				KeyTypes keyTypes= new KeyTypes(key, "");
				List<MemorizerObject> cachedList= cache.get(keyTypes);
				// The list is created on first use for a key.
				if( cachedList == null )
				{
					cachedList= CreateList.of();
				}
				cachedList.add(mo);
				cache.put(keyTypes, cachedList);
			}
		}
	}

	@Override
	public List<MemorizerObject> knowsAbout(Key<?> key)
	{
		if( key instanceof ClcObjectKey ) {
			ClcObjectKey cok= (ClcObjectKey)key;
			return get(cok.getTypeConstraints());
		}
		return CreateList.of();
	}

	@Override
	public boolean apply(Key<?> key, MemorizerObject memo)
	{
		if( key instanceof ClcObjectKey ) {
			((ClcObjectKey)key).putClcObjects(memo.getUrls());
			return true;
		}
		return false;
	}

	private List<MemorizerObject> get(Map<Class<?>, Set<String>> map)
	{
		// Returns the first non-empty cached list in the map's iteration order. An empty string
		// set looks up (class, ""), and a non-empty set tries each of its strings as the second
		// part of the key.
		for(Map.Entry<Class<?>, Set<String>> each : map.entrySet()) {
			Set<String> value= each.getValue();
			if( value.isEmpty() )
			{
				KeyTypes key= new KeyTypes(each.getKey(), "");
				List<MemorizerObject> list= cache.get(key);
				if( !Null.isEmpty(list) )
					return list;
			}
			else
			{
				for(String string : value)
				{
					List<MemorizerObject> list= cache.get(new KeyTypes(each.getKey(), string));
					if( !Null.isEmpty(list) )
						return list;
				}
			}
		}
		// Returns an empty list when no constraint matches a cached entry.
		return CreateList.of();
	}

}
