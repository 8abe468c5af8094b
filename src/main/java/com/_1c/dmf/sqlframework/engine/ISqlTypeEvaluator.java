package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.sql.SqlType;
import com.e1c.annotations.Nullable;

/**
 * Sql Type Evaluator
 *
 * @param <T> the type context this is the evaluator for
 */
public interface ISqlTypeEvaluator<T extends SqlType> extends IEvaluator<T> {

    /**
     * Converts abstract sql SqlType object to a dbms-specific type expression
     *
     * @param expression   the type to be evaluated
     * @param evaluateCtx  evaluation context
     * @return evaluated type expression expression of sql expression
     */
    String evaluateTypeDefinition(T expression, ISqlEvaluationContext evaluateCtx);

    /**
     * Converts abstract sql value object to the sql dialect literal text value
     *
     * @param value   the value to be evaluated
     * @param type    the type to be evaluated
     * @param evaluateCtx  evaluation context
     * @return evaluated text literal representation of value
     */
    String evaluateConstantLiteral(@Nullable Object value, T type, ISqlEvaluationContext evaluateCtx);
}
