/*
 * Wraps one JDBC Connection to run operators that are first evaluated into SQL text by a context
 * from the evaluation context factory and then executed through a StatementWrapper. Transaction
 * state is read from the connection's auto-commit flag, while a process-wide counter supplies the
 * transaction id used in log and error messages. At most one statement is registered as active at
 * a time, under the object's monitor. cancelAllQueries sets a sticky flag and cancels that
 * statement; the flag then makes later statement creation and execution errors end in
 * SqlQueryCancelledException. Subclasses can override the begin, commit, rollback, after-execute
 * and exception hooks.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.nullConstant;
import static com._1c.dmf.sql.operators.SqlOperators.insert;
import static com._1c.dmf.sqlframework.engine.IMessagesList.Messages;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.getOnlyElement;

import com._1c.chassis.gears.time.StopWatch;
import com._1c.dmf.common.evaluation.EvaluationException;
import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.TableDescription;
import com._1c.dmf.sqlframework.BulkColumnDescription;
import com._1c.dmf.sqlframework.CursorUsage;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.SqlConnectionException;
import com._1c.dmf.sqlframework.SqlEvaluationException;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com._1c.dmf.sqlframework.SqlFrameworkException;
import com._1c.dmf.sqlframework.SqlQueryCancelledException;
import com.e1c.annotations.Nullable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sql connection which based on {@link Connection}.
 */
public abstract class SqlConnection implements ISqlConnection {
    /**
     * Shared by all instances, so transaction ids are unique across connections in the process:
     * the first begun transaction gets "1", the next "2", and so on.
     */
    private static final AtomicLong TRANSACTION_ID_PROVIDER = new AtomicLong();
    private static final Logger LOGGER = LoggerFactory.getLogger("DmfConnection");

    protected final Connection connection;
    protected final ISqlEvaluationContextFactory evaluationContextFactory;
    private final ISqlRowSetFactory sqlRowSetFactory;
    private final ISqlExceptionProcessor exceptionProcessor;
    private final IDbmsVersionProvider versionProvider;
    private final ISqlConnectionEvicter evicter;
    /**
     * Only ever changed from false to true, so once cancelAllQueries has run, this connection
     * refuses every further statement.
     */
    private final AtomicBoolean isCancelled = new AtomicBoolean(false);
    /**
     * Guarded by this object's monitor. It is non-null while a statement is registered, and a
     * second registration attempt fails with a concurrent-execution error.
     */
    private StatementWrapper activeStatement;

    // Transaction
    private String transactionId = null;

    /**
     * versionProvider may be null, in which case getDbmsVersion returns null; evicter may be null,
     * in which case evict falls back to close.
     */
    public SqlConnection(Connection connection,
                         ISqlEvaluationContextFactory evaluationContextFactory,
                         ISqlRowSetFactory sqlRowSetFactory,
                         ISqlExceptionProcessor exceptionProcessor,
                         @Nullable IDbmsVersionProvider versionProvider,
                         @Nullable ISqlConnectionEvicter evicter) {
        checkNotNull(connection, "connection must not be null");
        checkNotNull(evaluationContextFactory, "evaluationContextFactory must not be null");
        checkNotNull(sqlRowSetFactory, "sqlRowSetFactory must not be null");
        checkNotNull(exceptionProcessor, "exceptionProcessor must not be null");

        this.connection = connection;
        this.evaluationContextFactory = evaluationContextFactory;
        this.sqlRowSetFactory = sqlRowSetFactory;
        this.exceptionProcessor = exceptionProcessor;
        this.versionProvider = versionProvider;
        this.evicter = evicter;
    }

    public IDbmsVersionProvider getVersionProvider() {
        return this.versionProvider;
    }

