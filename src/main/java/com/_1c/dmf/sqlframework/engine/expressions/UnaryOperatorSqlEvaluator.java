/*
 * Evaluates any unary operator that is given as a fixed SQL keyword plus a placement. The
 * constructor binds the expression class, the keyword and whether it goes before or after the
 * operand. evaluateSql evaluates the operand through the context and joins keyword and operand
 * with one space.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.UnarySqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.base.Preconditions;

import java8.util.function.BiFunction;

public class UnaryOperatorSqlEvaluator<E extends UnarySqlExpression> implements ISqlExpressionEvaluator<E> {

	private final Class<E> clazz;
	private final String sqlOperator;
	private final UnaryOperatorType type;

	public enum UnaryOperatorType {
		/**
		 * PREFIX with operator NOT over operand x yields NOT x, while POSTFIX with IS NULL yields
		 * x IS NULL.
		 */
		PREFIX((prefix, mainPart) -> prefix + " " + mainPart),
		POSTFIX((suffix, mainPart) -> mainPart + " " + suffix);

		private final BiFunction<String, String, String> createString;

		UnaryOperatorType(BiFunction<String, String, String> createString) {
			this.createString = createString;
		}
	}

	public UnaryOperatorSqlEvaluator(Class<E> clazz, UnaryOperatorType type, final String sqlOperator) {
		// Each of the three arguments is rejected with NullPointerException when null.
		Preconditions.checkNotNull(clazz, "clazz must not be null");
		Preconditions.checkNotNull(type, "type must not be null");
		Preconditions.checkNotNull(sqlOperator, "sqlOperator must not be null");
		this.clazz = clazz;
		this.type = type;
		this.sqlOperator = sqlOperator;
	}

	@Override
	public Class<E> evaluableType() {
		return clazz;
	}

	@Override
	public EvaluatedSqlExpression evaluateSql(E unaryOp, ISqlEvaluationContext context) {
		// The first argument passed to the placement function is always the operator and the
		// second the operand's bracketed-if-needed SQL.
		return EvaluatedSqlExpression.evaluateToBracketsNeeded(type.createString.apply(sqlOperator,
				context.evaluate(unaryOp.getOperand()).getSqlWithBracketsIfNeeded()));
	}

	@Override
	public String toString() {
		// For example, an evaluator built for a class named NotSqlExpression prints as
		// SqlEvaluatorForNotSqlExpression.
		return "SqlEvaluatorFor" + clazz.getSimpleName();
	}
}
