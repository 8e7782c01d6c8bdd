/*
 * Stand-in for Google Play services (billing is not rebuilt): a failed call.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.getStatusMessage());
    }
}
