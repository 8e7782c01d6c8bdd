package com.belsavik.app.config;

/**
 * A common interface for variant rules.
 * 
 */
public interface Rules
{

    /**
     * Serialize the rules as a String.
     * 
     * @return a String representation of the rule.
     */
    public String serialize();

    /**
     * Indicate whether the given rules value matches.
     * 
     * @param key the data key
     * @param value the rules value associated with key
     * @return true if the rule matches
     */
    public boolean matches(String key, String value);

}
