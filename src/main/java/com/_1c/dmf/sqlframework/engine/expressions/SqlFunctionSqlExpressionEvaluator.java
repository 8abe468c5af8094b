package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.SqlFunctionSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Renders a generic function expression whose name and argument expressions are both carried by
 * the expression itself. The output is "NAME(a, b)".
 */
public class SqlFunctionSqlExpressionEvaluator implements ISqlExpressionEvaluator<SqlFunctionSqlExpression> {
    @Override
    public Class<SqlFunctionSqlExpression> evaluableType() {
        return SqlFunctionSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(SqlFunctionSqlExpression expression, ISqlEvaluationContext context) {
        // The arguments are evaluated in list order and joined without brackets. An empty argument
        // list still yields "NAME()", because joining always adds the prefix and suffix.
        return EvaluatedSqlExpression.evaluateTo(StreamSupport.stream(expression.getArguments())
                .map(context::evaluate)
                .map(EvaluatedSqlExpression::getSql)
                .collect(Collectors.joining(", ", expression.getFunctionName() + "(", ")")));
    }
}
