/*
 * Tests reading values from the row set of a query: every value class of the typed getters by
 * column name and by index, detaching a row so its values outlive next(), and error messages.
 * createRows builds table v with id plus one column per COLUMNS entry, in the same order, inserts
 * row 1 with the listed values and row 2 with all nulls, then connects through the example
 * factory. fromId runs the select of all columns filtered by id >= a parameter, so 1 returns both
 * rows and 2 only the second.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static example.H2Example.CONTEXTS;
import static example.H2Example.INTEGER;
import static example.H2Example.column;
import static example.H2Example.connectionFactory;
import static example.H2Example.h2;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.sql.IDetachedSqlRow;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.ISqlRowSet.ColumnToDetach;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ParamSqlExpression;
import com._1c.dmf.sql.operators.ColumnAssignment;
import com._1c.dmf.sql.operators.SelectSqlOperator;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import example.H2Example.AtLeast;
import example.H2Example.Table;
import example.H2Example.Where;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

class SqlRowSetTest {

    /**
     * Half a second of nanoseconds, which checks that fractional seconds survive the TIMESTAMP
     * round trip.
     */
    private static final LocalDateTime STAMP = LocalDateTime.of(2024, 1, 2, 3, 4, 5, 500_000_000);
    /**
     * Column, H2 type, value written through JDBC, class read as and the value expected, one row per
     * value class of the typed getters.
     */
    private static final Object[][] COLUMNS = {
            {"b", "BOOLEAN", true, Boolean.class, true},
            {"d", "NUMERIC(10,2)", new BigDecimal("1.50"), BigDecimal.class, new BigDecimal("1.50")},
            {"bin", "VARBINARY(4)", new byte[] {1, 2}, byte[].class, new byte[] {1, 2}},
            {"dt", "DATE", java.sql.Date.valueOf("2024-01-02"), LocalDate.class, LocalDate.of(2024, 1, 2)},
            {"tm", "TIME", java.sql.Time.valueOf("10:30:15"), LocalTime.class, LocalTime.of(10, 30, 15)},
            {"ts", "TIMESTAMP", Timestamp.valueOf("2024-01-02 03:04:05.5"), LocalDateTime.class, STAMP},
            {"tsi", "TIMESTAMP", Timestamp.valueOf("2024-01-02 03:04:05.5"), Instant.class,
                    STAMP.atZone(ZoneId.systemDefault()).toInstant()},
            {"i", "INT", 7, Integer.class, 7},
            {"l", "BIGINT", 8L, Long.class, 8L},
            {"s", "SMALLINT", (short) 9, Short.class, (short) 9},
            {"db", "DOUBLE PRECISION", 1.5d, Double.class, 1.5d},
            {"f", "REAL", 2.5f, Float.class, 2.5f},
            {"str", "VARCHAR(10)", "x", String.class, "x"},
            {"old", "TIMESTAMP", Timestamp.valueOf("1969-06-01 03:04:05.5"), Instant.class,
                    LocalDateTime.of(1969, 6, 1, 3, 4, 5, 500_000_000).atZone(ZoneId.systemDefault()).toInstant()}};
    private static final SqlIdentifier ID = SqlIdentifier.name("id");
    private static final SqlIdentifier FROM_ID = SqlIdentifier.name("from_id");
    private static int databases;

    private ISqlConnection connection;
    private SelectSqlOperator all;

    @BeforeEach
    void createRows() throws SQLException {
        StringBuilder create = new StringBuilder("CREATE TABLE v (id INT");
        StringBuilder insert = new StringBuilder("INSERT INTO v VALUES (?");
        List<ColumnAssignment> assignments = new ArrayList<>(ImmutableList.of(assign(ID, column(ID))));
        // Column order follows COLUMNS, so entry i is at 1-based index i + 2 in the result; id is
        // at index 1.
        for (Object[] c : COLUMNS) {
            create.append(", ").append(c[0]).append(' ').append(c[1]);
            insert.append(", ?");
            assignments.add(assign(name(c), column(name(c))));
        }
        Connection jdbc = h2("rows" + ++databases).getConnection();
        jdbc.createStatement().execute(create.append(")").toString());
        try (PreparedStatement values = jdbc.prepareStatement(insert.append(")").toString())) {
            // Row 1 gets the values from the table, row 2 a null in every column but id.
            for (int id = 1; id <= 2; id++) {
                values.setInt(1, id);
                for (int i = 0; i < COLUMNS.length; i++) {
                    values.setObject(i + 2, id == 1 ? COLUMNS[i][2] : null);
                }
                values.executeUpdate();
            }
        }
        connection = connectionFactory(CONTEXTS, (exception, sql) -> null, null).createSqlConnection(jdbc, null);
        all = select(columns(assignments.toArray(new ColumnAssignment[0])), from(new Table(SqlIdentifier.name("v"))));
    }

    @AfterEach
    void close() {
        connection.close();
    }

    private static SqlIdentifier name(Object[] column) {
        return SqlIdentifier.name((String) column[0]);
    }

    private static void assertValue(Object expected, Object actual) {
        // Byte arrays compare by identity in assertEquals, so their contents are compared instead.
        if (expected instanceof byte[]) {
            assertArrayEquals((byte[]) expected, (byte[]) actual);
        } else {
            assertEquals(expected, actual);
        }
    }

    private ISqlRowSet fromId(int id) {
        // The parameter constant is inlined into the SQL as CAST(id AS INT), as the error test
        // shows.
        return connection.executeQuery(new Where(all, new AtLeast(column(ID), new ParamSqlExpression(FROM_ID))),
                ImmutableMap.of(FROM_ID, constant(INTEGER, id)));
    }

    @Test
    void valuesOfEveryClassByNameByIndexAndDetached() {
        try (ISqlRowSet rows = fromId(1)) {
            assertTrue(rows.next());
            List<ColumnToDetach> detach = new ArrayList<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                Class<?> clazz = (Class<?>) COLUMNS[i][3];
                assertValue(COLUMNS[i][4], rows.getObject(name(COLUMNS[i]), clazz));
                // The same value read by index: for example "f" is COLUMNS[11], so index 13.
                assertValue(COLUMNS[i][4], rows.getObject(i + 2, clazz));
                detach.add(new ColumnToDetach(name(COLUMNS[i]), clazz));
            }
            assertEquals(1, rows.getInteger(ID));
            assertEquals((short) 9, rows.getShort(SqlIdentifier.name("s")));
            // Index 13 is the REAL column "f", written as 2.5f.
            assertEquals(2.5f, rows.getFloat(13));
            // Copies the listed columns of the current row, so the values stay readable after
            // next() moves on.
            IDetachedSqlRow detached = rows.detachRow(detach);
            assertTrue(rows.next());
            for (int i = 0; i < COLUMNS.length; i++) {
                assertValue(COLUMNS[i][4], detached.getObject(name(COLUMNS[i])));
                // Detached indexes count only the detached columns from 1, without id, so entry i
                // is at i + 1.
                assertValue(COLUMNS[i][4], detached.getObject(i + 1));
                // The live row set is now on row 2, where every value is null.
                assertNull(rows.getObject(name(COLUMNS[i]), (Class<?>) COLUMNS[i][3]));
            }
            assertEquals((short) 9, detached.getShort(SqlIdentifier.name("s")));
            // Index 12 is "f" in the detached row: COLUMNS[11] plus one.
            assertEquals(2.5f, detached.getFloat(12));
            // Only two rows have id >= 1.
            assertFalse(rows.next());
        }
        try (ISqlRowSet rows = fromId(2)) {
            assertTrue(rows.next());
            // Only row 2 has id >= 2, read here by index 1.
            assertEquals(2, rows.getInteger(1));
            assertFalse(rows.next());
            assertFalse(rows.isClosed());
            // try-with-resources closes it once more after this, so a second close must not throw.
            rows.close();
            assertTrue(rows.isClosed());
        }
    }

    @Test
    void errorsNameTheColumnAndCarryTheSql() {
        try (ISqlRowSet rows = fromId(1)) {
            rows.next();
            // An unknown name on the live row set gives the same "detached sql row set" message as
            // on a detached row.
            assertEquals("Column \"colour\" not found in this detached sql row set", assertThrows(SqlExecutionException.class,
                    () -> rows.getString(SqlIdentifier.name("colour"))).getMessage());
            // Index 9 is column "i" (COLUMNS[7] plus two); names in these messages come
            // upper-cased, and Object is not an accepted value class.
            assertEquals("Value class class java.lang.Object for column \"I\" is not supported by SqlRowSet",
                    assertThrows(SqlExecutionException.class, () -> rows.getObject(9, Object.class)).getMessage());
            // The text "x" cannot be read as an integer; the error names the column.
            assertEquals("An error occurred while getting value for column \"STR\"",
                    assertThrows(SqlExecutionException.class, () -> rows.getInteger(SqlIdentifier.name("str"))).getMessage());
            // A detached row with id only, so any other name is unknown there.
            IDetachedSqlRow detached = rows.detachRow(ImmutableList.of(new ColumnToDetach(ID, Integer.class)));
            SqlExecutionException e = assertThrows(SqlExecutionException.class, () -> detached.getObject(FROM_ID));
            assertEquals("Column \"from_id\" not found in this detached sql row set", e.getMessage());
            assertEquals(1, e.getSql().size());
            // The exception carries the executed query, with the parameter inlined as CAST(1 AS
            // INT).
            assertTrue(e.getSql().get(0).endsWith("FROM v WHERE id >= CAST(1 AS INT)"));
        }
    }
}
