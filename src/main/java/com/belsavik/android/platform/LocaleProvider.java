package com.belsavik.android.platform;

import java.util.Locale;

import com.belsavik.app.config.Labeled;

public class LocaleProvider implements Labeled {

    @Override
    public String getLabel() {
        // Locale.toString gives forms such as "en_US".
        return Locale.getDefault().toString();
    }
}
