// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com.e1c.annotations.Nullable;

import java.util.List;

/**
 * A query was cancelled, or was refused because its connection was cancelled.
 */
public class SqlQueryCancelledException extends SqlExecutionException {
    private static final long serialVersionUID = 1L;

    public SqlQueryCancelledException(@Nullable Throwable cause, List<String> sql) {
        super("The query was cancelled", cause, sql);
    }
}
