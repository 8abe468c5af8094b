package com._1c.dmf.sqlframework.engine;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A utility to evict connections
 */
public interface ISqlConnectionEvicter {

    /**
     * Evict connection. Sql connection must do the rollback, if it is possible
     *
     * @param connection the connection to evict
     * @throws SQLException if some database access exception occurred
     */
    void evictConnection(Connection connection) throws SQLException;
}
