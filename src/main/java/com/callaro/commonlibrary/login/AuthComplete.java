/*
 * Callback contract for init, login, logout and silent-login results, each delivered as one
 * String.
 */
package com.callaro.commonlibrary.login;

public interface AuthComplete {
    public void OnInitCompleteReceived(String result);
    public void OnLoginCompleteReceived(String result);
    public void OnLogoutCompleteReceived(String result);
    public void OnSilentLoginCompleteReceived(String result);
}
