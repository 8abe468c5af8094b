/*
 * Tests SqlDataSource, which combines a JDBC DataSource, a connection factory, an introspection
 * factory and an optional version supplier. The introspection is built at construction time from a
 * supplier of SqlConnections, and every connection the source hands out, including the
 * introspection's, carries the supplied DBMS version. A second test checks how a data source that
 * cannot connect, and a missing connection factory, are reported.
 */
package com._1c.dmf.sqlframework.engine;

import static example.H2Example.CONTEXTS;
import static example.H2Example.connectionFactory;
import static example.H2Example.h2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.SqlConnectionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class SqlDataSourceTest {

    /**
     * No exception processor result and no evicter: errors are wrapped by the connection itself.
     */
    private final ISqlConnectionFactory connections = connectionFactory(CONTEXTS, (exception, sql) -> null, null);
    /**
     * An introspection relying on the interface's default methods, compared only by identity.
     */
    private final IDatabaseIntrospection introspection = new IDatabaseIntrospection() {
    };

    @Test
    void everyConnectionIsNewAndKnowsTheVersion() {
        IDbmsVersion version = new IDbmsVersion() {
        };
        List<ISqlConnection> openedByIntrospection = new ArrayList<>();
        // The introspection factory receives suppliers of SqlConnections and raw connections; this
        // one draws one SqlConnection and records it.
        SqlDataSource dataSource = new SqlDataSource(h2("source"), connections, (sqlConnections, rawConnections) -> {
            openedByIntrospection.add(sqlConnections.get());
            return introspection;
        }, () -> version);
        assertSame(introspection, dataSource.getIntrospection());
        assertSame(version, dataSource.getVersion());
        // The connection drawn during introspection already carries the version from the supplier.
        assertSame(version, ((SqlConnection) openedByIntrospection.get(0)).getDbmsVersion());
        ISqlConnection first = dataSource.getSqlConnection();
        ISqlConnection second = dataSource.getSqlConnection();
        // Each call opens a new connection rather than sharing one, so closing the first leaves
        // the second open.
        assertNotSame(first, second);
        first.close();
        assertFalse(second.isClosed());
        assertSame(version, ((SqlConnection) second).getDbmsVersion());
    }

    @Test
    void aDataSourceThatFailsIsReportedAsSuch() {
        JdbcDataSource failing = new JdbcDataSource();
        // A JDBC URL with an unknown subprotocol makes every connection attempt fail.
        failing.setURL("jdbc:unknown:source");
        SqlDataSource dataSource = new SqlDataSource(failing, connections, (sqlConnections, rawConnections) -> introspection, null);
        // With a null version supplier the version is null.
        assertNull(dataSource.getVersion());
        SqlConnectionException e = assertThrows(SqlConnectionException.class, dataSource::getSqlConnection);
        // The SQLException from the DataSource is wrapped with a fixed message and kept as cause.
        assertEquals("An error occurred while creating the connection", e.getMessage());
        assertInstanceOf(SQLException.class, e.getCause());
        // The connection factory is checked for null in the constructor, with the parameter name
        // in the message.
        assertEquals("sqlConnectionFactory must not be null", assertThrows(NullPointerException.class,
                () -> new SqlDataSource(failing, null, (sqlConnections, rawConnections) -> introspection, null)).getMessage());
    }
}
