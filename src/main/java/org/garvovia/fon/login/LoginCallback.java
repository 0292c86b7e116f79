package org.garvovia.fon.login;

/**
 * Told the result of a login: the reply to it carries status 13 on success, another code when
 * the login failed.
 */
public interface LoginCallback {

    void loginSuccess();

    /**
     * @param code the reply's status
     */
    void loginFailed(int code);
}
