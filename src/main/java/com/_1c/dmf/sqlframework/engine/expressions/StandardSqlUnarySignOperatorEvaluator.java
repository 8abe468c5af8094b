/*
 * Renders a unary plus or minus by placing the sign character directly before the operand's SQL,
 * taken in its bracketed-if-needed form. The combined text is returned through
 * evaluateToBracketsNeeded.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import com._1c.dmf.common.UnexpectedEnumValueException;
import com._1c.dmf.sql.expressions.UnarySignSqlExpression;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;

public class StandardSqlUnarySignOperatorEvaluator implements ISqlExpressionEvaluator<UnarySignSqlExpression> {

    @Override
    public Class<UnarySignSqlExpression> evaluableType() {
        return UnarySignSqlExpression.class;
    }

    @Override
    public EvaluatedSqlExpression evaluateSql(UnarySignSqlExpression expression, ISqlEvaluationContext context) {
        // No space separates sign and operand, so a MINUS sign over an operand rendering as x
        // yields -x.
        return EvaluatedSqlExpression.evaluateToBracketsNeeded(evaluateSign(expression.getSign())
            + context.evaluate(expression.getOperand()).getSqlWithBracketsIfNeeded());
    }

    private String evaluateSign(UnarySignSqlExpression.Sign sign) {
        switch (sign) {
            case PLUS:
                return "+";
            case MINUS:
                return "-";
            // Any sign other than PLUS or MINUS fails with UnexpectedEnumValueException instead of
            // producing SQL.
            default:
                throw new UnexpectedEnumValueException(sign);
        }
    }
}
