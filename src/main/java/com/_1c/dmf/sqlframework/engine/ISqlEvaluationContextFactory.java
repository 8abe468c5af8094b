package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com.e1c.annotations.Nullable;

import java.util.Map;

/**
 * Factory for creating {@link com._1c.dmf.sqlframework.engine.ISqlEvaluationContext}
 */
public interface ISqlEvaluationContextFactory {

    /**
     * Create {@link ISqlEvaluationContext}
     *
     * @param parameters parameters of the query to be evaluated
     * @param dbmsVersionProvider the provider of the actual DBMS version
     * @return {@link ISqlEvaluationContext}
     */
    ISqlEvaluationContext create(Map<SqlIdentifier, ConstantSqlExpression> parameters,
                                 @Nullable IDbmsVersionProvider dbmsVersionProvider);

}
