// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;

/**
 * An expression of two operands, such as a two-argument function; each concrete kind is a subclass.
 */
public abstract class BinarySqlExpression implements SqlExpression {
    private final SqlExpression first;
    private final SqlExpression second;

    public BinarySqlExpression(SqlExpression first, SqlExpression second) {
        this.first = first;
        this.second = second;
    }

    public SqlExpression getFirst() {
        return first;
    }

    public SqlExpression getSecond() {
        return second;
    }
}
