package com.belsavik.app.config;

/**
 * An interface for something that can be paused and resumed.
 * 
 */
public interface Pausable
{

    /**
     * Halts the activity defined by the implementing class.
     */
    public void pause();

    /**
     * Resumes the halted activity.
     */
    public void resume();

}
