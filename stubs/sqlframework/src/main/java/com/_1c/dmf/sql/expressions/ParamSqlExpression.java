// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;

/**
 * A named parameter, whose value the query is run with.
 */
public final class ParamSqlExpression implements SqlExpression {
    private final SqlIdentifier paramName;

    public ParamSqlExpression(SqlIdentifier paramName) {
        this.paramName = paramName;
    }

    public SqlIdentifier getParamName() {
        return paramName;
    }
}
