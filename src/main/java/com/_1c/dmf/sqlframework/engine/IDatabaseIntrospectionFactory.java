package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.ISqlConnection;

import java.sql.Connection;

import java8.util.function.Supplier;

/**
 * Factory for creating {@link IDatabaseIntrospection} instances.
 */
public interface IDatabaseIntrospectionFactory {

    /**
     * Create {@link IDatabaseIntrospection} instance
     *
     * @param connectionSupplier    the supplier of the sql connection
     * @param rawConnectionSupplier the supplier of raw connection
     * @return {@link IDatabaseIntrospection} instance
     */
    IDatabaseIntrospection create(Supplier<ISqlConnection> connectionSupplier,
                                  Supplier<Connection> rawConnectionSupplier);
}
