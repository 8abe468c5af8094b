/*
 * Wraps the JDBC result set of one SQL query run on an ISqlStatement and hands out typed column
 * values. The query runs in the constructor, so there is no separate execute step. Callers then
 * loop on next() and read columns either by index or by SqlIdentifier; an identifier is resolved
 * to an index once and cached. Values pass through the IResultSetDataReader before they are
 * returned, and JDBC errors are rethrown as framework exceptions, mostly carrying the SQL text.
 * detachRow copies chosen columns of the current row into a DetachedSqlRow, and close() releases
 * the result set and then the statement.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.IDetachedSqlRow;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sqlframework.SqlConnectionException;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com._1c.dmf.sqlframework.SqlQueryCancelledException;
import com.e1c.annotations.Nullable;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Row set.
 */
public class SqlRowSet implements ISqlRowSet {

    private static final Logger LOGGER = LoggerFactory.getLogger(SqlRowSet.class);

    /**
     * Converts values read from the result set before the getters return them.
     */
    private final IResultSetDataReader resultSetDataReader;
    /**
     * Turns a SqlIdentifier into the column label passed to ResultSet.findColumn; it is consulted
     * only on a cache miss in evaluate.
     */
    private final ISqlIdentifierEvaluator identifierEvaluator;
    private final ISqlExceptionProcessor exceptionProcessor;
    /**
     * Cache from identifier to 1-based JDBC column index, filled lazily by evaluate and kept for
     * the row set's life, since column positions do not change between rows.
     */
    private final Map<SqlIdentifier, Integer> evaluatedColumns;
    /**
     * The statement is closed after the result set in close(), and also when the query fails in
     * the constructor.
     */
    private final ISqlStatement statement;

    protected final ResultSet resultSet;
    protected final String sql;

    /**
     * Constructor.
     *
     * @param resultSetDataReader resultSetDataReader
     * @param identifierEvaluator to evaluate SQL identifiers
     * @param statement SQL statement
     * @param exceptionProcessor SQL exception processor
     * @param sql SQL query
     */
    public SqlRowSet(IResultSetDataReader resultSetDataReader, ISqlIdentifierEvaluator identifierEvaluator,
                        ISqlStatement statement, ISqlExceptionProcessor exceptionProcessor, String sql) {
        Preconditions.checkNotNull(resultSetDataReader, "resultSetDataReader must not be null");
        Preconditions.checkNotNull(identifierEvaluator, "identifierEvaluator must not be null");
        Preconditions.checkNotNull(statement, "statement must not be null");
        Preconditions.checkNotNull(exceptionProcessor, "exceptionProcessor must not be null");
        // The SQL text is required because it is both executed and attached to the execution
        // errors raised later.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sql), "sql must not be null or empty");
        this.resultSetDataReader = resultSetDataReader;
        this.identifierEvaluator = identifierEvaluator;
        this.statement = statement;
        this.exceptionProcessor = exceptionProcessor;
        this.evaluatedColumns = Maps.newHashMap();
        this.sql = sql;
        try {
            // Running the query here means a constructed object already holds its result set, and
            // a failure leaves no half-built object behind.
            resultSet = statement.executeQuery(sql);
        } catch (Exception e) {
            // On failure the statement is closed so it does not stay open with no owner; a close
            // failure is logged and attached as suppressed, and the original query error is
            // rethrown.
            try {
                statement.close();
            } catch (Exception e1) {
                e.addSuppressed(e1);
                LOGGER.error(IMessagesList.Messages.statement_closing_error(), e1);
            }

            throw e;
        }
    }

    @Override
    public boolean next() {
        try {
            // Cancellation is checked before each advance, so a cancelled statement stops
            // iteration at the next call even if rows remain.
            if (statement.isCancelled()) {
                throw new SqlQueryCancelledException(null, Collections.singletonList(sql));
            }
            return resultSet.next();
        } catch (SQLException e) {
            // The processor may map a driver error to a more specific exception; when it returns
            // null, a generic next-row error with the SQL text is thrown instead.
            SqlExecutionException processed = exceptionProcessor.processSqlException(e, Collections.singletonList(sql));
            if (processed != null) {
                throw processed;
            }
            throw new SqlExecutionException(IMessagesList.Messages.get_next_row_error(), e, sql);
        }
    }

    /**
     * Copies the listed columns of the current row, in list order, into a DetachedSqlRow built
     * from plain values. The name map is built before any value is read, so a repeated column name
     * makes ImmutableMap fail before anything is fetched.
     */
    public IDetachedSqlRow detachRow(List<ColumnToDetach> columnsToDetach) {
        return new DetachedSqlRow(
                getColumnsMap(columnsToDetach),
                getRowData(columnsToDetach),
                sql
        );
    }

