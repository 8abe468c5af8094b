// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlOperator;

/**
 * SELECT columns FROM a table source.
 */
public final class SelectSqlOperator implements SqlOperator {
    private final SelectColumns columns;
    private final FromClause from;

    SelectSqlOperator(SelectColumns columns, FromClause from) {
        this.columns = columns;
        this.from = from;
    }

    public SelectColumns getColumns() {
        return columns;
    }

    public FromClause getFrom() {
        return from;
    }
}
