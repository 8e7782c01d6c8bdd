/*
 * Unit of startup work invoked through execute by StartupRunner.
 */
package com.belsavik.e.k.startup;

public interface StartupTask {
    public void execute();
}
