package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sqlframework.SqlExecutionException;
import com.e1c.annotations.Nullable;

import java.sql.SQLException;
import java.util.List;

/**
 * Sometimes, native SQL exception encompasses some semantics exception that may be catched in upper level.
 * For example, it may deal with uniqueness integrity constraints of the table or tablespace.
 * <br/>
 * {@link ISqlExceptionProcessor} is utility that attempts to find such a semantics in JDBC {@link SQLException}
 * and throw it as more business-oriented exception.
 */
public interface ISqlExceptionProcessor {

    /**
     * Attempts to find such a semantics in JDBC {@link SQLException} and throw it as more business-oriented exception.
     * If nothing is found returns {@code null}
     *
     * @param sqlException the native DB exception to process
     * @param sql          the SQL that caused exception {@code sqlException}
     * @return newly found {@link SqlExecutionException} or {@code null} if nothing was found
     */
    @Nullable
    SqlExecutionException processSqlException(SQLException sqlException, List<String> sql);
}
