/*
 * Keeps the current user account in memory only; the synchronized accessors make a value set on
 * one thread visible to readers on others.
 */
package com.belsavik.core.account;

public class InMemoryUserAccountHolder implements UserAccountHolder {
    private UserAccount userAccount = null;

    @Override
    public synchronized void setUserAccount(final UserAccount account) {
        userAccount = account;
    }

    @Override
    public synchronized UserAccount getUserAccount() {
        return userAccount;
    }
}
