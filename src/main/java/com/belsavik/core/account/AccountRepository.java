/*
 * A contract for storing and loading the device credentials, the device's install password and the
 * signed-in user account.
 */
package com.belsavik.core.account;

/**
 * Reads and writes stored account values
 */
public interface AccountRepository {
    public AppCredentials getDeviceAccount();
    public void setDeviceAccount(final AppCredentials deviceAccount);
    public void setUserAccount(final UserAccount userAccount);
    public void setDevicePassword(final String password);
    public UserAccount getUserAccount();
    public String getDevicePassword();
}
