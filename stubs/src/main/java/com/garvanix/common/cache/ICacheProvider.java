// Stand-in for the platform's cache provider service interface.
package com.garvanix.common.cache;

import java.util.Map;

public interface ICacheProvider {
	ICache addCache(String name, Map properties) throws CacheException;

	ICache getCache(String name);
}
