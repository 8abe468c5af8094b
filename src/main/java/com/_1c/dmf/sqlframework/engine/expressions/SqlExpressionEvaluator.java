/*
 * Adapts a handled class and a function of the expression and the context into an evaluator. Each
 * call to evaluateSql simply forwards to that function.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

import java8.util.function.BiFunction;

public final class SqlExpressionEvaluator<E extends SqlExpression> implements ISqlExpressionEvaluator<E> {
	private final Class<E> clazz;
	private final BiFunction<E, ISqlEvaluationContext, EvaluatedSqlExpression> evaluateSql;
	
	public SqlExpressionEvaluator(Class<E> clazz, BiFunction<E, ISqlEvaluationContext, EvaluatedSqlExpression> evaluateSql) {
		// Neither argument is checked here, so a null function fails only when evaluateSql is
		// first called.
		this.clazz = clazz;
		this.evaluateSql = evaluateSql;
	}

	@Override
	public Class<E> evaluableType() {
		return clazz;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(E expression, ISqlEvaluationContext context) {
		// Whatever the function returns, including its bracket flag and any exception, passes
		// through unchanged.
		return evaluateSql.apply(expression, context);
	}
}
