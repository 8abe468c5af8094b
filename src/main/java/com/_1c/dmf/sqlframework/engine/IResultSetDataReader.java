package com._1c.dmf.sqlframework.engine;

import com.e1c.annotations.Nullable;

import java.math.BigDecimal;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Convertor from JDBC result set objects to typed values
 */
public interface IResultSetDataReader {

    /**
     * Get {@link Boolean} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Boolean} from
     * @return {@link Boolean} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Boolean getBoolean(@Nullable Object o);

    /**
     * Get {@link BigDecimal} object that is represented by {@link Object}
     *
     * @param o the object to get {@link BigDecimal} from
     * @return {@link BigDecimal} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    BigDecimal getBigDecimal(@Nullable Object o);

    /**
     * Get array of byte content (blob) that is represented by {@link Object}
     *
     * @param o the object to get bytes from
     * @return array of bytes or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    byte[] getBytes(@Nullable Object o);

    /**
     * Get {@link LocalDate} object that is represented by {@link Object}
     *
     * @param o the object to get {@link LocalDate} from
     * @return {@link LocalDate} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    LocalDate getLocalDate(@Nullable Object o);

    /**
     * Get {@link LocalTime} object that is represented by {@link Object}
     *
     * @param o the object to get {@link LocalTime} from
     * @return {@link LocalTime} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    LocalTime getLocalTime(@Nullable Object o);

    /**
     * Get {@link LocalDateTime} object that is represented by {@link Object}
     *
     * @param o the object to get {@link LocalDateTime} from
     * @return {@link LocalDateTime} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    LocalDateTime getLocalDateTime(@Nullable Object o);

    /**
     * Get {@link Instant} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Instant} from
     * @return {@link Instant} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Instant getInstant(@Nullable Object o);

    /**
     * Get {@link Integer} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Integer} from
     * @return {@link Integer} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Integer getInteger(@Nullable Object o);

    /**
     * Get {@link Long} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Long} from
     * @return {@link Long} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Long getLong(@Nullable Object o);

    /**
     * Get {@link Short} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Short} from
     * @return {@link Short} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Short getShort(@Nullable Object o);

    /**
     * Get {@link Double} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Double} from
     * @return {@link Double} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Double getDouble(@Nullable Object o);

    /**
     * Get {@link Float} object that is represented by {@link Object}
     *
     * @param o the object to get {@link Float} from
     * @return {@link Float} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    Float getFloat(@Nullable Object o);

    /**
     * Get {@link String} object that is represented by {@link Object}
     *
     * @param o the object to get {@link String} from
     * @return {@link String} or {@code null} if {@code o} is {@code null}
     */
    @Nullable
    String getString(@Nullable Object o);
}
