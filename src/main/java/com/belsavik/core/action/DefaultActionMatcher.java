/*
 * Checks an action string against one fixed name and then against the names from ParamNames. It
 * returns true on the first exact, case-sensitive match.
 */
package com.belsavik.core.action;

import com.belsavik.e.url.ActionMatcher;
import com.belsavik.e.url.ParamNames;

/**
 * Allows the given name and the names the given parameters return.
 */
public class DefaultActionMatcher implements ActionMatcher {
    private final String name;
    private final ParamNames paramNames;

    public DefaultActionMatcher(final String name, final ParamNames paramNames) {
        this.name = name;
        this.paramNames = paramNames;
    }

    @Override
    public boolean isAllowed(final String action) {
        if (name.equals(action)) {
            return true;
        }
        // The names are fetched again on each call. A null action gives false, but a null entry in
        // the array throws.
        final String[] names = paramNames.getParamNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(action)) {
                return true;
            }
        }
        return false;
    }
}
