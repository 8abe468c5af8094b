package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.sql.SqlExpression;

/**
 * Sql Expression Evaluator
 *
 * @param <T> the type of SqlExpression this is the evaluator for
 */
public interface ISqlExpressionEvaluator<T extends SqlExpression> extends IEvaluator<T> {

    /**
     * Converts the sql expression to a text query.
     *
     * @param expression   the expression to be evaluated
     * @param evaluateCtx  evaluation context
     * @return evaluated text query
     */
    EvaluatedSqlExpression evaluateSql(T expression, ISqlEvaluationContext evaluateCtx);

}
