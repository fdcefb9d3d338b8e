/*
 * Adapts an Ehcache Cache to the ICache interface: writes wrap each key and value in an Element,
 * and reads unwrap the value. The cache is supplied through setEHCache; until then reads return
 * null, the size is 0 and writes are dropped.
 */
package com.garvanix.ehcache.provider;

import com.garvanix.common.cache.ICache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class EhCacheWrapper implements ICache {
	
	Cache cache = null;
	
	/* (non-Javadoc)
	 * @see com.garvanix.common.cache.ICache#getElement(java.lang.Object)
	 */
	@Override
	public Object getElement(Object k) {
		Object returnObj = null;
		if(cache!=null){
			Element element = cache.get(k);
			// A missing key gives a null Element and so a null result, which looks the same as a
			// stored null value.
			returnObj = element==null?null:element.getValue();
		}
		return returnObj;
	}

	/* (non-Javadoc)
	 * @see com.garvanix.common.cache.ICache#getSize()
	 */
	@Override
	public long getSize() {
		return cache==null?0:cache.getKeys().size();
	}

	/* (non-Javadoc)
	 * @see com.garvanix.common.cache.ICache#putElement(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void putElement(Object k, Object v) {
		Element element = new Element(k, v);
		if(cache!=null){
			cache.put(element);
		}
	}

	public void setEHCache(Cache c){
		cache = c;
	}
}
