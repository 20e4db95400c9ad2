// Stands in for AndroidEventBus @Subscriber: marks a method that receives events of its tag and parameter type.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber {
	String tag() default EventBus.DEFAULT_TAG;

	ThreadMode mode() default ThreadMode.MAIN;
}