    @Override
    public void close() {
        // The result set is closed before its statement; if that fails, the statement is still
        // closed, its own failure is added as suppressed, and the result-set exception is thrown.
        try {
            resultSet.close();
        } catch (SQLException e) {
            SqlConnectionException exception = new SqlConnectionException(IMessagesList.Messages
                    .result_set_closing_error(), e);
            try {
                statement.close();
            } catch (Exception e1) {
                exception.addSuppressed(e1);
                LOGGER.error(IMessagesList.Messages.statement_closing_error(), e1);
            }

            throw exception;
        }
        // Reached only when the result set closed cleanly; an error from the statement here
        // propagates unchanged.
        statement.close();
    }

    /**
     * Reports the JDBC result set state only; the statement's state is not checked.
     */
    public boolean isClosed() {
        try {
            return resultSet.isClosed();
        } catch (SQLException e) {
            throw new SqlConnectionException(IMessagesList.Messages.result_set_status_error(), e);
        }
    }

    /**
     * Each identifier overload resolves the column through the cached evaluate lookup and
     * delegates to the index overload of the same type, so both paths share conversion and error
     * handling.
     */
    public Boolean getBoolean(SqlIdentifier column) {
        return getBoolean(evaluate(column));
    }

    public BigDecimal getBigDecimal(SqlIdentifier column) {
        return getBigDecimal(evaluate(column));
    }

    public byte[] getBytes(SqlIdentifier column) {
        return getBytes(evaluate(column));
    }

    public LocalDate getLocalDate(SqlIdentifier column) {
        return getLocalDate(evaluate(column));
    }

    public LocalTime getLocalTime(SqlIdentifier column) {
        return getLocalTime(evaluate(column));
    }

    public LocalDateTime getLocalDateTime(SqlIdentifier column) {
        return getLocalDateTime(evaluate(column));
    }

    public Instant getInstant(SqlIdentifier column) {
        return getInstant(evaluate(column));
    }

    public Integer getInteger(SqlIdentifier column) {
        return getInteger(evaluate(column));
    }

    public Long getLong(SqlIdentifier column) {
        return getLong(evaluate(column));
    }

    public Short getShort(SqlIdentifier column) {
        return getShort(evaluate(column));
    }

    public Double getDouble(SqlIdentifier column) {
        return getDouble(evaluate(column));
    }

    public Float getFloat(SqlIdentifier column) {
        return getFloat(evaluate(column));
    }

    public String getString(SqlIdentifier column) {
        return getString(evaluate(column));
    }

    public <T> T getObject(SqlIdentifier column, Class<T> clazz) {
        return getObject(evaluate(column), clazz);
    }

