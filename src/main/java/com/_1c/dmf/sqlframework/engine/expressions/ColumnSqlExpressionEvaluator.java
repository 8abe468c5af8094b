/*
 * Renders a column reference as its evaluated name, prefixed with the SQL alias of its table
 * source when one is set.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.ColumnSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class ColumnSqlExpressionEvaluator implements ISqlExpressionEvaluator<ColumnSqlExpression> {
    @Override
    public Class<ColumnSqlExpression> evaluableType() {
        return ColumnSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(ColumnSqlExpression expression, ISqlEvaluationContext context) {
        String name = context.evaluate(expression.getName());
        // With no table source alias the bare name is used; otherwise the context maps the alias,
        // so a source mapped to "t1" and the name "id" give "t1.id".
        return EvaluatedSqlExpression.evaluateTo(
                expression.getTableSourceAlias() == null ? name : context.getSqlAlias(expression.getTableSourceAlias()) + "." + name);
    }
}
