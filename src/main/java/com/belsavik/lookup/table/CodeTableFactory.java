package com.belsavik.lookup.table;

import com.belsavik.lookup.CodeLookup;

/**
 * Gives the property schema of a payload type.
 */
public class CodeTableFactory
{
    public static CodeLookup forType(int type)
    {
        return new CodeLookup();
    }
}
