package com._1c.dmf.sqlframework.engine;

import java.sql.ResultSet;

/**
 * Wrapper over {@link java.sql.Statement} used to check if the statement was cancelled.
 */
public interface ISqlStatement extends AutoCloseable {

    /**
     * Executes the select query.
     * <p>
     * Attention: The result set is provided of {@link #close()} and in case of bulk queries or for direct
     * statements the method may also optionally close the previous result set.
     * </p>
     *
     * @param sqlText the sql to execute
     * @return instance of {@link ResultSet} corresponding to the result of the query
     */
    ResultSet executeQuery(String sqlText);

    /**
     * Is statement cancelled.
     *
     * @return {@code true} if statement was cancelled by query timeout, otherwise {@code false}.
     */
    boolean isCancelled();

    /**
     * @see java.sql.Statement#close()
     */
    @Override
    void close();
}
