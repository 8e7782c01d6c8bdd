/*
 * DomainDetails for the fixed domain "platform", built through DomainFactory because the
 * constructor is package-private.
 */
package com.belsavik.e.i.domain;

public class PlatformDomain implements DomainDetails {
    private final String platformCode;
    private final String description;

    PlatformDomain(String platformCode, String description) {
        this.platformCode = platformCode;
        this.description = description;
    }

    @Override
    public String getCode() {
        return platformCode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDisplayCode() {
        // Prefixes the code, so code 470 displays as PLT-470, and a null code gives PLT-null.
        return "PLT-" + platformCode;
    }

    @Override
    public String getDomain() {
        return "platform";
    }
}
