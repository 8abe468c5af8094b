/*
 * Renders a subquery used as an expression by evaluating it through the context and wrapping its
 * single SQL string in parentheses; the result is built with evaluateTo.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.SubQuerySqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.collect.Iterables;

public class SubQuerySqlExpressionEvaluator implements ISqlExpressionEvaluator<SubQuerySqlExpression> {

    @Override
    public Class<SubQuerySqlExpression> evaluableType() {
        return SubQuerySqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(SubQuerySqlExpression expression, ISqlEvaluationContext context) {
        // getOnlyElement fails unless the subquery evaluation yields exactly one string.
        return EvaluatedSqlExpression.evaluateTo(
            "(" + Iterables.getOnlyElement(context.evaluate(expression.getSubQuery())) + ")");
    }
}
