package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.SqlIdentifier;

/**
 * Evaluator of SQL identifiers.
 */
public interface ISqlIdentifierEvaluator {

    /**
     * Evaluate SQL identifier
     *
     * @param sqlIdentifier SQL identifier to evaluate
     * @return string representation of SQL identifier
     */
    String evaluate(SqlIdentifier sqlIdentifier);
}
