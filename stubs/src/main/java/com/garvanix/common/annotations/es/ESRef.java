// Stand-in for the platform's annotation: marks a field that the component runtime hands a service in.
package com.garvanix.common.annotations.es;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface ESRef {
}
