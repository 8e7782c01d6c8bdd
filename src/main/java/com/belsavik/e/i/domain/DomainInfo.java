/*
 * Immutable DomainDetails that holds all four values exactly as they were passed to the
 * constructor, with no defaults or checks, so null arguments come back as null; unlike
 * PlatformDomain, both domain and display code are set freely.
 */
package com.belsavik.e.i.domain;

public class DomainInfo implements DomainDetails {
    private final String domain;
    private final String code;
    private final String description;
    private final String displayCode;

    public DomainInfo(String domain, String code, String description, String displayCode) {
        this.domain = domain;
        this.code = code;
        this.description = description;
        this.displayCode = displayCode;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDisplayCode() {
        return displayCode;
    }
}
