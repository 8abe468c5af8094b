/*
 * Tests the evaluation context produced by SqlEvaluationContextFactory: how an evaluator is chosen
 * for each node, what happens when none matches, and what each context holds on its own.
 * Evaluators are looked up by the exact class of the node, and a factory refuses two evaluators
 * for one class. Each context keeps its parameters, the table-source aliases it hands out and the
 * DBMS version from its supplier; types and literals come from the example TYPES set.
 */
package com._1c.dmf.sqlframework.engine;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static example.H2Example.DECIMAL;
import static example.H2Example.IDENTIFIERS;
import static example.H2Example.INTEGER;
import static example.H2Example.TABLE_SOURCES;
import static example.H2Example.TYPES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.dmf.common.evaluation.Evaluable;
import com._1c.dmf.common.evaluation.UnsupportedEvaluableException;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sqlframework.IDatabaseIntrospection.UnknownSqlType;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.engine.expressions.BinaryOperatorSqlEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.ConstantSqlExpressionEvaluator;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SqlEvaluationContextTest {

    /**
     * A binary expression class that the test factory renders with "+".
     */
    static class Plus extends BinarySqlOperatorExpression {
        Plus(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    /**
     * A subclass of Plus, used to show that an evaluator registered for Plus does not cover its
     * subclasses.
     */
    static final class PlusOfAnotherKind extends Plus {
        PlusOfAnotherKind(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    private static final SqlIdentifier P = SqlIdentifier.name("p");
    private static final SqlIdentifier T = SqlIdentifier.name("t");
    private static final SqlIdentifier U = SqlIdentifier.name("u");
    private static final ConstantSqlExpression ONE = constant(INTEGER, 1);
    /**
     * Only these two evaluators are registered, so every other expression class is unsupported in
     * this test.
     */
    private static final ImmutableSet<ISqlExpressionEvaluator<?>> EXPRESSIONS =
            ImmutableSet.of(new BinaryOperatorSqlEvaluator<>(Plus.class, "+"),
                    new ConstantSqlExpressionEvaluator());

    private final IDbmsVersion version = new IDbmsVersion() {
    };
    private final SqlEvaluationContextFactory factory = factory(EXPRESSIONS);
    /**
     * A context with one parameter, P = 1, and a supplier returning the version above.
     */
    private final ISqlEvaluationContext context = factory.create(ImmutableMap.of(P, ONE), () -> version);

    private static SqlEvaluationContextFactory factory(ImmutableSet<ISqlExpressionEvaluator<?>> expressions) {
        // No operator evaluators are given, so every SqlOperator is unsupported here.
        return new SqlEvaluationContextFactory(IDENTIFIERS, TYPES, expressions, ImmutableSet.of(), TABLE_SOURCES) {
        };
    }

    /**
     * Checks the message format and that the exception keeps the very node that had no evaluator.
     */
    private static void unsupported(Evaluable node, Executable evaluation) {
        UnsupportedEvaluableException e = assertThrows(UnsupportedEvaluableException.class, evaluation);
        assertEquals("Evaluator for " + node + " not found", e.getMessage());
        assertSame(node, e.getEvaluable());
    }

    @Test
    void evaluatorsAreFoundByExactClass() {
        // The evaluator joins the SQL of both operands around "+", and each INTEGER constant
        // renders as CAST(1 AS INT).
        assertEquals("CAST(1 AS INT) + CAST(1 AS INT)", context.evaluate(new Plus(ONE, ONE)).getSql());
        Plus other = new PlusOfAnotherKind(ONE, ONE);
        unsupported(other, () -> context.evaluate(other));
        // A second evaluator for the same class is rejected when the factory is constructed, not
        // at lookup time.
        assertThrows(IllegalArgumentException.class, () -> factory(ImmutableSet.<ISqlExpressionEvaluator<?>>builder()
                .addAll(EXPRESSIONS).add(new BinaryOperatorSqlEvaluator<>(Plus.class, "PLUS")).build()));
    }

    @Test
    void everyKindOfNodeWithoutEvaluatorIsUnsupported() {
        SqlOperator operator = new SqlOperator() {
        };
        TableSource tableSource = new TableSource() {
        };
        UnknownSqlType type = UnknownSqlType.unknownSqlType();
        SqlExpression raw = SqlExpressions.rawSql("1");
        // Raw SQL has no evaluator in this set, so even it is unsupported.
        unsupported(raw, () -> context.evaluate(raw));
        unsupported(operator, () -> context.evaluate(operator));
        unsupported(tableSource, () -> context.evaluate(tableSource));
        // The unknown type has no type definition or literal form; both report the type itself as
        // the unsupported node.
        unsupported(type, () -> context.evaluateTypeDefinition(type));
        unsupported(type, () -> context.evaluateConstantLiteral(1, type));
    }

    @Test
    void parametersAreTakenWhenTheContextIsCreated() {
        // A mutable copy, so the test can change the map after the context is created.
        Map<SqlIdentifier, ConstantSqlExpression> params = new HashMap<>(ImmutableMap.of(P, ONE));
        ISqlEvaluationContext created = factory.create(params, null);
        // Added after creation, so the context must not see it.
        params.put(T, ONE);
        assertSame(ONE, created.getParamValue(P));
        // The message quotes the parameter name.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> created.getParamValue(T));
        assertEquals("Parameter with name \"t\" not found in evaluation context", e.getMessage());
    }

    @Test
    void aliasesAreGeneratedOrSetOncePerContext() {
        // Generated aliases are numbered from 1 per context in the order first requested, and a
        // repeated request returns the same alias.
        assertEquals("__alias1", context.getSqlAlias(T));
        assertEquals("__alias2", context.getSqlAlias(U));
        assertEquals("__alias1", context.getSqlAlias(T));
        // A new context restarts numbering at __alias1, whatever source asks first.
        assertEquals("__alias1", factory.create(ImmutableMap.of(), null).getSqlAlias(U));
        // Once an alias was generated for T, it can no longer be set explicitly.
        assertThrows(IllegalArgumentException.class, () -> context.setSqlAlias(T, "t1"));
        ISqlEvaluationContext explicit = factory.create(ImmutableMap.of(), null);
        explicit.setSqlAlias(T, "t1");
        assertEquals("t1", explicit.getSqlAlias(T));
        // An explicit alias can be set only once per source.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> explicit.setSqlAlias(T, "t2"));
        assertEquals("Alias for table source t is already set", e.getMessage());
    }

    @Test
    void typesLiteralsAndVersionComeFromTheCaller() {
        assertEquals("NUMERIC(10,2)", context.evaluateTypeDefinition(DECIMAL));
        // A literal is wrapped in a CAST to the type's definition, here NUMERIC(10,2).
        assertEquals("CAST(1.5 AS NUMERIC(10,2))", context.evaluateConstantLiteral(new BigDecimal("1.5"), DECIMAL));
        assertEquals("NULL", context.getNullLiteral());
        assertSame(version, context.getDbmsVersion());
        // A null version supplier gives a null version.
        assertNull(factory.create(ImmutableMap.of(), null).getDbmsVersion());
    }
}
