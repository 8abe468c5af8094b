// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com.e1c.annotations.Nullable;

/**
 * A value of a type; without a type it is SQL NULL. Made by {@link SqlExpressions}.
 */
public final class ConstantSqlExpression implements SqlExpression {
    @Nullable
    private final SqlType type;
    @Nullable
    private final Object value;

    ConstantSqlExpression(@Nullable SqlType type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * @return the type, or null for SQL NULL
     */
    @Nullable
    public SqlType getType() {
        return type;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
