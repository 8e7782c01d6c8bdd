package com.belsavik.app.config;

/**
 * An interface for something that can be started and stopped.
 *
 */
public interface Startable
{

    /**
     * Starts the activity defined by the implementing class.
     */
    public void start();

    /**
     * Stops the activity.
     */
    public void stop();

}
