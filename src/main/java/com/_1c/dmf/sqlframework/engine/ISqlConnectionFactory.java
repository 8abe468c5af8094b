package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com._1c.dmf.sqlframework.ISqlConnection;
import com.e1c.annotations.Nullable;

import java.sql.Connection;

/**
 * Factory for creating {@link ISqlConnection}
 */
public interface ISqlConnectionFactory {

    /**
     * Create {@link ISqlConnection} for given producing database {@link Connection}
     *
     * @param connection the producing database connection instance
     * @param dbmsVersionProvider the provider of actual dbms version
     * @return {@link ISqlConnection} for given producing database {@link Connection}
     */
    ISqlConnection createSqlConnection(Connection connection, @Nullable IDbmsVersionProvider dbmsVersionProvider);
}
