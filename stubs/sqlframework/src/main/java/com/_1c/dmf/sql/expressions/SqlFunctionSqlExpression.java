// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A call of a function named in the node.
 */
public final class SqlFunctionSqlExpression implements SqlExpression {
    private final String functionName;
    private final ImmutableList<SqlExpression> arguments;

    public SqlFunctionSqlExpression(String functionName, List<SqlExpression> arguments) {
        this.functionName = functionName;
        this.arguments = ImmutableList.copyOf(arguments);
    }

    public String getFunctionName() {
        return functionName;
    }

    public List<SqlExpression> getArguments() {
        return arguments;
    }
}
