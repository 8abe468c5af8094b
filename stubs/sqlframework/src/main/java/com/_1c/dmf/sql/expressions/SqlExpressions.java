// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlType;
import com.e1c.annotations.Nullable;

/**
 * Factories of constant and raw expressions.
 */
public final class SqlExpressions {

    private SqlExpressions() {
    }

    public static ConstantSqlExpression constant(SqlType type, @Nullable Object value) {
        return new ConstantSqlExpression(type, value);
    }

    public static ConstantSqlExpression nullConstant() {
        return new ConstantSqlExpression(null, null);
    }

    public static RawSqlExpression rawSql(String sql) {
        return new RawSqlExpression(sql);
    }
}
