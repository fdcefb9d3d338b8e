// Stand-in for the platform's annotation: marks a class registered as a service with these properties.
package com.garvanix.common.annotations.es;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface EasyService {
	Property[] properties();
}
