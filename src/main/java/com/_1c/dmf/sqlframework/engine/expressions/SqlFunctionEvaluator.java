/*
 * Renders an expression as a SQL function call, "NAME(arg1, arg2, ...)". Each argument comes from
 * a getter function applied to the expression and is then evaluated through the context. The
 * static factories cover common shapes: a unary operand, a first and second argument, and the left
 * and right sides of a binary operator. The constructors accept zero to seven getters, and all of
 * them funnel into the list-based constructor.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.BinarySqlExpression;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sql.expressions.UnarySqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.collect.ImmutableList;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class SqlFunctionEvaluator<E extends SqlExpression> implements ISqlExpressionEvaluator<E> {
	private final Class<E> clazz;
	private final String functionName;
	/**
	 * Holds getter functions rather than evaluated expressions, so one evaluator instance serves
	 * every expression of its class. The list order is the order of the arguments in the SQL.
	 */
	private final ImmutableList<Function<E, SqlExpression>> arguments;
	
	/**
	 * Wraps the single operand, so a unary expression with operand "x" and the name "ABS" renders
	 * as "ABS(x)".
	 */
	public static <E extends UnarySqlExpression> SqlFunctionEvaluator<E> unaryFunctionEvaluator(Class<E> clazz, String functionName) {
		return new SqlFunctionEvaluator<>(clazz, functionName, unaryExpression -> unaryExpression.getOperand());
	}
	
	public static <E extends BinarySqlExpression> SqlFunctionEvaluator<E> binaryFunctionEvaluator(Class<E> clazz, String functionName) {
		return new SqlFunctionEvaluator<>(clazz, functionName, binaryExpression -> binaryExpression.getFirst(), binaryExpression -> binaryExpression.getSecond());
	}
	
	/**
	 * Turns an infix operator into a call, so left "a" and right "b" under the name "F" become
	 * "F(a, b)".
	 */
	public static <E extends BinarySqlOperatorExpression> SqlFunctionEvaluator<E> binaryOperatorAsFunctionEvaluator(Class<E> clazz, String functionName) {
		return new SqlFunctionEvaluator<>(clazz, functionName, binaryExpression -> binaryExpression.getLeft(), binaryExpression -> binaryExpression.getRight());
	}

	/**
	 * With no getters the stream is empty, and joining still adds the prefix and suffix, giving
	 * "NAME()".
	 */
	public SqlFunctionEvaluator(Class<E> clazz, String functionName) {
		this(clazz, functionName, ImmutableList.of());
	}
	
	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument) {
		// ImmutableList.of rejects null elements, so a null getter fails here at construction
		// instead of during evaluation.
		this(clazz, functionName, ImmutableList.of(argument));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2, Function<E, SqlExpression> argument3) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2, argument3));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2, Function<E, SqlExpression> argument3, Function<E, SqlExpression> argument4) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2, argument3, argument4));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2, Function<E, SqlExpression> argument3, Function<E, SqlExpression> argument4, Function<E, SqlExpression> argument5) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2, argument3, argument4, argument5));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2, Function<E, SqlExpression> argument3, Function<E, SqlExpression> argument4, Function<E, SqlExpression> argument5, Function<E, SqlExpression> argument6) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2, argument3, argument4, argument5, argument6));
	}

	public SqlFunctionEvaluator(Class<E> clazz, String functionName, Function<E, SqlExpression> argument1, Function<E, SqlExpression> argument2, Function<E, SqlExpression> argument3, Function<E, SqlExpression> argument4, Function<E, SqlExpression> argument5, Function<E, SqlExpression> argument6, Function<E, SqlExpression> argument7) {
		this(clazz, functionName, ImmutableList.of(argument1, argument2, argument3, argument4, argument5, argument6, argument7));
	}

	/**
	 * The list is stored as given, and the name and class are not checked for null.
	 */
	public SqlFunctionEvaluator(Class<E> clazz, String functionName, ImmutableList<Function<E, SqlExpression>> arguments) {
		this.clazz = clazz;
		this.functionName = functionName;
		this.arguments = arguments;
	}

	@Override
	public Class<E> evaluableType() {
		return clazz;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(E expression, ISqlEvaluationContext context) {
		// Arguments use plain getSql, without brackets, because the commas already separate them.
		// The call itself is returned through evaluateTo, so operators never wrap it in brackets.
		return EvaluatedSqlExpression.evaluateTo(StreamSupport.stream(arguments)
				.map(argument -> argument.apply(expression))
				.map(context::evaluate)
				.map(EvaluatedSqlExpression::getSql)
				.collect(Collectors.joining(", ", functionName + "(", ")")));
	}
}
