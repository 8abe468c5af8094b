/*
 * Emits raw SQL text exactly as stored in the expression, with no evaluation of its parts.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.RawSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public final class RawSqlExpressionEvaluator implements ISqlExpressionEvaluator<RawSqlExpression> {
	@Override
	public Class<RawSqlExpression> evaluableType() {
		return RawSqlExpression.class;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(RawSqlExpression expression, ISqlEvaluationContext context) {
		// The result comes from evaluateTo, not evaluateToBracketsNeeded, so enclosing operators
		// do not bracket raw text.
		return EvaluatedSqlExpression.evaluateTo(expression.getRawSql());
	}
}
