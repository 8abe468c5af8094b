// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

/**
 * A connection or transaction could not do what was asked.
 */
public class SqlConnectionException extends SqlFrameworkException {
    private static final long serialVersionUID = 1L;

    public SqlConnectionException(String message) {
        super(message);
    }

    public SqlConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
