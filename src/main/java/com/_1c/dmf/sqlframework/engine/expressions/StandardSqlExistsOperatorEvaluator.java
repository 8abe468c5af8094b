/*
 * Renders an EXISTS test by evaluating its subquery through the context and wrapping the SQL in
 * "EXISTS (...)".
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.ExistSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.collect.Iterables;

public class StandardSqlExistsOperatorEvaluator implements ISqlExpressionEvaluator<ExistSqlExpression> {
    @Override
    public Class<ExistSqlExpression> evaluableType() {
        return ExistSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(ExistSqlExpression expression, ISqlEvaluationContext context) {
        // Iterables.getOnlyElement throws if the subquery evaluates to zero statements or to more
        // than one. Exactly one SQL string must come back.
        String subQuery = Iterables.getOnlyElement(context.evaluate(expression.getSubQuery()));
        return EvaluatedSqlExpression.evaluateTo("EXISTS (" + subQuery + ")");
    }
}
