/*
 * Replaces a parameter reference by the value the context holds under its name, and then evaluates
 * that value.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.ParamSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class ParamSqlExpressionEvaluator implements ISqlExpressionEvaluator<ParamSqlExpression> {
    @Override
    public Class<ParamSqlExpression> evaluableType() {
        return ParamSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(ParamSqlExpression expression, ISqlEvaluationContext context) {
        // The result comes straight from evaluating the looked-up value, so its bracket flag is
        // whatever that value's evaluator chose.
        return context.evaluate(context.getParamValue(expression.getParamName()));
    }
}
