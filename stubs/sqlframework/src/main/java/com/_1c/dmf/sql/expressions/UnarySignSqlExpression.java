// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;

/**
 * A sign before an operand.
 */
public final class UnarySignSqlExpression extends UnarySqlExpression {
    private final Sign sign;

    public UnarySignSqlExpression(Sign sign, SqlExpression operand) {
        super(operand);
        this.sign = sign;
    }

    public Sign getSign() {
        return sign;
    }

    public enum Sign {
        PLUS,
        MINUS
    }
}
