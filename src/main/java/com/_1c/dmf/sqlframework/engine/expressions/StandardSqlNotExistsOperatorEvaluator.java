/*
 * Renders a NOT EXISTS predicate by evaluating the subquery through the context and wrapping its
 * single SQL string in parentheses.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.NotExistSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.collect.Iterables;

public class StandardSqlNotExistsOperatorEvaluator implements ISqlExpressionEvaluator<NotExistSqlExpression> {

	@Override
	public Class<NotExistSqlExpression> evaluableType() {
		return NotExistSqlExpression.class;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(NotExistSqlExpression expression,
			ISqlEvaluationContext context) {
		// Iterables.getOnlyElement throws if the subquery evaluates to no strings or to more than
		// one, so exactly one is required; the result is built with evaluateTo, not the
		// bracket-needed variant.
		return EvaluatedSqlExpression.evaluateTo(
				"NOT EXISTS (" + Iterables.getOnlyElement(context.evaluate(expression.getSubQuery())) + ")");
	}
}
