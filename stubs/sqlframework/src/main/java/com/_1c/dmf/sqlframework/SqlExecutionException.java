// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * SQL failed in the database; it carries the SQL that was sent.
 */
public class SqlExecutionException extends SqlFrameworkException {
    private static final long serialVersionUID = 1L;

    private final ImmutableList<String> sql;

    public SqlExecutionException(String message) {
        this(message, ImmutableList.of());
    }

    public SqlExecutionException(String message, String sql) {
        this(message, ImmutableList.of(sql));
    }

    public SqlExecutionException(String message, Throwable cause, String sql) {
        this(message, cause, ImmutableList.of(sql));
    }

    public SqlExecutionException(String message, Throwable cause, List<String> sql) {
        super(message, cause);
        this.sql = ImmutableList.copyOf(sql);
    }

    private SqlExecutionException(String message, List<String> sql) {
        super(message);
        this.sql = ImmutableList.copyOf(sql);
    }

    /**
     * @return the SQL statements, empty when none is known
     */
    public List<String> getSql() {
        return sql;
    }
}
