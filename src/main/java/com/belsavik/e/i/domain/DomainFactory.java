/*
 * Builds a PlatformDomain from a code and a description, typed as DomainDetails.
 */
package com.belsavik.e.i.domain;

public class DomainFactory {
    public static DomainDetails create(String platformCode, String description) {
        return new PlatformDomain(platformCode, description);
    }
}
