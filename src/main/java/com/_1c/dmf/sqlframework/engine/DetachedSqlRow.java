/*
 * Holds one result row in memory and serves its cells by column name or by 1-based position, with
 * no conversion: each typed getter only casts the stored object. Name lookups go through
 * columnsMap to a 0-based slot in data, and the constructor checks that every slot is covered
 * exactly once. An unknown name raises SqlExecutionException carrying the row's SQL text. A bad
 * position or a stored value of another class fails with the plain Java exception from the array
 * access or the cast.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.IDetachedSqlRow;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com.e1c.annotations.Nullable;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;

import java8.util.stream.Collectors;
import java8.util.stream.IntStreams;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Default implementation of a data table row
 */
public class DetachedSqlRow implements IDetachedSqlRow {

    /**
     * Maps each column name to its 0-based slot in data; the constructor guarantees the values are
     * exactly 0 to data.length - 1.
     */
    private final ImmutableMap<SqlIdentifier, Integer> columnsMap;
    private final Object[] data;
    /**
     * Used only as context for the exception raised on an unknown column name; it is not
     * null-checked.
     */
    private final transient String sql;

    /**
     * @param columnsMap column name to the column index
     * @param data       the actual row content
     * @param sql        SQL to report (only) in case of exceptions
     */
    public DetachedSqlRow(ImmutableMap<SqlIdentifier, Integer> columnsMap, Object[] data, String sql) {
        Preconditions.checkNotNull(columnsMap, "columnsMap must not be null");
        Preconditions.checkNotNull(data, "data must not be null");
        // Together with the next check this makes the indices a permutation: with 3 columns,
        // values {0, 1, 2} pass, while {0, 1, 3} fail because 2 is missing, so no name can point
        // outside data.
        Preconditions.checkArgument(columnsMap.size() == data.length, "columnsMap and data must have same length");
        Preconditions.checkArgument(columnsMap.values().containsAll(IntStreams.range(0, data.length).boxed()
                .collect(Collectors.toList())), "columnsMap must contains all number from 0 to data.length");
        // Both the map and the array are kept by reference, so later changes to the caller's array
        // show through this row.
        this.columnsMap = columnsMap;
        this.data = data;
        this.sql = sql;
    }

    /**
     * Named getters all delegate to getObject(SqlIdentifier) and cast; a null cell yields null,
     * and a cell of another class, such as a Long read through getInteger, throws
     * ClassCastException.
     */
    @Nullable
    @Override
    public Boolean getBoolean(SqlIdentifier column) {
        return (Boolean) getObject(column);
    }

    @Nullable
    @Override
    public BigDecimal getBigDecimal(SqlIdentifier column) {
        return (BigDecimal) getObject(column);
    }

    @Nullable
    @Override
    public byte[] getBytes(SqlIdentifier column) {
        return (byte[]) getObject(column);
    }

    @Nullable
    @Override
    public LocalDate getLocalDate(SqlIdentifier column) {
        return (LocalDate) getObject(column);
    }

    @Nullable
    @Override
    public LocalTime getLocalTime(SqlIdentifier column) {
        return (LocalTime) getObject(column);
    }

    @Nullable
    @Override
    public LocalDateTime getLocalDateTime(SqlIdentifier column) {
        return (LocalDateTime) getObject(column);
    }

    @Nullable
    @Override
    public Instant getInstant(SqlIdentifier column) {
        return (Instant) getObject(column);
    }

    @Nullable
    @Override
    public Integer getInteger(SqlIdentifier column) {
        return (Integer) getObject(column);
    }

    @Nullable
    @Override
    public Long getLong(SqlIdentifier column) {
        return (Long) getObject(column);
    }

    @Nullable
    @Override
    public Short getShort(SqlIdentifier column) {
        return (Short) getObject(column);
    }

    @Nullable
    @Override
    public Double getDouble(SqlIdentifier column) {
        return (Double) getObject(column);
    }

    @Nullable
    @Override
    public Float getFloat(SqlIdentifier column) {
        return (Float) getObject(column);
    }

    @Nullable
    @Override
    public String getString(SqlIdentifier column) {
        return (String) getObject(column);
    }

    @Nullable
    @Override
    public <T> T getObject(SqlIdentifier column, Class<T> clazz) {
        // Class.cast behaves like the fixed casts above: null passes through, and a mismatched
        // class throws ClassCastException.
        return clazz.cast(getObject(column));
    }

    /**
     * Positional getters cast the result of getObject(int), so they share its 1-based numbering
     * and also return null for a null cell.
     */
    @Override
    public Boolean getBoolean(int columnIndex) {
        return (Boolean) getObject(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) {
        return (BigDecimal) getObject(columnIndex);
    }

    @Override
    public byte[] getBytes(int columnIndex) {
        return (byte[]) getObject(columnIndex);
    }

    @Override
    public LocalDate getLocalDate(int columnIndex) {
        return (LocalDate) getObject(columnIndex);
    }

    @Override
    public LocalTime getLocalTime(int columnIndex) {
        return (LocalTime) getObject(columnIndex);
    }

    @Override
    public LocalDateTime getLocalDateTime(int columnIndex) {
        return (LocalDateTime) getObject(columnIndex);
    }

    @Override
    public Instant getInstant(int columnIndex) {
        return (Instant) getObject(columnIndex);
    }

    @Override
    public Integer getInteger(int columnIndex) {
        return (Integer) getObject(columnIndex);
    }

    @Override
    public Long getLong(int columnIndex) {
        return (Long) getObject(columnIndex);
    }

    @Override
    public Short getShort(int columnIndex) {
        return (Short) getObject(columnIndex);
    }

    @Override
    public Double getDouble(int columnIndex) {
        return (Double) getObject(columnIndex);
    }

    @Override
    public Float getFloat(int columnIndex) {
        return (Float) getObject(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return (String) getObject(columnIndex);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> clazz) {
        return clazz.cast(getObject(columnIndex));
    }

    @Nullable
    @Override
    public Object getObject(SqlIdentifier column) {
        // A missing name is the only failure reported as SqlExecutionException; a found index is
        // always within data thanks to the constructor checks.
        final Integer columnIndex = columnsMap.get(column);
        if (columnIndex == null) {
            throw new SqlExecutionException(IMessagesList.Messages.column_not_found(column), sql);
        }
        return data[columnIndex];
    }

    /**
     * Positions are 1-based, unlike the 0-based slots in columnsMap: index 1 reads data[0], and
     * index 0 or anything above data.length throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getObject(int index) {
        //Column numbers start with 1
        return data[index - 1];
    }
}
