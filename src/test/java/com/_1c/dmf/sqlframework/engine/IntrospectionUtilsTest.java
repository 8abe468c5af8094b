/*
 * Tests two IntrospectionUtils helpers: building a column whose SQL type is not recognized, and
 * turning a column's default text into a constant by having an in-memory H2 database evaluate it.
 * The second test opens a real connection through the example factory, which needs no exception
 * processor or evicter, and closes it at the end.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sqlframework.IDatabaseIntrospection.UnknownDefaultValue.unknownDefaultValue;
import static com._1c.dmf.sqlframework.IDatabaseIntrospection.UnknownSqlType.unknownSqlType;
import static com._1c.dmf.sqlframework.engine.IntrospectionUtils.getValueFromDefinition;
import static example.H2Example.CONTEXTS;
import static example.H2Example.DECIMAL;
import static example.H2Example.connectionFactory;
import static example.H2Example.h2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com._1c.dmf.sql.ISqlRow;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.ColumnDefinition;
import com._1c.dmf.sqlframework.ISqlConnection;

import java.math.BigDecimal;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class IntrospectionUtilsTest {

    @Test
    void anUnknownTypeKeepsOnlyWhetherThereIsADefault() {
        // For an unknown type the definition keeps no real type or value: any non-null default
        // text becomes the shared unknownDefaultValue marker.
        ColumnDefinition withDefault = IntrospectionUtils.unknownTypeColumn("GEOMETRY", "POINT (0 0)");
        assertSame(unknownSqlType(), withDefault.getType());
        assertSame(unknownDefaultValue(), withDefault.getDefaultValue());
        // A null default text stays null, so "no default" and "unreadable default" remain
        // distinguishable.
        assertNull(IntrospectionUtils.unknownTypeColumn("GEOMETRY", null).getDefaultValue());
    }

    @Test
    void theDatabaseEvaluatesADefault() throws SQLException {
        ISqlConnection connection = connectionFactory(CONTEXTS, (exception, sql) -> null, null)
                .createSqlConnection(h2("introspection").getConnection(), null);
        // The text "0" is cast to NUMERIC(10,2) by the database, so the value comes back with
        // scale 2.
        ConstantSqlExpression zero = (ConstantSqlExpression) getValueFromDefinition(
                DECIMAL, "NUMERIC(10,2)", "0", connection, ISqlRow::getBigDecimal);
        assertSame(DECIMAL, zero.getType());
        // BigDecimal.equals compares scale, so the expected value must be 0.00; new
        // BigDecimal("0") would not match.
        assertEquals(new BigDecimal("0.00"), zero.getValue());
        assertNull(getValueFromDefinition(DECIMAL, "NUMERIC(10,2)", null, connection, ISqlRow::getBigDecimal));
        // Without a row reader the evaluated value cannot be read, so the marker is returned
        // instead of a constant.
        assertSame(unknownDefaultValue(), getValueFromDefinition(DECIMAL, "NUMERIC(10,2)", "0", connection, null));
        // A default that does not convert to the column type is reported as the marker rather than
        // as an exception.
        assertSame(unknownDefaultValue(),
                getValueFromDefinition(DECIMAL, "NUMERIC(10,2)", "'zero'", connection, ISqlRow::getBigDecimal));
        connection.close();
    }
}
