// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;

/**
 * An infix operator between two operands; each concrete operator is a subclass.
 */
public abstract class BinarySqlOperatorExpression implements SqlExpression {
    private final SqlExpression left;
    private final SqlExpression right;

    public BinarySqlOperatorExpression(SqlExpression left, SqlExpression right) {
        this.left = left;
        this.right = right;
    }

    public SqlExpression getLeft() {
        return left;
    }

    public SqlExpression getRight() {
        return right;
    }
}
