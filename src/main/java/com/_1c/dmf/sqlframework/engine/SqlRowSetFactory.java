/*
 * Creates one SqlRowSet per statement, sharing the same identifier evaluator and data reader
 * across all the row sets it makes.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.ISqlRowSet;

/**
 * Row set factory.
 */
public class SqlRowSetFactory implements ISqlRowSetFactory {

    private final ISqlIdentifierEvaluator sqlIdentifierEvaluator;
    private final IResultSetDataReader resultSetDataReader;

    /**
     * Constructor.
     *
     * @param sqlIdentifierEvaluator to evaluate SQL identifiers
     * @param resultSetDataReader resultSetDataReader
     */
    public SqlRowSetFactory(ISqlIdentifierEvaluator sqlIdentifierEvaluator, IResultSetDataReader resultSetDataReader) {
        this.sqlIdentifierEvaluator = sqlIdentifierEvaluator;
        this.resultSetDataReader = resultSetDataReader;
    }

    @Override
    public ISqlRowSet createSqlRowSet(ISqlStatement statement, ISqlExceptionProcessor exceptionProcessor, String sql) {
        // Building the row set runs the query at once, so query errors surface from this call with
        // the statement already closed.
        return new SqlRowSet(resultSetDataReader, sqlIdentifierEvaluator, statement, exceptionProcessor, sql);
    }
}
