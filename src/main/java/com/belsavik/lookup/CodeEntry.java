package com.belsavik.lookup;

import com.belsavik.codes.lookup.decoder.types.SubstitutionDecoder;

/**
 * A field of the property schema: the code it is written under and its decoder.
 */
public class CodeEntry
{
    private final int code;
    private final int id;
    private final SubstitutionDecoder decoder = new SubstitutionDecoder();

    public CodeEntry(int code, int id)
    {
        this.code = code;
        this.id = id;
    }

    public int getCode()
    {
        return this.code;
    }

    public SubstitutionDecoder getDecoder()
    {
        return this.decoder;
    }
}
