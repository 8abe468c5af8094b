// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlOperator;

/**
 * A test expression IN the rows of a subquery.
 */
public final class InSubQuerySqlExpression implements SqlExpression {
    private final SqlExpression testExpression;
    private final SqlOperator subQuery;

    public InSubQuerySqlExpression(SqlExpression testExpression, SqlOperator subQuery) {
        this.testExpression = testExpression;
        this.subQuery = subQuery;
    }

    public SqlExpression getTestExpression() {
        return testExpression;
    }

    public SqlOperator getSubQuery() {
        return subQuery;
    }
}