    @Override
    public void beginTransaction() {
        // The started check relies on the auto-commit flag rather than on transactionId. The id is
        // drawn only after doBeginTransaction succeeds, so a failed begin consumes no id.
        if (isTransactionStarted()) {
            throw new SqlConnectionException(Messages.transaction_is_already_started());
        }
        try {
            doBeginTransaction();
            transactionId = Long.toString(TRANSACTION_ID_PROVIDER.incrementAndGet());
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.begin_transaction_error(), e);
        }
        LOGGER.debug("Transaction {} started for connection: {}", transactionId, this);
    }

    /**
     * Overrides must leave auto-commit off, since isTransactionStarted and the commit and rollback
     * guards read that flag.
     */
    protected void doBeginTransaction() throws SQLException {
        connection.setAutoCommit(false);
    }

    @Override
    public boolean isTransactionStarted() {
        try {
            return !connection.getAutoCommit();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.transaction_status_error(), e);
        }
    }

    @Override
    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void commit() {
        if (!isTransactionStarted()) {
            throw new SqlConnectionException(Messages.transaction_is_not_started());
        }
        StopWatch stopWatch = StopWatch.newMillisInstance();
        try {
            stopWatch.start();
            doCommit();
            stopWatch.stop();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.commit_transaction_error(transactionId), e);
        } finally {
            // Checked in finally so the id is cleared only when doCommit actually restored
            // auto-commit. If the commit throws first, the flag stays off and the id remains for a
            // following rollback.
            if (!isTransactionStarted()) {
                LOGGER.debug("Transaction {} commited for connection: {}. Commited in {} millis",
                        transactionId, connection.toString(), stopWatch.getElapsed());
                transactionId = null;
            }
        }
    }

    /**
     * The commit comes before re-enabling auto-commit; the second call is what marks the
     * transaction as ended for isTransactionStarted.
     */
    protected void doCommit() throws SQLException {
        connection.commit();
        connection.setAutoCommit(true);
    }

    @Override
    public void rollback() {
        if (!isTransactionStarted()) {
            throw new SqlConnectionException(Messages.transaction_is_not_started());
        }
        try {
            doRollback();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.rollback_transaction_error(transactionId), e);
        } finally {
            if (!isTransactionStarted()) {
                LOGGER.debug("Transaction {} rolled back for connection: {}", transactionId, this);
                transactionId = null;
            }
        }
    }

    /**
     * Mirrors doCommit: roll back first, then turn auto-commit on to end the transaction.
     */
    protected void doRollback() throws SQLException {
        connection.rollback();
        connection.setAutoCommit(true);
    }

    @Override
    public void execute(SqlOperator sqlOperator) {
        checkNotNull(sqlOperator, "sqlOperator must not be null");

        // One operator may evaluate to several queries, and they all run in order on a single
        // statement. The first failure stops the loop and is thrown after try-with-resources
        // closes the statement, which also frees the active slot.
        List<String> evaluatedQueries = evaluateSql(sqlOperator);
        try (StatementWrapper statement = createActiveStatement(evaluatedQueries)) {
            for (String evaluatedQuery : evaluatedQueries) {
                StopWatch sw = StopWatch.newMillisInstance();
                sw.start();

                LOGGER.debug("Query started in connection {}. Text query: {}", connection.toString(), evaluatedQuery);
                try {
                    statement.getJdbcStatement().execute(evaluatedQuery);
                    afterExecuteNotQuery();
                } catch (SQLException e) {
                    throw createSqlExecutionExceptionToThrow(Messages.operator_execution_error(), e, evaluatedQuery);
                }

                LOGGER.debug("Query was completed in {} millis. Text query: {}", sw.stop(), evaluatedQuery);
            }
        }
    }

    @Override
    public void executeBatch(List<SqlOperator> sqlOperators) {
        checkNotNull(sqlOperators, "sqlOperators must not be null");

        // Every operator is evaluated before any statement is created, so an evaluation error
        // leaves nothing to close.
        List<String> evaluatedQueries = StreamSupport.stream(sqlOperators)
                .map(this::evaluateSql)
                .flatMap(StreamSupport::stream)
                .collect(Collectors.toList());
        // With nothing to run, no statement is created, so even a cancelled connection returns
        // silently here.
        if (evaluatedQueries.isEmpty()) {
            return;
        }

        try (StatementWrapper statement = createActiveStatement(evaluatedQueries)) {
            for (String evaluatedQuery : evaluatedQueries) {
                try {
                    statement.getJdbcStatement().addBatch(evaluatedQuery);
                } catch (SQLException e) {
                    throw createSqlExecutionExceptionToThrow(Messages.add_batch_error(), e, evaluatedQuery);
                }
            }
            StopWatch sw = StopWatch.newMillisInstance();
            sw.start();

            LOGGER.debug("Batch queries started.");
            try {
                statement.getJdbcStatement().executeBatch();
                afterExecuteNotQuery();
            } catch (SQLException e) {
                // A batch failure is reported with the full list of queries rather than a single
                // one.
                throw createSqlExecutionExceptionToThrow(Messages.batch_execution_error(), e, evaluatedQueries);
            }

            // The empty case returned earlier, so index 0 exists.
            LOGGER.debug("Batch queries were completed in {} millis. Text first query: {}", sw.stop(),
                    evaluatedQueries.get(0));
        }
    }

    @Override
    public int update(DmlOperator dmlOperator) {
        checkNotNull(dmlOperator, "sqlOperator must not be null");

        List<String> evaluatedQueries = evaluateSql(dmlOperator);
        // Exactly one query is required so that the returned count belongs to it. An operator that
        // evaluates to two queries fails here, before any statement is created.
        if (evaluatedQueries.size() != 1) {
            throw new SqlEvaluationException(
                    Messages.update_supports_only_single_evaluated_operators(evaluatedQueries.size()), dmlOperator);
        }
        final String evaluatedQuery = getOnlyElement(evaluatedQueries);

        try (StatementWrapper statement = createActiveStatement(evaluatedQueries)) {
            try {
                StopWatch sw = StopWatch.newMillisInstance();
                sw.start();

                LOGGER.debug("Query started. Text query: {}", evaluatedQuery);
                int result = statement.getJdbcStatement().executeUpdate(evaluatedQuery);
                afterExecuteNotQuery();
                LOGGER.debug("Query was completed in {} millis. Text query: {}", sw.stop(), evaluatedQuery);
                return result;
            } catch (SQLException e) {
                throw createSqlExecutionExceptionToThrow(Messages.update_execution_error(), e, evaluatedQuery);
            }
        }
    }

    @Override
    public ISqlRowSet executeQuery(SqlOperator sqlQuery, Map<SqlIdentifier, ConstantSqlExpression> paramsMap) {
        return executeQuery(sqlQuery, paramsMap, CursorUsage.AUTO);
    }

    @Override
    public ISqlRowSet executeQuery(
            SqlOperator sqlQuery,
            Map<SqlIdentifier, ConstantSqlExpression> paramsMap,
            CursorUsage cursorUsage) {
        checkNotNull(sqlQuery, "sqlQuery must not be null");
        checkNotNull(paramsMap, "paramsMap must not be null");

        final List<String> evaluatedQueries = evaluateSql(sqlQuery, paramsMap);
        // getOnlyElement throws if evaluation gives no query or more than one.
        final String sql = getOnlyElement(evaluatedQueries);

        StopWatch sw = StopWatch.newMillisInstance();
        sw.start();

        LOGGER.debug("Query started. Text query: {}", sql);
        // Unlike execute and update, this method does not close the statement; it is handed to the
        // row set factory together with the exception processor.
        ISqlRowSet result = sqlRowSetFactory.createSqlRowSet(
                createActiveStatement(evaluatedQueries), exceptionProcessor, sql);

        LOGGER.debug("Query was completed in {} millis. Text query: {}", sw.stop(), sql);
        return result;
    }

    @Override
    public ISqlRowSet executeQuery(SqlOperator sqlQuery, CursorUsage cursorUsage) {
        return executeQuery(sqlQuery, Collections.emptyMap(), cursorUsage);
    }

    @Override
    public ISqlRowSet executeQuery(SqlOperator sqlQuery) {
        return executeQuery(sqlQuery, CursorUsage.AUTO);
    }

    private SqlFrameworkException createSqlExecutionExceptionToThrow(
            String defaultMessage, SQLException errorFromStatement, String evaluatedQueryText) {
        return createSqlExecutionExceptionToThrow(defaultMessage, errorFromStatement, Collections.singletonList(evaluatedQueryText));
    }

    private SqlFrameworkException createSqlExecutionExceptionToThrow(
            String defaultMessage, SQLException errorFromStatement, List<String> evaluatedQueryText) {

        // The exception is picked in a fixed order. Cancellation wins over everything, then
        // whatever the processor maps the error to. Only if the processor returns null is the
        // generic SqlExecutionException built, with the given message and query texts.
        if (isCancelled.get()) {
            return new SqlQueryCancelledException(errorFromStatement, evaluatedQueryText);
        }

        SqlFrameworkException processedException = processSqlException(errorFromStatement, evaluatedQueryText);
        if (processedException != null) {
            return processedException;
        }

        return new SqlExecutionException(
                defaultMessage, errorFromStatement, evaluatedQueryText);
    }

    /**
     * Hook run after each successful non-query execution; an SQLException it throws is reported
     * like a failure of the query itself.
     */
    protected void afterExecuteNotQuery() throws SQLException {
    }

    /**
     * May return null, which makes the caller fall back to a generic SqlExecutionException.
     */
    protected SqlExecutionException processSqlException(SQLException sqlException, List<String> evaluatedSqlText) {
        return exceptionProcessor.processSqlException(sqlException, evaluatedSqlText);
    }

    @Override
    public void close() {
        try {
            // An open transaction is rolled back before the connection is closed.
            if (isTransactionStarted()) {
                rollback();
            }
            connection.close();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.connection_closing_error(), e);
        }
    }

    @Override
    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.connection_status_error(), e);
        }
    }

    @Override
    public void evict() {
        // Without an evicter, eviction is the same as close. With one, an open transaction is
        // still rolled back, but the connection is handed to the evicter instead of being closed.
        if (evicter == null) {
            close();
        } else {
            try {
                if (isTransactionStarted()) {
                    rollback();
                }
                evicter.evictConnection(connection);
            } catch (SQLException e) {
                throw new SqlConnectionException(Messages.connection_evicting_error(), e);
            }
        }
    }

    private List<String> evaluateSql(SqlOperator sqlOperator) {
        return evaluateSql(sqlOperator, Collections.emptyMap());
    }

    protected List<String> evaluateSql(SqlOperator sqlOperator, Map<SqlIdentifier,
                                               ConstantSqlExpression> valueMap) {
        try {
            // A new evaluation context is built per call from the parameter values and the version
            // provider. Evaluation errors become SqlEvaluationException carrying the operator.
            ISqlEvaluationContext evaluationContext = evaluationContextFactory.create(valueMap, versionProvider);
            return evaluationContext.evaluate(sqlOperator);
        } catch (EvaluationException e) {
            throw new SqlEvaluationException(Messages.sql_evaluation_error(), e, sqlOperator);
        }
    }

    @Override
    public void bulkInsert(TableDescription tableDescription,
                           List<BulkColumnDescription> columnDescriptions,
                           Iterator<Object[]> rowsData,
                           boolean unsafe) {
        checkNotNull(tableDescription, "tableDescription must not be null");
        checkNotNull(columnDescriptions, "columnDescriptions must not be null");
        checkNotNull(rowsData, "rowsData must not be null");
        // Unsafe mode is refused with IllegalArgumentException while a transaction is open.
        checkArgument(!unsafe || !isTransactionStarted());

        // Get names of fields in right order
        Builder<SqlIdentifier> fieldNamesBuilder = ImmutableList.builder();
        for (BulkColumnDescription column : columnDescriptions) {
            fieldNamesBuilder.add(column.getName());
        }
        final ImmutableList<SqlIdentifier> fieldNames = fieldNamesBuilder.build();

        // Each row becomes its own INSERT executed through update, so rows run one by one with a
        // fresh statement each, and the cancelled flag is checked before every row.
        while (rowsData.hasNext()) {
            final Object[] row = rowsData.next();
            // Get expressions of values in needed order
            final List<SqlExpression> exprs = new ArrayList<>(fieldNames.size());
            // Values are matched to columns by index: a row shorter than the column list throws
            // ArrayIndexOutOfBoundsException, and extra values are ignored. For columns (A, B) and
            // row {5, null}, this builds a typed constant 5 for A and an untyped NULL for B.
            for (int i = 0; i < fieldNames.size(); i++) {
                if (row[i] == null) {
                    exprs.add(nullConstant());
                } else {
                    exprs.add(constant(columnDescriptions.get(i).getType(), row[i]));
                }
            }
            // Insert row to table
            final DmlOperator insert = insert(tableDescription, fieldNames, exprs);
            update(insert);
        }
    }

    public IDbmsVersion getDbmsVersion() {
        return (versionProvider == null) ? null : versionProvider.getVersion();
    }

    @Override
    public void cancelAllQueries() {
        // compareAndSet lets only the first call cancel; later calls find the flag already set and
        // do nothing.
        if (isCancelled.compareAndSet(false, true)) {
            cancelActiveStatement();
        }
    }

    @Override
    public boolean isCancelled() {
        return isCancelled.get();
    }

    private synchronized StatementWrapper createActiveStatement(List<String> evaluatedQueries) {
        // The flag is checked and the statement registered under the same monitor as
        // cancelActiveStatement, which closes the gap with cancelAllQueries. Either this call sees
        // the flag and throws, or the statement is registered before the cancel runs and gets
        // cancelled.
        if (isCancelled.get()) {
            throw new SqlQueryCancelledException(null, evaluatedQueries);
        }
        if (activeStatement != null) {
            throw new SqlConnectionException(Messages.concurrent_query_execution_error());
        }
        // If creating the JDBC statement throws, activeStatement stays null, so the slot is not
        // left taken.
        activeStatement = new StatementWrapper();
        return activeStatement;
    }

    private synchronized void onStatementExecuted(StatementWrapper statement) {
        // The identity check keeps a wrapper that finishes late from clearing a newer
        // registration. Since both executeQuery and close call this, the second call is a no-op.
        if (activeStatement == statement) {
            activeStatement = null;
        }
    }

    /**
     * Synchronized with registration and release, so the statement seen here cannot be swapped or
     * cleared while cancel runs; with nothing registered, it returns quietly.
     */
    protected synchronized void cancelActiveStatement() {
        if (activeStatement == null) {
            // No active statement
            return;
        }
        try {
            activeStatement.getJdbcStatement().cancel();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.statement_cancellation_error(), e);
        }
    }

    /**
     * Each wrapper uses the enclosing connection, its cancellation flag and its exception
     * processor, and releases the connection's active slot when it finishes.
     */
    private class StatementWrapper implements ISqlStatement
    {
        private final Statement statement;

        public StatementWrapper() {
            try {
                this.statement = connection.createStatement();
            } catch (SQLException e) {
                throw new SqlConnectionException(Messages.statement_creation_error(), e);
            }
        }

        public Statement getJdbcStatement() {
            return statement;
        }

        @Override
        public ResultSet executeQuery(String evaluatedSql) {
            // The slot is freed in finally once this query returns or fails, while the statement
            // and any returned ResultSet stay open. The error mapping repeats
            // createSqlExecutionExceptionToThrow's order, with a query-specific default message.
            try {
                return statement.executeQuery(evaluatedSql);
            } catch (SQLException e) {
                if (isCancelled.get()) {
                    throw new SqlQueryCancelledException(e, Collections.singletonList(evaluatedSql));
                }
                SqlExecutionException newException =
                        exceptionProcessor.processSqlException(e, Collections.singletonList(evaluatedSql));
                if (newException != null) {
                    throw newException;
                }
                throw new SqlExecutionException(Messages.query_execution_error(), e, evaluatedSql);
            } finally {
                onStatementExecuted(this);
            }
        }

        @Override
        public boolean isCancelled() {
            return isCancelled.get();
        }

        @Override
        public void close() {
            try {
                // The slot is freed even when closing fails.
                statement.close();
            } catch (SQLException e) {
                throw new SqlConnectionException(Messages.statement_closing_error(), e);
            } finally {
                onStatementExecuted(this);
            }
        }
    }
}
