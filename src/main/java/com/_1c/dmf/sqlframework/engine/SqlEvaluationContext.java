/*
 * Turns a SQL tree into SQL text by handing each node to an evaluator looked up by the node's
 * exact runtime class, and passes itself to that evaluator so it can recurse into child nodes
 * through the same context. Expressions, operators, table sources and types each have their own
 * class-keyed map, and a node whose class has no entry raises UnsupportedEvaluableException.
 * Alongside this, it serves named parameter values from a fixed map and the DBMS version when a
 * provider is given. It also keeps per-context table aliases, so every reference to the same table
 * source within one context gets the same alias.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com.e1c.annotations.Nullable;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Контекст вычисления SQL-дерева
 */
public class SqlEvaluationContext implements ISqlEvaluationContext {

    /**
     * Identifiers go straight to this single evaluator, with no lookup by class.
     */
    private final ISqlIdentifierEvaluator sqlIdentifierEvaluator;
    /**
     * Parameter values by name, read by getParamValue; the map is immutable, so the set of
     * parameters is fixed for the life of the context.
     */
    private final ImmutableMap<SqlIdentifier, ConstantSqlExpression> paramsMap;
    /**
     * Keyed by the runtime class of a SqlType; the same evaluator renders both type definitions
     * and constant literals of that type.
     */
    private final ImmutableMap<Class<?>, ISqlTypeEvaluator<?>> sqlTypeEvaluators;
    private final ImmutableMap<Class<?>, ISqlExpressionEvaluator<?>> expressionEvaluators;
    private final ImmutableMap<Class<?>, ISqlOperatorEvaluator<?>> operatorEvaluators;
    @SuppressWarnings("rawtypes")
    private final ImmutableMap<Class<?>, ITableSourceEvaluator<?>> tableSourceEvaluators;
    private final IDbmsVersionProvider versionProvider;
    /**
     * Счетчик для формирования SQL-алиасов таблиц
     */
    private int aliasCounter = 0;
    /**
     * Sql-алиасы по TableSource-идентификатору таблицы
     */
    private final Map<SqlIdentifier, String> sqlAliases = Maps.newHashMap();

    public SqlEvaluationContext(
            ISqlIdentifierEvaluator sqlIdentifierEvaluator,
            ImmutableMap<SqlIdentifier, ConstantSqlExpression> paramsMap,
            ImmutableMap<Class<?>, ISqlTypeEvaluator<?>> typeEvaluators,
            ImmutableMap<Class<?>, ISqlOperatorEvaluator<?>> sqlOperatorEvaluators,
            @SuppressWarnings("rawtypes") ImmutableMap<Class<?>, ITableSourceEvaluator<?>> tableSourceEvaluators,
            ImmutableMap<Class<?>, ISqlExpressionEvaluator<?>> expressionEvaluators,
            @Nullable IDbmsVersionProvider versionProvider) {
        // Every map and the identifier evaluator are required, while versionProvider may be null,
        // which getDbmsVersion handles.
        Preconditions.checkNotNull(sqlIdentifierEvaluator, "sqlIdentifierEvaluator must not be null");
        Preconditions.checkNotNull(paramsMap, "paramsMap must not be null");
        Preconditions.checkNotNull(typeEvaluators, "typeEvaluators must not be null");
        Preconditions.checkNotNull(expressionEvaluators, "expressionEvaluators must not be null");
        Preconditions.checkNotNull(sqlOperatorEvaluators, "operatorEvaluators must not be null");
        Preconditions.checkNotNull(tableSourceEvaluators, "tableSourceEvaluators must not be null");
        this.sqlIdentifierEvaluator = sqlIdentifierEvaluator;
        this.paramsMap = paramsMap;
        this.expressionEvaluators = expressionEvaluators;
        this.sqlTypeEvaluators = typeEvaluators;
        this.operatorEvaluators = sqlOperatorEvaluators;
        this.tableSourceEvaluators = tableSourceEvaluators;
        this.versionProvider = versionProvider;
    }

    @Override
    public @Nullable IDbmsVersion getDbmsVersion() {
        // A context built without a provider reports no version, so callers must handle a null
        // result.
        return (versionProvider == null) ? null : versionProvider.getVersion();
    }

    @Override
    public String evaluate(SqlIdentifier identifier) {
        Preconditions.checkNotNull(identifier, "identifier must not be null");
        return sqlIdentifierEvaluator.evaluate(identifier);
    }

    @Override
    public EvaluatedSqlExpression evaluate(SqlExpression expression) {
        Preconditions.checkNotNull(expression, "expression must not be null");
        // The lookup uses the exact class, so a subclass of a registered expression class is not
        // matched unless it has its own entry; a missing entry yields null and the helper below
        // throws.
        return evaluate(expressionEvaluators.get(expression.getClass()), expression);
    }

    @SuppressWarnings("unchecked")
    private <T extends SqlExpression> EvaluatedSqlExpression evaluate(@Nullable ISqlExpressionEvaluator<T> evaluator,
            SqlExpression expression) {
        // A null evaluator means no entry exists for the node's class.
        if (evaluator == null) {
            throw new UnsupportedEvaluableException(
                    IMessagesList.Messages.evaluator_not_found(expression), expression);
        } else {
            // The cast through evaluableType gives the evaluator its typed node. When the map is
            // keyed by evaluableType, as the factory builds it, the key and the node's class are
            // the same, so the cast succeeds. Passing this lets the evaluator evaluate child nodes
            // through the same context.
            return evaluator.evaluateSql(evaluator.evaluableType().cast(expression), this);
        }
    }

