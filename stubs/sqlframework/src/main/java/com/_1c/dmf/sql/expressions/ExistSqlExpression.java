// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlOperator;

/**
 * EXISTS of a subquery.
 */
public final class ExistSqlExpression implements SqlExpression {
    private final SqlOperator subQuery;

    public ExistSqlExpression(SqlOperator subQuery) {
        this.subQuery = subQuery;
    }

    public SqlOperator getSubQuery() {
        return subQuery;
    }
}
