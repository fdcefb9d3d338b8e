// Stand-in for the platform's unchecked cache exception.
package com.garvanix.common.cache;

public class CacheException extends RuntimeException {
	public CacheException(String message) {
		super(message);
	}
}
