// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;

/**
 * SQL text taken as it is. Made by {@link SqlExpressions#rawSql(String)}.
 */
public final class RawSqlExpression implements SqlExpression {
    private final String rawSql;

    RawSqlExpression(String rawSql) {
        this.rawSql = rawSql;
    }

    public String getRawSql() {
        return rawSql;
    }
}
