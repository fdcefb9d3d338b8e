// Stand-in for the platform's cache interface.
package com.garvanix.common.cache;

public interface ICache {
	Object getElement(Object k);

	long getSize();

	void putElement(Object k, Object v);
}
