// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.e1c.annotations.Nullable;

/**
 * COUNT of an operand, or of rows when the operand is null.
 */
public final class CountSqlExpression implements SqlExpression {
    private final boolean distinct;
    @Nullable
    private final SqlExpression operand;

    public CountSqlExpression(boolean distinct, @Nullable SqlExpression operand) {
        this.distinct = distinct;
        this.operand = operand;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Nullable
    public SqlExpression getOperand() {
        return operand;
    }
}
