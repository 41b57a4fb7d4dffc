// Stand-in for the maker's DC API annotation (not the real framework): tells the host's filter how a method uses the X-Customer header.
package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface CustomerSegmented {
    boolean requireCustomerID() default false;
    boolean hasCustomerScope() default true;
}
