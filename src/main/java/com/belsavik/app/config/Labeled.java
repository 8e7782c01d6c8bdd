package com.belsavik.app.config;

/**
 * A simple interface for retrieving a human-readable text String
 * which represents or labels an object.
 */
public interface Labeled
{
    /**
     * Method which retrieves the label for this object.
     * 
     * @return the label
     */
    public String getLabel();
}
