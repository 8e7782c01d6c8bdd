/*
 * Read-only accessors for a domain, code, description and display code.
 */
package com.belsavik.e.i.domain;

public interface DomainDetails {
    String getDomain();
    String getCode();
    String getDescription();
    String getDisplayCode();
}
