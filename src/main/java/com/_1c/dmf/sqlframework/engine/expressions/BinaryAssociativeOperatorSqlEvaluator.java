/*
 * Renders a binary operator like BinaryOperatorSqlEvaluator, but leaves out brackets around an
 * operand of the same operator. For example, an AND whose left operand is itself an AND renders as
 * "a AND b AND c", while an OR operand still renders as "(a OR b) AND c".
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;

public final class BinaryAssociativeOperatorSqlEvaluator<E extends BinarySqlOperatorExpression> extends BinaryOperatorSqlEvaluator<E> {
	public BinaryAssociativeOperatorSqlEvaluator(Class<E> clazz, String sqlOperator) {
		super(clazz, sqlOperator);
	}

	@Override
	protected void appendExpression(StringBuilder sb, SqlExpression expression, ISqlEvaluationContext context) {
		EvaluatedSqlExpression evaluated = context.evaluate(expression);
		if (evaluated.isMayNeedBrackets()) {
			// The match needs the exact class, so an operand whose class is a subclass of the
			// handled type still gets brackets.
			if (evaluableType().equals(expression.getClass())) {
				sb.append(evaluated.getSql());
			} else {
				sb.append("(").append(evaluated.getSql()).append(")");
			}
		} else {
			sb.append(evaluated.getSql());
		}
	}
}
