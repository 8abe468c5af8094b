package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.ISqlRowSet;

/**
 * Factory for creating {@link ISqlRowSet} for {@link ISqlStatement}
 */
public interface ISqlRowSetFactory {

    /**
     * Create {@link ISqlRowSet} for {@link ISqlStatement}
     *
     * @param sqlStatement  {@link ISqlStatement} to create {@link ISqlRowSet} for
     * @param processor  {@link ISqlExceptionProcessor} sql exception processor
     * @param sqlText              string representation of sql statement used for error logging/messaging
     * @return {@link ISqlRowSet} for {@link ISqlStatement}
     */
    ISqlRowSet createSqlRowSet(ISqlStatement sqlStatement, ISqlExceptionProcessor processor, String sqlText);

}
