// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.e1c.annotations.Nullable;

/**
 * An expression LIKE a pattern, with an optional escape character.
 */
public final class LikeSqlExpression implements SqlExpression {
    private final SqlExpression expression;
    private final SqlExpression pattern;
    @Nullable
    private final SqlExpression escape;

    public LikeSqlExpression(SqlExpression expression, SqlExpression pattern, @Nullable SqlExpression escape) {
        this.expression = expression;
        this.pattern = pattern;
        this.escape = escape;
    }

    public SqlExpression getExpression() {
        return expression;
    }

    public SqlExpression getPattern() {
        return pattern;
    }

    @Nullable
    public SqlExpression getEscape() {
        return escape;
    }
}
