/*
 * Renders "test IN (subquery)". The test expression is evaluated first, and then the subquery is
 * evaluated to a single SQL string.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.InSubQuerySqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.collect.Iterables;

public class StandardSqlInSubQueryOperatorEvaluator implements ISqlExpressionEvaluator<InSubQuerySqlExpression> {
    @Override
    public Class<InSubQuerySqlExpression> evaluableType() {
        return InSubQuerySqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(InSubQuerySqlExpression expression, ISqlEvaluationContext context) {
        String operand = context.evaluate(expression.getTestExpression()).getSqlWithBracketsIfNeeded();
        // getOnlyElement requires the subquery to evaluate to exactly one statement, and throws
        // otherwise.
        String subQuery = Iterables.getOnlyElement(context.evaluate(expression.getSubQuery()));
        // Marked as needing brackets, so it is wrapped when it becomes an operand of another
        // operator.
        return EvaluatedSqlExpression.evaluateToBracketsNeeded(operand + " IN (" + subQuery + ")");
    }
}
