/*
 * Renders a constant as a SQL literal, with the formatting left entirely to the evaluation
 * context.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class ConstantSqlExpressionEvaluator implements ISqlExpressionEvaluator<ConstantSqlExpression> {
    @Override
    public Class<ConstantSqlExpression> evaluableType() {
        return ConstantSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(ConstantSqlExpression expression, ISqlEvaluationContext context) {
        // A constant without a type is treated as SQL NULL, and its value is never read; only
        // typed constants reach evaluateConstantLiteral.
        if (expression.getType() == null) {
            return EvaluatedSqlExpression.evaluateTo(context.getNullLiteral());
        }

        return EvaluatedSqlExpression.evaluateTo(context.evaluateConstantLiteral(expression.getValue(), expression.getType()));
    }
}
