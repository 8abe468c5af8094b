package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.ISqlRow;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.ColumnAssignment;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com.e1c.annotations.Nullable;

import java8.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class with common methods used in introspection processing
 */
public final class IntrospectionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(IntrospectionUtils.class);

    /**
     * Fixed alias for the single column of the probing select built in getValueFromDefinition.
     */
    private static final SqlIdentifier VALUE_COLUMN = SqlIdentifier.name("value_column");

    private IntrospectionUtils() {
    }

    /**
     * Create column definition for a type that is not recognized
     *
     * @param typeName     name of the type that is unknown
     * @param defaultValue default value for the unknown type
     * @return typed marker for unknown sql type with default value marker for unspecified default value
     */
    public static ColumnDefinition unknownTypeColumn(String typeName, @Nullable String defaultValue) {
        // Logged on every call. A null default stays null; any other default becomes the
        // unknown-default marker.
        LOGGER.error(IMessagesList.Messages.unknown_sql_type(typeName));
        return SqlOperators.define(IDatabaseIntrospection.UnknownSqlType.unknownSqlType(),
                (defaultValue == null) ? null : IDatabaseIntrospection.UnknownDefaultValue.unknownDefaultValue());
    }

    /**
     * @param sqlType    sql type of the expression
     * @param sqlTypeDef the original type definition
     * @param definition the definition from database
     * @param reader     the utility that takes the cell of result set as object and converts it to the value of the sql type
     * @return the constant expression that is fetched from the given {@code definition} in the context of database
     * referred by the {@code sqlConnection}
     */
    @Nullable
    public static SqlExpression getValueFromDefinition(SqlType sqlType, String sqlTypeDef, @Nullable String definition,
                                                       ISqlConnection sqlConnection,
                                                       @Nullable BiFunction<ISqlRow, SqlIdentifier, Object> reader) {
        // Null means the column has no default. This differs from the unknown-default marker
        // returned on failure.
        if (definition == null) {
            return null;
        }
        if (reader != null) {
            // The database evaluates the default by casting it to the column type. For example,
            // definition "0" and type "NUMERIC(10,2)" select CAST(0 AS NUMERIC(10,2)) as
            // value_column from dual.
            try (ISqlRowSet valueRowSet = sqlConnection.executeQuery(
                    SqlOperators.select(SqlOperators.columns(new ColumnAssignment[]{SqlOperators.assign(VALUE_COLUMN,
                            SqlExpressions.rawSql("CAST(" + definition + " AS " + sqlTypeDef + ")"))}),
                            SqlOperators.from(SqlOperators.dual())))) {
                // The result of next() is not checked; exactly one row is expected.
                valueRowSet.next();
                return SqlExpressions.constant(sqlType, reader.apply(valueRowSet, VALUE_COLUMN));
            } catch (SqlExecutionException ex) {
                // Only SqlExecutionException is caught here. Any other exception thrown by the
                // reader propagates to the caller.
                LOGGER.error(IMessagesList.Messages.get_default_value_error(definition, sqlType), ex);
            }
        } else {
            // With no reader the type cannot convert a fetched default, so the error is logged and
            // the marker returned.
            LOGGER.error(IMessagesList.Messages.unsupported_default_value_for_type(sqlType, definition));
        }
        // if something went wrong we are fine with unknown default value
        return IDatabaseIntrospection.UnknownDefaultValue.unknownDefaultValue();
    }
}
