/*
 * Declares callbacks for logout, login and adding a card login.
 */
package com.samsung.msci.aceh.view;

public interface UserInfoListener {
    void sendUserInfoLogout();
    void sendUserInfoLogin();
    void addCardLogin(String lastDigits, String pin, String packageName);
}
