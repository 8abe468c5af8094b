package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

import java8.util.function.Function;
import java8.util.function.Predicate;

/**
 * Renders a one-operand aggregate-style call, "NAME(operand)". It inserts "DISTINCT " after the
 * opening bracket when the predicate accepts the expression. The name, the predicate and the
 * operand getter are fixed per instance.
 */
public class SqlFunctionWithDistinctEvaluator<E extends SqlExpression> implements ISqlExpressionEvaluator<E> {
    private final Class<E> clazz;
    private final String functionName;
    private final Predicate<E> distinctPredicate;
    private final Function<E, SqlExpression> operandGetter;

    public SqlFunctionWithDistinctEvaluator(Class<E> clazz, String functionName, Predicate<E> distinctPredicate, Function<E, SqlExpression> operandGetter) {
        this.clazz = clazz;
        this.functionName = functionName;
        this.distinctPredicate = distinctPredicate;
        this.operandGetter = operandGetter;
    }

    @Override
    public Class<E> evaluableType() {
        return clazz;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(E expression, ISqlEvaluationContext runtime) {
        // With the name "COUNT" and a true predicate, an operand rendered as "x" produces
        // "COUNT(DISTINCT x)". A false predicate gives "COUNT(x)". The evaluated operand is joined
        // by string concatenation.
        return EvaluatedSqlExpression.evaluateTo(functionName + "(" +
                (distinctPredicate.test(expression) ? "DISTINCT " : "") +
                runtime.evaluate(operandGetter.apply(expression)) +
                ")");
    }
}
