// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com.e1c.annotations.Nullable;

import java.util.List;

/**
 * Factories of statements and their parts.
 */
public final class SqlOperators {

    private SqlOperators() {
    }

    public static SelectSqlOperator select(SelectColumns columns, FromClause from) {
        return new SelectSqlOperator(columns, from);
    }

    public static SelectColumns columns(ColumnAssignment... assignments) {
        return new SelectColumns(assignments);
    }

    public static FromClause from(TableSource tableSource) {
        return new FromClause(tableSource);
    }

    /**
     * @return the table source of one row and no columns
     */
    public static DualTableSource dual() {
        return new DualTableSource();
    }

    public static ColumnAssignment assign(SqlIdentifier column, SqlExpression expression) {
        return new ColumnAssignment(column, expression);
    }

    public static ColumnDefinition define(SqlType type, @Nullable SqlExpression defaultValue) {
        return new ColumnDefinition(type, defaultValue);
    }

    public static DmlOperator insert(TableDescription table, List<SqlIdentifier> columns, List<SqlExpression> values) {
        return new InsertSqlOperator(table, columns, values);
    }
}
