package com.belsavik.codes.lookup.decoder.types;

/**
 * Marks a schema field whose value is written as it is given.
 */
public class SubstitutionDecoder
{
}