    /**
     * JDBC returns false for SQL NULL here, so wasNull must be checked right after the read and
     * before the reader sees the value; a NULL column yields null rather than Boolean.FALSE.
     */
    public Boolean getBoolean(int columnIndex) {
        try {
            boolean result = resultSet.getBoolean(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getBoolean(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    /**
     * Object-typed JDBC getters already return null for SQL NULL, so the value goes to the reader
     * without a wasNull check, and the reader decides what null becomes.
     */
    public BigDecimal getBigDecimal(int columnIndex) {
        try {
            return resultSetDataReader.getBigDecimal(resultSet.getBigDecimal(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public byte[] getBytes(int columnIndex) {
        try {
            return resultSetDataReader.getBytes(resultSet.getBytes(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public LocalDate getLocalDate(int columnIndex) {
        try {
            return resultSetDataReader.getLocalDate(resultSet.getDate(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public LocalTime getLocalTime(int columnIndex) {
        try {
            return resultSetDataReader.getLocalTime(resultSet.getTime(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    /**
     * Reads the same timestamp as getInstant; only the reader decides whether it becomes a local
     * date-time or an instant.
     */
    public LocalDateTime getLocalDateTime(int columnIndex) {
        try {
            return resultSetDataReader.getLocalDateTime(resultSet.getTimestamp(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    @Nullable
    public Instant getInstant(int columnIndex) {
        try {
            return resultSetDataReader.getInstant(resultSet.getTimestamp(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    /**
     * Same wasNull pattern as getBoolean: for a NULL column getInt gives 0 with wasNull true, so
     * null is returned, while a stored 0 gives wasNull false and 0 goes to the reader.
     */
    public Integer getInteger(int columnIndex) {
        try {
            int result = resultSet.getInt(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getInteger(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public Long getLong(int columnIndex) {
        try {
            long result = resultSet.getLong(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getLong(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public Short getShort(int columnIndex) {
        try {
            short result = resultSet.getShort(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getShort(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    @Nullable
    public Double getDouble(int columnIndex) {
        try {
            double result = resultSet.getDouble(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getDouble(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    @Nullable
    public Float getFloat(int columnIndex) {
        try {
            float result = resultSet.getFloat(columnIndex);
            if (resultSet.wasNull()) {
                return null;
            }
            return resultSetDataReader.getFloat(result);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    public String getString(int columnIndex) {
        try {
            return resultSetDataReader.getString(resultSet.getString(columnIndex));
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    /**
     * Maps each name to its 0-based position in the list, e.g. [ID, NAME] gives ID to 0 and NAME
     * to 1, matching the array slots getRowData fills.
     */
    private ImmutableMap<SqlIdentifier, Integer> getColumnsMap(List<ColumnToDetach> columnsToDetach) {
        ImmutableMap.Builder<SqlIdentifier, Integer> columnsMapBuilder = ImmutableMap.builder();
        int i = 0;
        for (ColumnToDetach column : columnsToDetach) {
            columnsMapBuilder.put(column.getName(), i);
            ++i;
        }
        return columnsMapBuilder.build();
    }

    /**
     * Values are fetched by name through getObject, so each column's class must be one getObject
     * supports, or the whole detach fails with an unsupported-class error.
     */
    private Object[] getRowData(List<ColumnToDetach> columnsToDetach) {
        Object[] rowData = new Object[columnsToDetach.size()];
        for (int i = 0; i < rowData.length; ++i) {
            ColumnToDetach columnToDetach = columnsToDetach.get(i);
            rowData[i] = getObject(columnToDetach.getName(), columnToDetach.getClazz());
        }
        return rowData;
    }

    /**
     * Dispatches on the value classes of the typed getters, compared with equals. A primitive
     * class such as int.class, or any other class, falls to the error branch.
     */
    @Nullable
    public <T> T getObject(int columnIndex, Class<T> clazz) {
        Object obj;
        if (clazz.equals(Boolean.class)) {
            obj = getBoolean(columnIndex);
        } else if (clazz.equals(BigDecimal.class)) {
            obj = getBigDecimal(columnIndex);
        } else if (clazz.equals(byte[].class)) {
            obj = getBytes(columnIndex);
        } else if (clazz.equals(LocalDate.class)) {
            obj = getLocalDate(columnIndex);
        } else if (clazz.equals(LocalTime.class)) {
            obj = getLocalTime(columnIndex);
        } else if (clazz.equals(LocalDateTime.class)) {
            obj = getLocalDateTime(columnIndex);
        } else if (clazz.equals(Instant.class)) {
            obj = getInstant(columnIndex);
        } else if (clazz.equals(Integer.class)) {
            obj = getInteger(columnIndex);
        } else if (clazz.equals(Long.class)) {
            obj = getLong(columnIndex);
        } else if (clazz.equals(Short.class)) {
            obj = getShort(columnIndex);
        } else if (clazz.equals(Double.class)) {
            obj = getDouble(columnIndex);
        } else if (clazz.equals(Float.class)) {
            obj = getFloat(columnIndex);
        } else if (clazz.equals(String.class)) {
            obj = getString(columnIndex);
        } else {
            throw new SqlExecutionException(IMessagesList.Messages.value_class_is_not_supported(clazz,
                    getColumnName(columnIndex)),
                    sql);
        }

        // Class.cast accepts null, so a SQL NULL comes back as null; for supported classes obj
        // already has the requested type.
        return clazz.cast(obj);
    }

    /**
     * Returns the java.sql.Types code the driver reports for the column; it is open to subclasses,
     * which also see resultSet and sql.
     */
    protected int getColumnType(int columnIndex) {
        try {
            return resultSet.getMetaData().getColumnType(columnIndex);
        } catch (SQLException e) {
            throw new SqlExecutionException(IMessagesList.Messages.get_column_value_error(getColumnName(columnIndex)),
                    e,
                    sql);
        }
    }

    /**
     * The first lookup of an identifier evaluates it to a label and asks findColumn for the index,
     * and later lookups hit the cache. A failed lookup is not cached, so it is retried and fails
     * again on every call.
     */
    private Integer evaluate(SqlIdentifier column) {
        Integer result;
        if ((result = evaluatedColumns.get(column)) == null) {
            try {
                result = resultSet.findColumn(identifierEvaluator.evaluate(column));
            } catch (SQLException e) {
                throw new SqlExecutionException(IMessagesList.Messages.column_not_found(column));
            }
            evaluatedColumns.put(column, result);
        }

        return result;
    }

    /**
     * Used only to build error messages; if metadata cannot be read, the index itself, e.g. "3",
     * becomes the name, so reporting one error never raises another.
     */
    private SqlIdentifier getColumnName(int columnIndex) {
        try {
            return SqlIdentifier.name(resultSet.getMetaData().getColumnName(columnIndex));
        } catch (SQLException e) {
            return SqlIdentifier.name(Integer.toString(columnIndex));
        }
    }
}
