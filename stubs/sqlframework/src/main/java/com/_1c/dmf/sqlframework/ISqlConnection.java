// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.operators.TableDescription;
import com.e1c.annotations.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A connection to a database that runs SQL syntax trees.
 */
public interface ISqlConnection {

    void beginTransaction();

    boolean isTransactionStarted();

    /**
     * @return the id of the open transaction, or null
     */
    @Nullable
    String getTransactionId();

    void commit();

    void rollback();

    void execute(SqlOperator sqlOperator);

    void executeBatch(List<SqlOperator> sqlOperators);

    /**
     * @return the number of rows changed
     */
    int update(DmlOperator dmlOperator);

    ISqlRowSet executeQuery(SqlOperator sqlQuery, Map<SqlIdentifier, ConstantSqlExpression> paramsMap);

    ISqlRowSet executeQuery(SqlOperator sqlQuery, Map<SqlIdentifier, ConstantSqlExpression> paramsMap,
                            CursorUsage cursorUsage);

    ISqlRowSet executeQuery(SqlOperator sqlQuery, CursorUsage cursorUsage);

    ISqlRowSet executeQuery(SqlOperator sqlQuery);

    void close();

    boolean isClosed();

    /**
     * Gives the connection up, rolling back an open transaction.
     */
    void evict();

    /**
     * Inserts rows, each an array of values in the order of the columns.
     *
     * @param unsafe may only be true outside a transaction
     */
    void bulkInsert(TableDescription tableDescription, List<BulkColumnDescription> columnDescriptions,
                    Iterator<Object[]> rowsData, boolean unsafe);

    /**
     * Cancels the running query; no query runs on this connection after it.
     */
    void cancelAllQueries();

    boolean isCancelled();
}
