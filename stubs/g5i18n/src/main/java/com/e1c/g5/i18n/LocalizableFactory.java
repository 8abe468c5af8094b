// Stand-in for outside code (module com.e1c.g5i18n) that can't be had here.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;

/**
 * Implements a {@link Localizable} interface: each method answers its {@link DefaultString} text
 * with {0}, {1}, ... replaced by the text of its arguments.
 */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            DefaultString text = method.getAnnotation(DefaultString.class);
            if (text == null) {
                throw new UnsupportedOperationException(method.toString());
            }
            String message = text.value();
            for (int i = 0; args != null && i < args.length; i++) {
                message = message.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return message;
        }));
    }
}
