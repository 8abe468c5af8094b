// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

/**
 * The base of the framework's exceptions.
 */
public class SqlFrameworkException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SqlFrameworkException(String message) {
        super(message);
    }

    public SqlFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
