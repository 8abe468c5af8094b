/*
 * Exercises SqlConnection against per-test H2 databases: writing through execute, executeBatch,
 * update and bulkInsert, reading back through executeQuery, and how evaluation and SQL errors are
 * reported. It also covers transaction start, commit and rollback, closing and evicting with a
 * transaction open, and cancelling a query that is running on another thread. Each test gets a
 * fresh database with a table t(id, name) from createTable. The `recognized` field is read by the
 * exception processor at the moment an error happens, so a test can switch it between calls.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.insert;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static example.H2Example.EXPRESSIONS;
import static example.H2Example.IDENTIFIERS;
import static example.H2Example.INTEGER;
import static example.H2Example.OPERATORS;
import static example.H2Example.TABLE_SOURCES;
import static example.H2Example.TEXT;
import static example.H2Example.TYPES;
import static example.H2Example.column;
import static example.H2Example.connectionFactory;
import static example.H2Example.count;
import static example.H2Example.h2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.operators.TableDescription;
import com._1c.dmf.sqlframework.BulkColumnDescription;
import com._1c.dmf.sqlframework.SqlConnectionException;
import com._1c.dmf.sqlframework.SqlEvaluationException;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com._1c.dmf.sqlframework.SqlQueryCancelledException;
import com.e1c.annotations.Nullable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import example.H2Example.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SqlConnectionTest {

    /**
     * The caller's operator of SQL statements written out, for DDL and for several statements.
     */
    static final class Script implements DmlOperator {
        /**
         * The SQL texts are sent unchanged, one per statement, by the Script evaluator registered
         * in contexts.
         */
        final List<String> statements;

        Script(String... statements) {
            this.statements = Arrays.asList(statements);
        }
    }

    private static final SqlIdentifier T = SqlIdentifier.name("t");
    private static final SqlIdentifier ID = SqlIdentifier.name("id");
    private static final SqlIdentifier NAME = SqlIdentifier.name("name");
    /**
     * Counts databases created so far, shared by all instances because JUnit builds a new test
     * instance per test.
     */
    private static int databases;

    /**
     * The example evaluators plus one for Script that returns its statements verbatim, so tests
     * can send DDL and multi-statement operators.
     */
    private final SqlEvaluationContextFactory contexts = new SqlEvaluationContextFactory(IDENTIFIERS, TYPES, EXPRESSIONS,
            ImmutableSet.<ISqlOperatorEvaluator<?>>builder().addAll(OPERATORS).add(new ISqlOperatorEvaluator<Script>() {
                @Override
                public Class<Script> evaluableType() {
                    return Script.class;
                }

                @Override
                public List<String> evaluateSql(Script script, ISqlEvaluationContext context) {
                    return script.statements;
                }
            }).build(), TABLE_SOURCES) {
    };
    /**
     * Returned by the exception processor on every SQL error; null lets the connection build its
     * own SqlExecutionException.
     */
    @Nullable
    private SqlExecutionException recognized;
    private DataSource h2;
    private SqlConnection connection;

    @BeforeEach
    void createTable() throws SQLException {
        // The incremented counter gives each test a new database name, so the CREATE TABLE below
        // does not meet a table left by an earlier test.
        h2 = h2("connection" + ++databases);
        connection = connect(null);
        connection.execute(new Script("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20))"));
    }

    private SqlConnection connect(@Nullable ISqlConnectionEvicter evicter) throws SQLException {
        // The processor lambda reads the field when an error occurs, not when the connection is
        // created.
        return (SqlConnection) connectionFactory(contexts, (exception, sql) -> recognized, evicter)
                .createSqlConnection(h2.getConnection(), null);
    }

    private static DmlOperator row(int id, String name) {
        // Constants are typed INTEGER and TEXT, which the example evaluators render as CASTs, as
        // seen in the expected SQL of the error test.
        return insert(new TableDescription(T), ImmutableList.of(ID, NAME),
                ImmutableList.of(constant(INTEGER, id), constant(TEXT, name)));
    }

    @Test
    void executeExecuteBatchAndUpdateWriteRows() {
        connection.execute(row(1, "a"));
        connection.executeBatch(ImmutableList.of(row(2, "b"), row(3, "c")));
        // update returns the affected row count, here 1 for a single INSERT.
        assertEquals(1, connection.update(row(4, "d")));
        // Both statements of the script run, creating and dropping u, and leave t untouched.
        connection.execute(new Script("CREATE TABLE u (id INT)", "DROP TABLE u"));
        // Rows 1 to 4 come from the three entry points above.
        assertEquals(4, count(connection, T));
    }

    @Test
    void evaluationErrorsSendNothing() {
        SqlOperator unknown = new SqlOperator() {
        };
        // The unknown operator fails during evaluation of the batch.
        SqlEvaluationException e = assertThrows(SqlEvaluationException.class,
                () -> connection.executeBatch(ImmutableList.of(row(1, "a"), unknown)));
        assertEquals("An error occurred during evaluation sqlOperator", e.getMessage());
        assertSame(unknown, e.getOperator());
        assertInstanceOf(UnsupportedEvaluableException.class, e.getCause());
        // Zero rows shows the valid first row was not sent either: the whole batch is evaluated
        // before anything reaches the database.
        assertEquals(0, count(connection, T));
    }

    @Test
    void sqlErrorsGoThroughTheExceptionProcessor() {
        connection.update(row(1, "a"));
        recognized = new SqlExecutionException("duplicate");
        // A non-null processor result is thrown as it is, not wrapped.
        assertSame(recognized, assertThrows(SqlExecutionException.class, () -> connection.update(row(1, "b"))));
        recognized = null;
        // With the processor returning null, the connection wraps the SQLException, names the
        // failing call and keeps the evaluated SQL.
        SqlExecutionException update = assertThrows(SqlExecutionException.class, () -> connection.update(row(1, "b")));
        assertEquals("An error occurred during execution update", update.getMessage());
        assertInstanceOf(SQLException.class, update.getCause());
        assertEquals(ImmutableList.of("INSERT INTO t (id, name) VALUES (CAST(1 AS INT), CAST('b' AS VARCHAR(20)))"),
                update.getSql());
        SqlExecutionException batch = assertThrows(SqlExecutionException.class,
                () -> connection.executeBatch(ImmutableList.of(row(2, "b"), row(1, "c"))));
        assertEquals("An error occurred during execution of the batch of operators", batch.getMessage());
        // The batch exception carries the SQL of both operators, not only the failing one.
        assertEquals(2, batch.getSql().size());
        assertEquals("An error occurred during execution of the sql operator",
                assertThrows(SqlExecutionException.class, () -> connection.execute(row(1, "d"))).getMessage());
        assertEquals("An error occurred during query execution", assertThrows(SqlExecutionException.class,
                () -> connection.executeQuery(new Script("SELECT nothing FROM t"))).getMessage());
        // Two rows: row 1 from the first update and row 2 from the failed batch, which stayed
        // written because no transaction was open.
        assertEquals(2, count(connection, T));
    }

    @Test
    void updateAndQueryTakeExactlyOneStatement() {
        Script two = new Script("DELETE FROM t", "DELETE FROM t");
        // update and executeQuery accept only operators that evaluate to exactly one statement;
        // update reports it as an evaluation error, executeQuery as IllegalArgumentException.
        SqlEvaluationException e = assertThrows(SqlEvaluationException.class, () -> connection.update(two));
        assertEquals("sqlOperator was evaluated 2 sql operators (must be exactly 1)", e.getMessage());
        assertSame(two, e.getOperator());
        assertThrows(IllegalArgumentException.class, () -> connection.executeQuery(two));
    }

    @Test
    void transactionsCommitAndRollBack() throws SQLException {
        connection.beginTransaction();
        // Transaction ids are numeric strings and a later transaction gets a larger one, as the
        // comparison below requires.
        String first = connection.getTransactionId();
        assertTrue(connection.isTransactionStarted());
        assertEquals("Transaction is already started",
                assertThrows(SqlConnectionException.class, connection::beginTransaction).getMessage());
        connection.update(row(1, "a"));
        connection.rollback();
        assertFalse(connection.isTransactionStarted());
        // Both rollback and commit clear the id back to null.
        assertNull(connection.getTransactionId());
        connection.beginTransaction();
        assertTrue(Long.parseLong(connection.getTransactionId()) > Long.parseLong(first));
        connection.update(row(2, "b"));
        connection.commit();
        assertNull(connection.getTransactionId());
        // A separate connection sees only the committed row 2; row 1 was rolled back.
        assertEquals(1, count(connect(null), T));
        assertEquals("Transaction is not started", assertThrows(SqlConnectionException.class, connection::commit).getMessage());
        assertEquals("Transaction is not started", assertThrows(SqlConnectionException.class, connection::rollback).getMessage());
    }

    @Test
    void closeAndEvictRollBackAnOpenTransaction() throws SQLException {
        connection.beginTransaction();
        connection.update(row(1, "a"));
        // Closing with a transaction open rolls back row 1.
        connection.close();
        assertTrue(connection.isClosed());
        List<Connection> evicted = new ArrayList<>();
        // The evicter collects the raw JDBC connections handed to it.
        SqlConnection evictable = connect(evicted::add);
        evictable.beginTransaction();
        evictable.update(row(2, "b"));
        // Evicting hands the raw connection to the evicter once and ends the transaction, yet the
        // SqlConnection itself is not reported as closed.
        evictable.evict();
        assertEquals(1, evicted.size());
        assertFalse(evictable.isClosed());
        assertFalse(evictable.isTransactionStarted());
        SqlConnection withoutEvicter = connect(null);
        // Without an evicter, evict closes the connection.
        withoutEvicter.evict();
        assertTrue(withoutEvicter.isClosed());
        // Zero rows: row 1 was undone by close and row 2 by evict.
        assertEquals(0, count(evictable, T));
        // An evicter that throws SQLException makes evict fail with SqlConnectionException.
        SqlConnection refusing = connect(jdbc -> {
            throw new SQLException("refused");
        });
        assertEquals("An error occurred while evicting connection",
                assertThrows(SqlConnectionException.class, refusing::evict).getMessage());
    }

    @Test
    void bulkInsertWritesTypedValuesAndNulls() {
        List<BulkColumnDescription> columns =
                ImmutableList.of(new BulkColumnDescription(ID, INTEGER), new BulkColumnDescription(NAME, TEXT));
        // Each Object[] holds one value per column description, in the same order; a null element
        // is written as SQL NULL.
        connection.bulkInsert(new TableDescription(T), columns,
                ImmutableList.of(new Object[] {1, "a"}, new Object[] {2, null}).iterator(), true);
        try (ISqlRowSet rows = connection.executeQuery(
                select(columns(assign(ID, column(ID)), assign(NAME, column(NAME))), from(new Table(T))))) {
            assertTrue(rows.next());
            assertEquals("a", rows.getString(NAME));
            assertTrue(rows.next());
            assertEquals(2, rows.getInteger(ID));
            assertNull(rows.getString(NAME));
        }
        // Once a transaction is open, bulkInsert is rejected with IllegalArgumentException.
        connection.beginTransaction();
        assertThrows(IllegalArgumentException.class, () -> connection.bulkInsert(new TableDescription(T), columns,
                ImmutableList.of(new Object[] {3, "c"}).iterator(), true));
    }

    @Test
    @Timeout(60)
    void cancelAllQueriesStopsTheRunningQueryAndEveryLaterOne() throws Exception {
        // Left open on purpose, to show that cancellation also stops reading from a row set
        // obtained earlier.
        ISqlRowSet open = connection.executeQuery(select(columns(assign(ID, column(ID))), from(new Table(T))));
        // A sum over a huge SYSTEM_RANGE keeps this statement running on another thread long
        // enough to be cancelled.
        CompletableFuture<Void> running = CompletableFuture.runAsync(
                () -> connection.execute(new Script("SELECT SUM(X) FROM SYSTEM_RANGE(1, 100000000000)")));
        // A second JDBC connection polls H2's session table until the long statement is executing,
        // so the cancel is not sent before the query starts.
        try (Connection monitor = h2.getConnection(); PreparedStatement sessions = monitor.prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE EXECUTING_STATEMENT LIKE ?")) {
            sessions.setString(1, "%SYSTEM_RANGE%");
            int executing = 0;
            while (executing == 0) {
                Thread.sleep(10);
                try (ResultSet count = sessions.executeQuery()) {
                    count.next();
                    executing = count.getInt(1);
                }
            }
        }
        // While one query runs, any other call on the same connection is refused.
        assertEquals("Cannot execute query while another query is not finished",
                assertThrows(SqlConnectionException.class, () -> connection.update(row(1, "a"))).getMessage());
        connection.cancelAllQueries();
        // The running call ends with SqlQueryCancelledException, which the future wraps in
        // ExecutionException.
        assertInstanceOf(SqlQueryCancelledException.class, assertThrows(ExecutionException.class, running::get).getCause());
        assertTrue(connection.isCancelled());
        // The cancelled state persists: later calls and the earlier row set keep failing.
        assertThrows(SqlQueryCancelledException.class, () -> connection.update(row(1, "a")));
        assertThrows(SqlQueryCancelledException.class, open::next);
    }
}
