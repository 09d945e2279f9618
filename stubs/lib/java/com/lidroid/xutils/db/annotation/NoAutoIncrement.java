// Stand-in for xUtils 2's @NoAutoIncrement (library not served): marks an int/long @Id the app assigns itself (no autoincrement); read by DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
