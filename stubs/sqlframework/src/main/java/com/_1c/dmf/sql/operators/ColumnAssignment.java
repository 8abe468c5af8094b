// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;

/**
 * An expression given to a column.
 */
public final class ColumnAssignment {
    private final SqlIdentifier column;
    private final SqlExpression expression;

    ColumnAssignment(SqlIdentifier column, SqlExpression expression) {
        this.column = column;
        this.expression = expression;
    }

    public SqlIdentifier getColumn() {
        return column;
    }

    public SqlExpression getExpression() {
        return expression;
    }
}
