/*
 * Renders a LIKE predicate as SQL text: the tested expression, the LIKE keyword, then the pattern,
 * followed by an ESCAPE clause when the expression carries one. Each operand is evaluated through
 * the shared context, and the whole result is returned through evaluateToBracketsNeeded.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.LikeSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class StandardSqlLikeOperatorEvaluator implements ISqlExpressionEvaluator<LikeSqlExpression> {

	@Override
	public Class<LikeSqlExpression> evaluableType() {
		return LikeSqlExpression.class;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(LikeSqlExpression likeExpr, ISqlEvaluationContext context) {
		StringBuilder sb = new StringBuilder();
		sb.append(context.evaluate(likeExpr.getExpression()).getSqlWithBracketsIfNeeded());
		sb.append(" LIKE ");
		if (likeExpr.getEscape() != null) {
			// When an escape is present, the pattern uses plain getSql rather than the bracketed
			// form.
			sb.append(context.evaluate(likeExpr.getPattern()).getSql());
			sb.append(" ESCAPE ");
			sb.append(context.evaluate(likeExpr.getEscape()).getSqlWithBracketsIfNeeded());
		} else {
			sb.append(context.evaluate(likeExpr.getPattern()).getSqlWithBracketsIfNeeded());
		}
		return EvaluatedSqlExpression.evaluateToBracketsNeeded(sb.toString());
	}

}
