/*
 * Builds a standard SQL CASE expression. It emits the optional input expression, each WHEN/THEN
 * pair in order, an optional ELSE, and then END.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.CaseSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class StandardSqlCaseExpressionEvaluator implements ISqlExpressionEvaluator<CaseSqlExpression> {
    @Override
    public Class<CaseSqlExpression> evaluableType() {
        return CaseSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(CaseSqlExpression expression, ISqlEvaluationContext context) {
        StringBuilder sb = new StringBuilder("CASE");
        // A present input expression makes it a simple CASE, as in "CASE x WHEN 1 THEN 'a' END".
        // Without one, each WHEN holds a full condition.
        if (expression.getInputExpression() != null) {
            sb.append(" ").append(context.evaluate(expression.getInputExpression()));
        }
        for (CaseSqlExpression.When when : expression.getWhens()) {
            sb.append(" WHEN ").append(context.evaluate(when.getBooleanExpression())).append(" THEN ").append(context.evaluate(when.getResultExpression()));
        }
        // Leaving out ELSE when it is absent keeps SQL's own rule that unmatched rows yield NULL.
        if (expression.getElseResultExpression() != null) {
            sb.append(" ELSE ").append(context.evaluate(expression.getElseResultExpression()));
        }

        sb.append(" END");
        return EvaluatedSqlExpression.evaluateTo(sb.toString());
    }
}
