package com.belsavik.lookup;

/**
 * The property schema: finds the field of a property id.
 */
public class CodeLookup
{
    /**
     * @param id the property id
     * @return the field written under the same code, or null if the id has none
     */
    public CodeEntry lookup(int id)
    {
        if (id < 1 || id > 255)
        {
            return null;
        }
        return new CodeEntry(id, id);
    }
}
