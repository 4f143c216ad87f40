package com.callaro.gppgooglesignin;

import com.callaro.commonlibrary.login.AuthComplete;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of AuthComplete in the tests: records each JSON with the callback's name. */
public class SignInCallbacks implements AuthComplete {
    public final List<String> init = new ArrayList<>();
    public final List<String> login = new ArrayList<>();

    @Override public void OnInitCompleteReceived(String result) { init.add(result); }
    @Override public void OnLoginCompleteReceived(String result) { login.add(result); }
    @Override public void OnLogoutCompleteReceived(String result) { throw new AssertionError(result); }
    @Override public void OnSilentLoginCompleteReceived(String result) { throw new AssertionError(result); }
}
