package com.belsavik.android.io;

import com.belsavik.text.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlDecoder implements StringDecoder {

    @Override
    public String decode(String s) {
        try {
            // URLDecoder also turns "+" into a space, and malformed "%" escapes throw
            // IllegalArgumentException.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Gives back the input unchanged.
            return s;
        }
    }
}
