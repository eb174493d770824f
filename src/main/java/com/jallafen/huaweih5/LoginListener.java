/*
 * Callback interface with one method, called when a login succeeds.
 */
package com.jallafen.huaweih5;

public interface LoginListener {

    void loginSuccess();
}
