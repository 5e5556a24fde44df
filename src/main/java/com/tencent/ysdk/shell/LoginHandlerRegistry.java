/*
 * Returns the LoginHandler for a numeric function type from a table that is filled once in the
 * static block. Types with no entry fall back to the handler stored under -1.
 */
package com.tencent.ysdk.shell;

import android.util.SparseArray;

public class LoginHandlerRegistry {

    private static final SparseArray handlers;

    static {
        handlers = new SparseArray();
        handlers.put(-1, new UnsupportedLoginHandler());
        handlers.put(1, new TypeOneLoginHandler());
        // Keys 4 and 7 get their own UnsupportedLoginHandler instances. They behave like the
        // fallback but are separate objects.
        handlers.put(4, new UnsupportedLoginHandler());
        handlers.put(5, new FreeLoginHandler());
        handlers.put(6, new QQGameInnerLoginHandler());
        handlers.put(7, new UnsupportedLoginHandler());
    }

    public static LoginHandler getHandler(int funcType) {
        LoginHandler handler = (LoginHandler) handlers.get(funcType);
        if (handler == null) {
            handler = (LoginHandler) handlers.get(-1);
        }
        return handler;
    }
}
