package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.sql.TableSource;

/**
 * Evaluator of table source
 *
 * @param <T> type of table source for which this evaluator was created
 */
public interface ITableSourceEvaluator<T extends TableSource> extends IEvaluator<T> {

    /**
     * Transform table source to text query
     *
     * @param sqlObject  table source to evaluate
     * @param evaluateCtx evaluation context
     * @return evaluated text query representation of table source
     */
    String evaluateSql(T sqlObject, ISqlEvaluationContext evaluateCtx);

}
