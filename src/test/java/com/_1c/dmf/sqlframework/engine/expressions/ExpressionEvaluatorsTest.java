/*
 * Checks the SQL text and bracket flag that the engine's expression evaluators produce, by
 * evaluating hand-built expression trees in one shared context and comparing each result with
 * evaluateTo. The context joins H2Example's identifier, type, operator and table source evaluators
 * and its base expression evaluators with generic evaluators bound to the small node classes
 * declared here. It also binds parameter p to the integer constant 7. The helpers plain and
 * bracketed differ only in the flag they expect: true for the operator forms below, false for
 * leaves, function calls, CASE, EXISTS and bare sub-queries.
 */
package com._1c.dmf.sqlframework.engine.expressions;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.expressions.SqlExpressions.nullConstant;
import static com._1c.dmf.sql.expressions.SqlExpressions.rawSql;
import static com._1c.dmf.sql.expressions.UnarySignSqlExpression.Sign.MINUS;
import static com._1c.dmf.sql.expressions.UnarySignSqlExpression.Sign.PLUS;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.dual;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression.evaluateTo;
import static example.H2Example.EXPRESSIONS;
import static example.H2Example.IDENTIFIERS;
import static example.H2Example.INTEGER;
import static example.H2Example.OPERATORS;
import static example.H2Example.TABLE_SOURCES;
import static example.H2Example.TYPES;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.expressions.BinarySqlExpression;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sql.expressions.CaseSqlExpression;
import com._1c.dmf.sql.expressions.CaseSqlExpression.When;
import com._1c.dmf.sql.expressions.ColumnSqlExpression;
import com._1c.dmf.sql.expressions.CountSqlExpression;
import com._1c.dmf.sql.expressions.ExistSqlExpression;
import com._1c.dmf.sql.expressions.InSqlExpression;
import com._1c.dmf.sql.expressions.InSubQuerySqlExpression;
import com._1c.dmf.sql.expressions.LikeSqlExpression;
import com._1c.dmf.sql.expressions.NotExistSqlExpression;
import com._1c.dmf.sql.expressions.ParamSqlExpression;
import com._1c.dmf.sql.expressions.SqlFunctionSqlExpression;
import com._1c.dmf.sql.expressions.SubQuerySqlExpression;
import com._1c.dmf.sql.expressions.UnarySignSqlExpression;
import com._1c.dmf.sql.expressions.UnarySqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.SqlEvaluationContextFactory;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import example.H2Example;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExpressionEvaluatorsTest {

    // The caller's node kinds that the engine's generic evaluators are registered for.
    static final class And extends BinarySqlOperatorExpression {
        And(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    static final class Or extends BinarySqlOperatorExpression {
        Or(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    static final class Minus extends BinarySqlOperatorExpression {
        Minus(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    static final class Not extends UnarySqlExpression {
        Not(SqlExpression operand) {
            super(operand);
        }
    }

    static final class IsNull extends UnarySqlExpression {
        IsNull(SqlExpression operand) {
            super(operand);
        }
    }

    static final class Upper extends UnarySqlExpression {
        Upper(SqlExpression operand) {
            super(operand);
        }
    }

    static final class Nvl extends BinarySqlExpression {
        Nvl(SqlExpression first, SqlExpression second) {
            super(first, second);
        }
    }

    /**
     * Holds any number of arguments instead of extending a fixed-arity base, so its
     * VarArgsSqlFunctionEvaluator is handed the lambda coalesce -> coalesce.arguments to reach
     * them; asList keeps the given order, which the COALESCE text follows.
     */
    static final class Coalesce implements SqlExpression {
        final List<SqlExpression> arguments;

        Coalesce(SqlExpression... arguments) {
            this.arguments = asList(arguments);
        }
    }

    /**
     * Bound to constant(INTEGER, 7) in the map passed to create, so a ParamSqlExpression naming p
     * evaluates to the same text as that constant.
     */
    private static final SqlIdentifier P = SqlIdentifier.name("p");
    private static final SqlExpression A = column("a");
    private static final SqlExpression B = column("b");
    private static final SqlExpression C = column("c");
    private static final SqlExpression D = column("d");
    /**
     * Rendered by H2Example's select evaluator as SELECT a AS x FROM DUAL; the sub-query tests
     * expect the containing node to wrap it in brackets.
     */
    private static final SqlOperator SUB_QUERY = select(columns(assign(SqlIdentifier.name("x"), A)), from(dual()));

    /**
     * The empty braces make an anonymous subclass of the factory, the same way H2Example builds
     * CONTEXTS. The generic evaluators are added on top of H2Example's base expression set, and
     * the parameter map given to create is what resolves p in the leaf test.
     */
    private final ISqlEvaluationContext context = new SqlEvaluationContextFactory(IDENTIFIERS, TYPES,
            ImmutableSet.<ISqlExpressionEvaluator<?>>builder().addAll(EXPRESSIONS).add(
                    new BinaryAssociativeOperatorSqlEvaluator<>(And.class, "AND"),
                    new BinaryAssociativeOperatorSqlEvaluator<>(Or.class, "OR"),
                    new BinaryOperatorSqlEvaluator<>(Minus.class, "-"),
                    new UnaryOperatorSqlEvaluator<>(Not.class, UnaryOperatorSqlEvaluator.UnaryOperatorType.PREFIX, "NOT"),
                    new UnaryOperatorSqlEvaluator<>(IsNull.class, UnaryOperatorSqlEvaluator.UnaryOperatorType.POSTFIX, "IS NULL"),
                    new StandardSqlUnarySignOperatorEvaluator(),
                    SqlFunctionEvaluator.unaryFunctionEvaluator(Upper.class, "UPPER"),
                    SqlFunctionEvaluator.binaryFunctionEvaluator(Nvl.class, "NVL"),
                    new VarArgsSqlFunctionEvaluator<>(Coalesce.class, "COALESCE", coalesce -> coalesce.arguments),
                    new SqlFunctionSqlExpressionEvaluator(),
                    new StandardSqlCaseExpressionEvaluator(),
                    new StandardSqlExistsOperatorEvaluator(),
                    new StandardSqlNotExistsOperatorEvaluator(),
                    new StandardSqlInOperatorEvaluator(),
                    new StandardSqlInSubQueryOperatorEvaluator(),
                    new SubQuerySqlExpressionEvaluator(),
                    new StandardSqlLikeOperatorEvaluator()).build(),
            OPERATORS, TABLE_SOURCES) {
    }.create(ImmutableMap.of(P, constant(INTEGER, 7)), null);

    private static SqlExpression column(String name) {
        return H2Example.column(SqlIdentifier.name(name));
    }

    /**
     * Expects the result flagged false, as for leaves and function calls.
     */
    private void plain(String sql, SqlExpression expression) {
        assertEquals(evaluateTo(sql, false), context.evaluate(expression));
    }

    /**
     * Expects the result flagged true, as for operator forms.
     */
    private void bracketed(String sql, SqlExpression expression) {
        assertEquals(evaluateTo(sql, true), context.evaluate(expression));
    }

    @Test
    void operatorsBracketOperandsThatNeedIt() {
        // AND is registered as associative, so the nested AND on the left stays unbracketed, while
        // the OR operand, a different operator, is bracketed.
        bracketed("a AND b AND (c OR d)", new And(new And(A, B), new Or(C, D)));
        // Minus is registered as a plain binary operator, so an operator operand is bracketed even
        // when it is a Minus on the left side.
        bracketed("(a - b) - c", new Minus(new Minus(A, B), C));
        // NOT puts its text before the operand and IS NULL after it, and the operator operand of
        // NOT gets brackets.
        bracketed("NOT (a IS NULL)", new Not(new IsNull(A)));
        // A sign brackets an operator operand but not a column, as +a shows; both results still
        // carry the bracket flag.
        bracketed("-(a - b)", new UnarySignSqlExpression(MINUS, new Minus(A, B)));
        bracketed("+a", new UnarySignSqlExpression(PLUS, A));
    }

    @Test
    void leavesAreColumnsConstantsParametersAndRawSql() {
        plain("a", A);
        // A column with table qualifier t is written with the alias __alias1 in place of t.
        plain("__alias1.a", new ColumnSqlExpression(SqlIdentifier.name("a"), SqlIdentifier.name("t")));
        plain("CAST(7 AS INT)", constant(INTEGER, 7));
        // A null constant comes out as bare NULL, with no CAST around it.
        plain("NULL", nullConstant());
        // Resolved through the parameter map given to create, so it yields the same text as the
        // constant above.
        plain("CAST(7 AS INT)", new ParamSqlExpression(P));
        // Raw SQL is passed through as written and flagged false, even though it holds an
        // operator.
        plain("a + 1", rawSql("a + 1"));
    }

    @Test
    void functionsTakeTheirArgumentsWithoutBrackets() {
        // Arguments sit inside the call's own parentheses, so an operator argument such as a - b
        // gets no extra brackets and the call itself is flagged false.
        plain("UPPER(a - b)", new Upper(new Minus(A, B)));
        plain("NVL(a, b)", new Nvl(A, B));
        plain("COALESCE(a, b - c, d)", new Coalesce(A, new Minus(B, C), D));
        // SqlFunctionSqlExpression carries its function name and argument list in the node itself
        // rather than being tied to a registered class; here LOWER takes two arguments.
        plain("LOWER(a, b)", new SqlFunctionSqlExpression("LOWER", asList(A, B)));
        plain("COUNT(DISTINCT a)", new CountSqlExpression(true, A));
        plain("COUNT(a - b)", new CountSqlExpression(false, new Minus(A, B)));
        // With a null argument COUNT writes *, and DISTINCT is left out even though the node sets
        // it.
        plain("COUNT(*)", new CountSqlExpression(true, null));
    }

    @Test
    void simpleAndSearchedCase() {
        // Simple CASE: operand a is written after CASE, and the ELSE branch d comes last.
        plain("CASE a WHEN b THEN c ELSE d END", new CaseSqlExpression(A, asList(new When(B, C)), D));
        // With a null operand the CASE is searched, each WHEN holds a condition, and a null ELSE
        // leaves out the ELSE branch.
        plain("CASE WHEN a IS NULL THEN b WHEN c THEN d END",
                new CaseSqlExpression(null, asList(new When(new IsNull(A), B), new When(C, D)), null));
    }

    @Test
    void subQueriesAndPredicates() {
        // EXISTS and NOT EXISTS wrap the sub-query's text in brackets, and a bare sub-query
        // expression is bracketed too, yet all three are flagged false.
        plain("EXISTS (SELECT a AS x FROM DUAL)", new ExistSqlExpression(SUB_QUERY));
        plain("NOT EXISTS (SELECT a AS x FROM DUAL)", new NotExistSqlExpression(SUB_QUERY));
        plain("(SELECT a AS x FROM DUAL)", new SubQuerySqlExpression(SUB_QUERY));
        // IN brackets an operator on its left, but list items such as c - d stay bare inside the
        // list's parentheses; the same left operand is bracketed before a sub-query.
        bracketed("(a - b) IN (c, c - d)", new InSqlExpression(new Minus(A, B), asList(C, new Minus(C, D))));
        bracketed("(a - b) IN (SELECT a AS x FROM DUAL)", new InSubQuerySqlExpression(new Minus(A, B), SUB_QUERY));
        // LIKE brackets an operator pattern; a null escape leaves out ESCAPE, and a column escape
        // is written after it without brackets.
        bracketed("a LIKE (b - c)", new LikeSqlExpression(A, new Minus(B, C), null));
        bracketed("a LIKE b ESCAPE c", new LikeSqlExpression(A, B, C));
    }
}
