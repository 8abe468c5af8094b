/*
 * Turns a binary operator expression into "left op right" by evaluating each operand through the
 * context. The result is marked as needing brackets, so an enclosing operator wraps it. Subclasses
 * change only how an operand is appended, through appendExpression.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com.google.common.base.Preconditions;

public class BinaryOperatorSqlEvaluator<E extends BinarySqlOperatorExpression> implements ISqlExpressionEvaluator<E> {
    private final Class<E> clazz;
    private final String sqlOperator;

    public BinaryOperatorSqlEvaluator(Class<E> clazz, String sqlOperator) {
        Preconditions.checkNotNull(clazz, "clazz must not be null");
        Preconditions.checkNotNull(sqlOperator, "sqlOperator must not be null");
        this.clazz = clazz;
        // The operator is padded once here, so "+" is stored as " + " and evaluateSql glues "a"
        // and "b" into "a + b" with no further spacing logic.
        this.sqlOperator = " " + sqlOperator + " ";
    }

    @Override
    public Class<E> evaluableType() {
        return clazz;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(E expression, ISqlEvaluationContext context) {
        StringBuilder sb = new StringBuilder();
        appendExpression(sb, expression.getLeft(), context);
        sb.append(sqlOperator);
        appendExpression(sb, expression.getRight(), context);

        // Marking the result as needing brackets is what makes nested operators come out as "(a +
        // b) * c" when a parent evaluates this one.
        return EvaluatedSqlExpression.evaluateToBracketsNeeded(sb.toString());
    }

    @Override
    public String toString() {
        // For a handled class whose simple name is X, this yields "SqlEvaluatorForX".
        return "SqlEvaluatorFor" + clazz.getSimpleName();
    }

    /**
     * The default brackets every operand that asks for it, so even "(a + b) + c" keeps its
     * brackets unless a subclass overrides this.
     */
    protected void appendExpression(StringBuilder sb, SqlExpression expression, ISqlEvaluationContext context) {
        sb.append(context.evaluate(expression).getSqlWithBracketsIfNeeded());
    }
}
