// Stand-in for the platform's annotation: one service property of an EasyService.
package com.garvanix.common.annotations.es;

public @interface Property {
	String name();

	String value();
}
