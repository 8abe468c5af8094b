// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.SqlOperator;

/**
 * A statement could not be turned into SQL.
 */
public class SqlEvaluationException extends SqlFrameworkException {
    private static final long serialVersionUID = 1L;

    private final transient SqlOperator operator;

    public SqlEvaluationException(String message, SqlOperator operator) {
        super(message);
        this.operator = operator;
    }

    public SqlEvaluationException(String message, Throwable cause, SqlOperator operator) {
        super(message, cause);
        this.operator = operator;
    }

    public SqlOperator getOperator() {
        return operator;
    }
}
