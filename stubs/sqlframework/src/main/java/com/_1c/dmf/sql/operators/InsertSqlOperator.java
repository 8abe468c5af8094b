// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * INSERT of one row: the values in the order of the columns.
 */
public final class InsertSqlOperator implements DmlOperator {
    private final TableDescription table;
    private final ImmutableList<SqlIdentifier> columns;
    private final ImmutableList<SqlExpression> values;

    InsertSqlOperator(TableDescription table, List<SqlIdentifier> columns, List<SqlExpression> values) {
        this.table = table;
        this.columns = ImmutableList.copyOf(columns);
        this.values = ImmutableList.copyOf(values);
    }

    public TableDescription getTable() {
        return table;
    }

    public List<SqlIdentifier> getColumns() {
        return columns;
    }

    public List<SqlExpression> getValues() {
        return values;
    }
}
