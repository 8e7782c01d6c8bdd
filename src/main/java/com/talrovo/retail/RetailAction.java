package com.talrovo.retail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin method as the handler for the named action; the plugin
 * looks these up at runtime by reflection to dispatch incoming actions.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RetailAction {
    /**
     * Must equal, exactly, the action string the JS side sends; uniqueness is not checked.
     */
    String action();
}
