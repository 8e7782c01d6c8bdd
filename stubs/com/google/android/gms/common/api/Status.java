/*
 * Stand-in for Google Play services (billing is not rebuilt): the status of a failed call.
 */
package com.google.android.gms.common.api;

public class Status {
    private final String text;

    public Status(String text) {
        this.text = text;
    }

    /** The status text. */
    public String getStatusMessage() {
        return text;
    }
}
