/*
 * Renders a function call whose arguments come from a getter supplied at construction. Each
 * argument expression is evaluated through the context and its plain SQL taken. The pieces are
 * joined with commas inside functionName(...).
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

import java.util.List;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Evaluates function which takes variable list of arguments.
 */
public class VarArgsSqlFunctionEvaluator<E extends SqlExpression> implements ISqlExpressionEvaluator<E> {

	private final Class<E> clazz;
	private final String functionName;
	private final Function<E, List<SqlExpression>> varArgsGetter;

	/**
	 * The constructor stores its arguments without checks; the package annotation declares
	 * parameters non-null by default.
	 */
	public VarArgsSqlFunctionEvaluator(
			Class<E> clazz,
			String functionName,
			Function<E, List<SqlExpression>> varArgsGetter) {
		this.clazz = clazz;
		this.functionName = functionName;
		this.varArgsGetter = varArgsGetter;
	}

	@Override
	public Class<E> evaluableType() {
		return clazz;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(E varArgsFuncExpr, ISqlEvaluationContext context) {
		// Arguments use getSql, not the bracketed form; an empty list yields functionName() and
		// arguments a and b yield functionName(a, b).
		return EvaluatedSqlExpression.evaluateTo(
				StreamSupport.stream(varArgsGetter.apply(varArgsFuncExpr))
						.map(context::evaluate)
						.map(EvaluatedSqlExpression::getSql)
						.collect(Collectors.joining(
								", ",
								functionName + "(",
								")"))
		);
	}
}
