// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A test expression IN a list of expressions.
 */
public final class InSqlExpression implements SqlExpression {
    private final SqlExpression testExpression;
    private final ImmutableList<SqlExpression> expressions;

    public InSqlExpression(SqlExpression testExpression, List<SqlExpression> expressions) {
        this.testExpression = testExpression;
        this.expressions = ImmutableList.copyOf(expressions);
    }

    public SqlExpression getTestExpression() {
        return testExpression;
    }

    public List<SqlExpression> getExpressions() {
        return expressions;
    }
}
