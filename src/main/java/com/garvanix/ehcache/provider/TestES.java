/*
 * When activated, asks the injected cache provider for a cache named "test" capped at 100
 * in-memory elements, stores one string under one key, and prints the size and the value read back
 * to standard error.
 */
package com.garvanix.ehcache.provider;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.cache.ICache;
import com.garvanix.common.cache.ICacheProvider;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

public class TestES {
	
	@ESRef
	protected ICacheProvider cacheProvider;
	
	public static final String CACHE_NAME = "test";
	public static final String TEST_KEY = "test_key";
	public static final String TEST_OBJECT = "test_object";

	public TestES() {
	}
	
	protected void activate(ComponentContext ctx){
		Map<String,String> cacheConfig = new HashMap<>();
		cacheConfig.put(EhcacheProvider.CONFIG_MAXELEMENTS_IN_MEMORY, "100");
		// EhcacheProvider throws CacheException here if this name is already registered, for
		// instance by CacheConfig.xml.
		ICache testCache = cacheProvider.addCache(CACHE_NAME, cacheConfig);
		if(testCache!=null){
			testCache.putElement(TEST_KEY, TEST_OBJECT);
			System.err.println(testCache.getSize());
			System.err.println(testCache.getElement(TEST_KEY));
		}
	}

}
