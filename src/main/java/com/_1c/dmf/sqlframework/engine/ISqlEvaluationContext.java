package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com.e1c.annotations.Nullable;

import java.util.List;

/**
 * Evaluators call back into this context to render nested identifiers, expressions, operators,
 * table sources and types. Each instance is built by ISqlEvaluationContextFactory with one query's
 * parameters. One operator may expand into several statements, each without a delimiter.
 * getSqlAlias may return null, so callers must handle an unaliased object. A null getDbmsVersion
 * means the SQL is valid for every DBMS version.
 */
public interface ISqlEvaluationContext {

    /**
     * Evaluate sqlIdentifier
     */
    String evaluate(SqlIdentifier sqlIdentifier);

    /**
     * Evaluate sqlExpression
     */
    EvaluatedSqlExpression evaluate(SqlExpression sqlExpression);

    /**
     * Evaluate sqlOperator
     */
    List<String> evaluate(SqlOperator sqlOperator);

    /**
     * Evaluate tableSource
     */
    String evaluate(TableSource tableSource);

    /**
     * Get value for sql-function parameter
     *
     * @param name the name of the parameter
     * @return the value
     */
    ConstantSqlExpression getParamValue(SqlIdentifier name);

    /**
     * Substitute sql object by its alias for current source query.
     *
     * @param object the object to substitute
     * @return the alias or null if object is not aliased or not allowed to refer by alias
     */
    String getSqlAlias(SqlIdentifier object);

    /**
     * Set an alias for the object to reference in the source query. The aliased object may not be defined in current query
     * (example is table-result).
     *
     * @param baseObject field to apply alias to
     * @param alias      alias
     */
    void setSqlAlias(SqlIdentifier baseObject, String alias);

    /**
     * Evaluate type definition
     *
     * @param sqlType the type to evaluate
     * @return the evaluated type
     */
    String evaluateTypeDefinition(SqlType sqlType);

    /**
     * Evaluate sql constant literal (a value inline in the sql statement)
     *
     * @param value   the value to be evaluated
     * @param sqlType the type of the expression
     * @return the sql literal for the value of given type
     */
    String evaluateConstantLiteral(@Nullable Object value, SqlType sqlType);

    /**
     * Get text representation for null literal (literal that represents null constant)
     *
     * @return null literal
     */
    String getNullLiteral();

    /**
     * Get the DBMS version which the sql has been evaluated for.
     *
     * @return the DBMS version or null if sql works for all the version of DBMS
     */
    @Nullable
    IDbmsVersion getDbmsVersion();


}
