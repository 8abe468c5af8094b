/*
 * Renders "test IN (v1, v2, ...)". The test expression is bracketed when it asks for it, while the
 * listed values are joined without brackets.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.InSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class StandardSqlInOperatorEvaluator implements ISqlExpressionEvaluator<InSqlExpression> {
    @Override
    public Class<InSqlExpression> evaluableType() {
        return InSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(InSqlExpression expression, ISqlEvaluationContext context) {
        // The whole result is marked as needing brackets. An enclosing operator therefore renders
        // it as "(x IN (1, 2)) AND y" instead of relying on precedence.
        return EvaluatedSqlExpression.evaluateToBracketsNeeded(
                new StringBuilder()
                        .append(context.evaluate(expression.getTestExpression()).getSqlWithBracketsIfNeeded())
                        .append(StreamSupport.stream(expression.getExpressions())
                                .map(context::evaluate)
                                .map(EvaluatedSqlExpression::getSql)
                                .collect(Collectors.joining(", ", " IN (", ")")))
                        .toString()
        );
    }
}
