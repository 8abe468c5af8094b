package com._1c.dmf.sqlframework.engine;

import com.google.common.base.Preconditions;

/**
 * The result of evaluation of SQL expression of some dialect
 */
public class EvaluatedSqlExpression {

    private final String sql;
    /**
     * True when the text must be bracketed before embedding in a larger expression.
     */
    private final boolean mayNeedBrackets;

    /**
     * Create instance of {@link EvaluatedSqlExpression} which is guaranteed does not need brackets around in other
     * expressions - constants, etc.
     *
     * @param sql the actual SQL
     * @return instance of {@link EvaluatedSqlExpression}
     */
    public static EvaluatedSqlExpression evaluateTo(String sql) {
        return evaluateTo(sql, false);
    }

    /**
     * Create instance of {@link EvaluatedSqlExpression} which is guaranteed does not need brackets around in other
     * expressions - constants, etc.
     *
     * @param sqlFormat the actual SQL parameterized sql format
     * @param args      arguments referenced by the SQL format specifiers in the evaluated sql
     * @return instance of {@link EvaluatedSqlExpression}
     */
    public static EvaluatedSqlExpression evaluateTo(String sqlFormat, Object... args) {
        // The text passes through String.format, so a literal percent sign must be written as %%.
        // A single boolean argument resolves to evaluateTo(String, boolean) instead of this
        // overload.
        return evaluateTo(String.format(sqlFormat, args), false);
    }

    /**
     * Create instance of {@link EvaluatedSqlExpression} which may need brackets around in other expressions -
     * combinations, functions, etc
     *
     * @param sql the actual SQL
     * @return instance of {@link EvaluatedSqlExpression}
     */
    public static EvaluatedSqlExpression evaluateToBracketsNeeded(String sql) {
        return evaluateTo(sql, true);
    }

    /**
     * Create instance of {@link EvaluatedSqlExpression} which may need brackets around in other expressions -
     * combinations, functions, etc
     *
     * @param sqlFormat the actual SQL parameterized sql format
     * @param args      arguments referenced by the SQL format specifiers in the evaluated sql
     * @return instance of {@link EvaluatedSqlExpression}
     */
    public static EvaluatedSqlExpression evaluateToBracketsNeeded(String sqlFormat, Object... args) {
        return evaluateTo(String.format(sqlFormat, args), true);
    }

    /**
     * Create instance of {@link EvaluatedSqlExpression}
     *
     * @param sql              the actual SQL
     * @param mayNeedBrackets  {@code true} if sql expression may need brackets around in other expressions -
     *                         combinations, functions, etc
     * @return instance of {@link EvaluatedSqlExpression}
     */
    public static EvaluatedSqlExpression evaluateTo(String sql, boolean mayNeedBrackets) {
        return new EvaluatedSqlExpression(sql, mayNeedBrackets);
    }

    private EvaluatedSqlExpression(String sql, boolean mayNeedBrackets) {
        // Null is rejected; any other text, including empty, is accepted unchanged.
        Preconditions.checkNotNull(sql, "sql must not be null");
        this.sql = sql;
        this.mayNeedBrackets = mayNeedBrackets;
    }

    /**
     * Get evaluated SQL
     *
     * @return the actual SQL
     */
    public String getSql() {
        return sql;
    }

    /**
     * @return {@code true} if sql expression may need brackets around in other expressions - combinations, functions,
     *          etc
     */
    public boolean isMayNeedBrackets() {
        return mayNeedBrackets;
    }

    /**
     * Get SQL wrapped with brackets if it is necessary
     *
     * @return SQL with brackets if it is necessary
     */
    public String getSqlWithBracketsIfNeeded()
    {
        // For example, "a + b" with the flag set gives "(a + b)"; without it the text is returned
        // as is.
        return (mayNeedBrackets) ? "(" + sql + ")" : sql;
    }

    @Override
    public String toString() {
        // Always the bare SQL, never bracketed.
        return sql;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EvaluatedSqlExpression that = (EvaluatedSqlExpression) o;

        // The flag takes part in equality, so identical SQL with different flags is unequal.
        // hashCode mixes in the same two fields.
        if (mayNeedBrackets != that.mayNeedBrackets) return false;
        return sql.equals(that.sql);

    }

    @Override
    public int hashCode() {
        int result = sql.hashCode();
        result = 31 * result + (mayNeedBrackets ? 1 : 0);
        return result;
    }
}
