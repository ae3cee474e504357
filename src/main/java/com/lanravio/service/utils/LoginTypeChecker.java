/*
 * True only when the login type equals "Instagram" exactly; null gives false.
 */
package com.lanravio.service.utils;

import com.lanravio.service.AccountManager;

public class LoginTypeChecker {
    public static boolean isInstagram() {
        return "Instagram".equals(AccountManager.getInstance().getLoginType());
    }
}
