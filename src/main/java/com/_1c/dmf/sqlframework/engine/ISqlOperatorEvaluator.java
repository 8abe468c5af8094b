package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.sql.SqlOperator;

import java.util.List;

/**
 * Evaluator of Sql operators
 *
 * @param <T> type of SQL operator for which this evaluator was created
 */
public interface ISqlOperatorEvaluator<T extends SqlOperator> extends IEvaluator<T> {

    /**
     * Transform the operator to the list of text sqls
     *
     * @param sqlOperator the operator to be evaluated
     * @param evaluateCtx evaluation context
     * @return list of prepared sqls (each sql is without delimiter)
     */
    List<String> evaluateSql(T sqlOperator, ISqlEvaluationContext evaluateCtx);

}
