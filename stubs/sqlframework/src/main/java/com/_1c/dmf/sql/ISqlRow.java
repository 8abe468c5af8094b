// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

import com.e1c.annotations.Nullable;

import java.math.BigDecimal;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Typed values of one row, by column name or by 1-based column index; SQL NULL reads as null.
 */
public interface ISqlRow {

    @Nullable
    Boolean getBoolean(SqlIdentifier column);

    @Nullable
    BigDecimal getBigDecimal(SqlIdentifier column);

    @Nullable
    byte[] getBytes(SqlIdentifier column);

    @Nullable
    LocalDate getLocalDate(SqlIdentifier column);

    @Nullable
    LocalTime getLocalTime(SqlIdentifier column);

    @Nullable
    LocalDateTime getLocalDateTime(SqlIdentifier column);

    @Nullable
    Instant getInstant(SqlIdentifier column);

    @Nullable
    Integer getInteger(SqlIdentifier column);

    @Nullable
    Long getLong(SqlIdentifier column);

    @Nullable
    Short getShort(SqlIdentifier column);

    @Nullable
    Double getDouble(SqlIdentifier column);

    @Nullable
    Float getFloat(SqlIdentifier column);

    @Nullable
    String getString(SqlIdentifier column);

    @Nullable
    <T> T getObject(SqlIdentifier column, Class<T> clazz);

    @Nullable
    Boolean getBoolean(int columnIndex);

    @Nullable
    BigDecimal getBigDecimal(int columnIndex);

    @Nullable
    byte[] getBytes(int columnIndex);

    @Nullable
    LocalDate getLocalDate(int columnIndex);

    @Nullable
    LocalTime getLocalTime(int columnIndex);

    @Nullable
    LocalDateTime getLocalDateTime(int columnIndex);

    @Nullable
    Instant getInstant(int columnIndex);

    @Nullable
    Integer getInteger(int columnIndex);

    @Nullable
    Long getLong(int columnIndex);

    @Nullable
    Short getShort(int columnIndex);

    @Nullable
    Double getDouble(int columnIndex);

    @Nullable
    Float getFloat(int columnIndex);

    @Nullable
    String getString(int columnIndex);

    @Nullable
    <T> T getObject(int columnIndex, Class<T> clazz);
}
