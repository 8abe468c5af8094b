// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlOperator;

/**
 * A subquery used as a value.
 */
public final class SubQuerySqlExpression implements SqlExpression {
    private final SqlOperator subQuery;

    public SubQuerySqlExpression(SqlOperator subQuery) {
        this.subQuery = subQuery;
    }

    public SqlOperator getSubQuery() {
        return subQuery;
    }
}
