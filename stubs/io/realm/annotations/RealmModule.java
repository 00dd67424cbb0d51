// Stand-in for Realm's @RealmModule (its engine is a native Android library that can't load on a JVM).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Groups model classes; this stand-in stores any RealmModel, so modules only name them. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
