// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;

/**
 * An expression of one operand; each concrete kind is a subclass.
 */
public abstract class UnarySqlExpression implements SqlExpression {
    private final SqlExpression operand;

    public UnarySqlExpression(SqlExpression operand) {
        this.operand = operand;
    }

    public SqlExpression getOperand() {
        return operand;
    }
}
