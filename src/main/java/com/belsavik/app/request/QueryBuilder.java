package com.belsavik.app.request;

public class QueryBuilder
{
    private final StringBuffer m_buffer = new StringBuffer();
    
    /**
     * Appends key: "value" and a trailing space, e.g. add("a", "b") gives a: "b" followed by a
     * space; a null value appears as null.
     */
    public QueryBuilder add(String key, String value)
    {
        m_buffer.append(key);
        m_buffer.append(": ");
        m_buffer.append("\"");
        m_buffer.append(value);
        m_buffer.append("\" ");
        
        return this;
    }
    
    public String build()
    {
        return m_buffer.toString();
    }
}
