package com.belsavik.core.account;

/**
 * The current user account is tracked here.
 */
public interface UserAccountHolder {
    /**
     * Null means no current user. A successful login and clearSession both set it to null.
     */
    public UserAccount getUserAccount();
    public void setUserAccount(final UserAccount account);
}
