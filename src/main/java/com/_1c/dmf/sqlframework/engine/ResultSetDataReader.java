/*
 * Converts raw JDBC column values, already fetched as Objects, into the typed values the reader
 * interface returns, and passes null through unchanged for every type. Numeric, boolean and byte
 * values are plain casts, while dates and times go through the threetenbp conversion helpers. The
 * only shared state is a midnight offset computed once when the class loads.
 */
package com._1c.dmf.sqlframework.engine;

import com.e1c.annotations.Nullable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Чтение данных из результирующего набора записей.
 */
public class ResultSetDataReader implements IResultSetDataReader
{
    /**
     * Epoch millis carried by a java.sql.Time for midnight as built by toSqlTime. getLocalTime
     * subtracts it, so a Time built the same way for 00:00:01.500 yields 1500 ms, which times
     * 1000000 gives 1500000000 nanos of day.
     */
    private static final long BEGIN_OF_DAY_MILLIS =
            DateTimeUtils.toSqlTime(LocalTime.MIDNIGHT)
                    .getTime();

    @Override
    @Nullable
    public Boolean getBoolean(@Nullable Object value)
    {
        // A plain cast: the value must already be a Boolean, otherwise ClassCastException is
        // thrown; the same holds for every other cast-only getter here.
        return (Boolean)value;
    }

    @Override
    @Nullable
    public BigDecimal getBigDecimal(@Nullable Object value)
    {
        return (BigDecimal)value;
    }

    @Override
    @Nullable
    public byte[] getBytes(@Nullable Object value)
    {
        return (byte[])value;
    }

    @Override
    @Nullable
    public LocalDate getLocalDate(@Nullable Object value)
    {
        return value == null ? null : DateTimeUtils.toLocalDate((Date)value);
    }

    @Override
    @Nullable
    public LocalTime getLocalTime(@Nullable Object value)
    {
        // A Time whose offset from midnight is negative, or a full day or more, makes ofNanoOfDay
        // throw DateTimeException.
        return value == null
                ? null
                : LocalTime.ofNanoOfDay((((Time)value).getTime() - BEGIN_OF_DAY_MILLIS) * 1000000L);
    }

    @Override
    @Nullable
    public LocalDateTime getLocalDateTime(@Nullable Object value)
    {
        return value == null ? null : DateTimeUtils.toLocalDateTime((Timestamp)value);
    }

    @Override
    @Nullable
    public Instant getInstant(@Nullable Object value)
    {
        // The timestamp's own instant, nanoseconds included, so 1500 ms stays 1.5 s and -1500 ms
        // stays -1.5 s: the seconds are floored, as getNanos counts forward from them.
        return value == null
                ? null
                : Instant.ofEpochSecond(Math.floorDiv(((Timestamp)value).getTime(), 1000L),
                        ((Timestamp)value).getNanos());
    }

    @Override
    @Nullable
    public Integer getInteger(@Nullable Object value)
    {
        return (Integer)value;
    }

    @Override
    @Nullable
    public Long getLong(@Nullable Object value)
    {
        return (Long)value;
    }

    @Override
    @Nullable
    public Short getShort(@Nullable Object value)
    {
        return (Short)value;
    }

    @Override
    @Nullable
    public Double getDouble(@Nullable Object value)
    {
        return (Double)value;
    }

    @Override
    @Nullable
    public Float getFloat(@Nullable Object value)
    {
        return (Float)value;
    }

    @Override
    @Nullable
    public String getString(@Nullable Object value)
    {
        // Any non-null value is accepted here and converted through its own toString.
        return value == null ? null : value.toString();
    }
}
