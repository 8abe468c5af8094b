// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com.e1c.annotations.Nullable;

/**
 * A column, optionally of the table source known by an alias.
 */
public final class ColumnSqlExpression implements SqlExpression {
    private final SqlIdentifier name;
    @Nullable
    private final SqlIdentifier tableSourceAlias;

    public ColumnSqlExpression(SqlIdentifier name, @Nullable SqlIdentifier tableSourceAlias) {
        this.name = name;
        this.tableSourceAlias = tableSourceAlias;
    }

    public SqlIdentifier getName() {
        return name;
    }

    @Nullable
    public SqlIdentifier getTableSourceAlias() {
        return tableSourceAlias;
    }
}
