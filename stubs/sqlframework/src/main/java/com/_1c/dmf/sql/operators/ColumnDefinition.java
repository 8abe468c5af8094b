// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;
import com.e1c.annotations.Nullable;

/**
 * The type of a column and its default value, null when it has none.
 */
public final class ColumnDefinition {
    private final SqlType type;
    @Nullable
    private final SqlExpression defaultValue;

    ColumnDefinition(SqlType type, @Nullable SqlExpression defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public SqlType getType() {
        return type;
    }

    @Nullable
    public SqlExpression getDefaultValue() {
        return defaultValue;
    }
}