    @Override
    public List<String> evaluate(SqlOperator operator) {
        Preconditions.checkNotNull(operator, "operator must not be null");
        // Same exact-class dispatch as for expressions; operators render as a list of SQL
        // fragments rather than a single string.
        return evaluate(operatorEvaluators.get(operator.getClass()), operator);
    }

    @SuppressWarnings("unchecked")
    private <T extends SqlOperator> List<String> evaluate(@Nullable ISqlOperatorEvaluator<T> evaluator,
            SqlOperator sqlOperator) {
        if (evaluator == null) {
            throw new UnsupportedEvaluableException(
                    IMessagesList.Messages.evaluator_not_found(sqlOperator), sqlOperator);
        } else {
            return evaluator.evaluateSql(evaluator.evaluableType().cast(sqlOperator), this);
        }
    }

    @Override
    public String evaluate(TableSource tableSource) {
        Preconditions.checkNotNull(tableSource, "tableSource must not be null");
        // Same exact-class dispatch, here for table sources.
        return evaluate(tableSourceEvaluators.get(tableSource.getClass()), tableSource);
    }

    @SuppressWarnings("unchecked")
    private <T extends TableSource> String evaluate(@Nullable ITableSourceEvaluator<T> evaluator,
            TableSource tableSource) {
        if (evaluator == null) {
            throw new UnsupportedEvaluableException(
                    IMessagesList.Messages.evaluator_not_found(tableSource), tableSource);
        } else {
            return evaluator.evaluateSql(evaluator.evaluableType().cast(tableSource), this);
        }
    }

    @Override
    public ConstantSqlExpression getParamValue(SqlIdentifier paramName) {
        Preconditions.checkNotNull(paramName, "paramName must not be null");
        // An unknown name fails with IllegalArgumentException naming the parameter, instead of
        // returning null.
        Preconditions.checkArgument(paramsMap.containsKey(paramName),
                "Parameter with name \"%s\" not found in evaluation context", paramName);
        return paramsMap.get(paramName);
    }

    @Override
    public void setSqlAlias(SqlIdentifier tableSourceAlias, String alias) {
        Preconditions.checkNotNull(tableSourceAlias, "tableSource must not be null");
        Preconditions.checkNotNull(alias, "alias must not be null");
        // Each identifier can be given an alias only once. This also fails if getSqlAlias has
        // already generated an alias for the identifier, so an explicit alias must be set before
        // any get for that identifier.
        Preconditions.checkArgument(!sqlAliases.containsKey(tableSourceAlias),
                "Alias for table source %s is already set", tableSourceAlias);
        sqlAliases.put(tableSourceAlias, alias);
    }

    @Override
    public String getSqlAlias(SqlIdentifier tableSourceAlias) {
        Preconditions.checkNotNull(tableSourceAlias, "tableSource must not be null");
        String sqlAlias = sqlAliases.get(tableSourceAlias);
        // When no alias is stored, a numbered one is generated and remembered. For example, the
        // first unseen identifier gets "__alias1" and the next different one gets "__alias2";
        // asking again for the first returns "__alias1" without moving the counter. Aliases set
        // through setSqlAlias do not advance the counter.
        if (sqlAlias == null) {
            aliasCounter++;
            sqlAlias = "__alias" + aliasCounter;
            sqlAliases.put(tableSourceAlias, sqlAlias);
        }
        return sqlAlias;
    }

    @Override
    public String evaluateTypeDefinition(SqlType type) {
        Preconditions.checkNotNull(type, "type must not be null");
        // Type definitions use the same exact-class lookup in the type evaluator map.
        return evaluate(sqlTypeEvaluators.get(type.getClass()), type);
    }

    @SuppressWarnings("unchecked")
    private <T extends SqlType> String evaluate(@Nullable ISqlTypeEvaluator<T> evaluator, SqlType type) {
        if (evaluator == null) {
            throw new UnsupportedEvaluableException(IMessagesList.Messages.evaluator_not_found(type),
                    type);
        } else {
            return evaluator.evaluateTypeDefinition(evaluator.evaluableType().cast(type), this);
        }
    }

    @Override
    public String evaluateConstantLiteral(@Nullable Object value, SqlType type) {
        // The value may be null; the type evaluator decides how it is rendered as a literal.
        return evaluate(value, sqlTypeEvaluators.get(type.getClass()), type);
    }

    @SuppressWarnings("unchecked")
    private <T extends SqlType> String evaluate(@Nullable Object value, @Nullable ISqlTypeEvaluator<T> evaluator,
            SqlType type) {
        if (evaluator == null) {
            throw new UnsupportedEvaluableException(IMessagesList.Messages.evaluator_not_found(type),
                    type);
        } else {
            // Same evaluator as for type definitions, but it renders a constant value of that type
            // instead of the type itself.
            return evaluator.evaluateConstantLiteral(value, evaluator.evaluableType().cast(type), this);
        }
    }

    @Override
    public String getNullLiteral() {
        // A fixed keyword, independent of the DBMS version.
        return "NULL";
    }

}
