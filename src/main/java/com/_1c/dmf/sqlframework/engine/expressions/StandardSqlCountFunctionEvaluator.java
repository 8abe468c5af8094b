/*
 * Renders COUNT through the DISTINCT-aware base class, and adds a special form for a count without
 * an operand.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.sql.expressions.CountSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;

public class StandardSqlCountFunctionEvaluator extends SqlFunctionWithDistinctEvaluator<CountSqlExpression> {
    private static final String COUNT_SQL_FUNCTION_NAME = "COUNT";

    public StandardSqlCountFunctionEvaluator() {
        super(CountSqlExpression.class, COUNT_SQL_FUNCTION_NAME, CountSqlExpression::isDistinct, CountSqlExpression::getOperand);
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(CountSqlExpression expression, ISqlEvaluationContext runtime) {
        // A missing operand gives "COUNT(*)" and returns before the distinct flag is read, so that
        // flag is ignored in this case.
        if (expression.getOperand() == null) {
            return EvaluatedSqlExpression.evaluateTo("COUNT(*)");
        }

        return super.evaluateSql(expression, runtime);
    }
}
