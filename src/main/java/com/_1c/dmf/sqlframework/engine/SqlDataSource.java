/*
 * Adapts a javax.sql.DataSource: each call to getSqlConnection borrows a new JDBC connection and
 * wraps it through the connection factory, together with the shared version provider. The
 * introspection object is built once in the constructor and receives this object's two connection
 * getters, so it opens connections through the same path.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sqlframework.engine.IMessagesList.Messages;
import static com.google.common.base.Preconditions.checkNotNull;

import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com._1c.dmf.sqlframework.SqlConnectionException;
import com.e1c.annotations.Nullable;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Implementation of {@link ISqlDataSource} which based on {@link DataSource}.
 */
public class SqlDataSource implements ISqlDataSource {
    private final DataSource dataSource;
    private final ISqlConnectionFactory sqlConnectionFactory;
    private final IDatabaseIntrospection databaseIntrospection;
    /**
     * May be null; then getVersion returns null and connections are created with a null provider.
     */
    private final IDbmsVersionProvider versionProvider;

    public SqlDataSource(DataSource dataSource,
                         ISqlConnectionFactory sqlConnectionFactory,
                         IDatabaseIntrospectionFactory databaseIntrospectionFactory,
                         @Nullable IDbmsVersionProvider versionProvider) {
        checkNotNull(dataSource, "dataSource must not be null");
        checkNotNull(sqlConnectionFactory, "sqlConnectionFactory must not be null");
        checkNotNull(databaseIntrospectionFactory, "databaseIntrospectionFactory must not be null");

        this.dataSource = dataSource;
        this.sqlConnectionFactory = sqlConnectionFactory;
        this.versionProvider = versionProvider;
        // The introspection calls back into this data source, so it is created last.
        this.databaseIntrospection = databaseIntrospectionFactory.create(this::getSqlConnection, this::getConnection);
    }

    @Override
    public IDatabaseIntrospection getIntrospection() {
        return databaseIntrospection;
    }

    @Override
    public ISqlConnection getSqlConnection() {
        // Every call opens a separate JDBC connection and hands it to the factory; this class
        // keeps no reference to it.
        Connection connection = getConnection();
        return sqlConnectionFactory.createSqlConnection(connection, versionProvider);
    }

    @Override
    @Nullable
    public IDbmsVersion getVersion() {
        return (versionProvider == null) ? null : versionProvider.getVersion();
    }

    /**
     * Also passed to the introspection factory, so its connection failures surface as the same
     * SqlConnectionException.
     */
    private Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new SqlConnectionException(Messages.connection_creating_error(), e);
        }
    }
}
