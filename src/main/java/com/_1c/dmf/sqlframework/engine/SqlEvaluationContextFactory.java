/*
 * Builds evaluation contexts from sets of evaluators. Each set is indexed once, at construction,
 * into an immutable map keyed by each evaluator's evaluableType, and every context that create
 * makes shares those maps. Each create call returns a fresh context, so alias numbering and alias
 * assignments start over per context. Parameters are copied into an immutable map for each
 * context.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.IEvaluator;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sqlframework.IDbmsVersionProvider;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

public abstract class SqlEvaluationContextFactory implements ISqlEvaluationContextFactory {

    private final ISqlIdentifierEvaluator sqlIdentifierEvaluator;
    private final ImmutableMap<Class<?>, ISqlTypeEvaluator<?>> sqlTypeEvaluators;
    private final ImmutableMap<Class<?>, ISqlExpressionEvaluator<?>> expressionEvaluators;
    private final ImmutableMap<Class<?>, ISqlOperatorEvaluator<?>> operatorEvaluators;
    @SuppressWarnings("rawtypes")
    private final ImmutableMap<Class<?>, ITableSourceEvaluator<?>> tableSourceEvaluators;

    protected SqlEvaluationContextFactory(
            ISqlIdentifierEvaluator sqlIdentifierEvaluator,
            Set<ISqlTypeEvaluator<?>> sqlTypeEvaluators,
            Set<ISqlExpressionEvaluator<?>> expressionEvaluators,
            Set<ISqlOperatorEvaluator<?>> operatorEvaluators,
            @SuppressWarnings("rawtypes") Set<ITableSourceEvaluator<?>> tableSourceEvaluators) {
        this.sqlIdentifierEvaluator = sqlIdentifierEvaluator;
        // uniqueIndex throws IllegalArgumentException if two evaluators in one set report the same
        // evaluableType, so duplicate registrations fail construction.
        this.sqlTypeEvaluators =
                Maps.<Class<?>, ISqlTypeEvaluator<?>> uniqueIndex(sqlTypeEvaluators, IEvaluator::evaluableType);
        this.expressionEvaluators =
                Maps.<Class<?>, ISqlExpressionEvaluator<?>> uniqueIndex(expressionEvaluators, IEvaluator::evaluableType);
        this.operatorEvaluators =
                Maps.<Class<?>, ISqlOperatorEvaluator<?>> uniqueIndex(operatorEvaluators, IEvaluator::evaluableType);
        this.tableSourceEvaluators =
                Maps.<Class<?>, ITableSourceEvaluator<?>> uniqueIndex(tableSourceEvaluators, IEvaluator::evaluableType);

    }

    @Override
    public ISqlEvaluationContext create(Map<SqlIdentifier, ConstantSqlExpression> paramsMap,
            IDbmsVersionProvider versionProvider) {
        // copyOf rejects null keys or values in paramsMap with NullPointerException.
        // versionProvider is passed through unchecked and may be null.
        return new SqlEvaluationContext(sqlIdentifierEvaluator, ImmutableMap.copyOf(paramsMap), sqlTypeEvaluators,
                operatorEvaluators, tableSourceEvaluators, expressionEvaluators, versionProvider);
    }

}
