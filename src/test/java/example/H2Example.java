/*
 * Wires an SQL dialect for an in-memory H2 database into the engine and, in main, runs inserts,
 * queries, row detaching, transactions and a default-value read once against a table of items. The
 * public sets of identifier, type, expression, operator and table source evaluators make up the
 * context factory CONTEXTS. connectionFactory hands CONTEXTS to each SqlConnection it builds,
 * together with the shared row set factory ROW_SETS, and the tests reuse the same sets. Operator
 * and table source evaluators are built from plain functions by the operator and tableSource
 * helpers. main has to create the items table through bare JDBC first, because the operator
 * evaluators here only write SELECT, SELECT ... WHERE and INSERT.
 */
package example;

import static com._1c.dmf.sql.expressions.SqlExpressions.constant;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.columns;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.insert;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com.google.common.collect.Iterables.getOnlyElement;

import com._1c.dmf.sql.DmlOperator;
import com._1c.dmf.sql.IDetachedSqlRow;
import com._1c.dmf.sql.ISqlRow;
import com._1c.dmf.sql.ISqlRowSet;
import com._1c.dmf.sql.ISqlRowSet.ColumnToDetach;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlOperator;
import com._1c.dmf.sql.SqlType;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.BinarySqlOperatorExpression;
import com._1c.dmf.sql.expressions.ColumnSqlExpression;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.expressions.CountSqlExpression;
import com._1c.dmf.sql.expressions.ParamSqlExpression;
import com._1c.dmf.sql.operators.DualTableSource;
import com._1c.dmf.sql.operators.InsertSqlOperator;
import com._1c.dmf.sql.operators.SelectSqlOperator;
import com._1c.dmf.sql.operators.TableDescription;
import com._1c.dmf.sqlframework.BulkColumnDescription;
import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.SqlExecutionException;
import com._1c.dmf.sqlframework.engine.EvaluatedSqlExpression;
import com._1c.dmf.sqlframework.engine.ISqlConnectionEvicter;
import com._1c.dmf.sqlframework.engine.ISqlConnectionFactory;
import com._1c.dmf.sqlframework.engine.ISqlEvaluationContext;
import com._1c.dmf.sqlframework.engine.ISqlExceptionProcessor;
import com._1c.dmf.sqlframework.engine.ISqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.ISqlIdentifierEvaluator;
import com._1c.dmf.sqlframework.engine.ISqlOperatorEvaluator;
import com._1c.dmf.sqlframework.engine.ISqlTypeEvaluator;
import com._1c.dmf.sqlframework.engine.ITableSourceEvaluator;
import com._1c.dmf.sqlframework.engine.IntrospectionUtils;
import com._1c.dmf.sqlframework.engine.ResultSetDataReader;
import com._1c.dmf.sqlframework.engine.SqlConnection;
import com._1c.dmf.sqlframework.engine.SqlDataSource;
import com._1c.dmf.sqlframework.engine.SqlEvaluationContextFactory;
import com._1c.dmf.sqlframework.engine.SqlRowSetFactory;
import com._1c.dmf.sqlframework.engine.expressions.BinaryOperatorSqlEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.ColumnSqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.ConstantSqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.ParamSqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.RawSqlExpressionEvaluator;
import com._1c.dmf.sqlframework.engine.expressions.StandardSqlCountFunctionEvaluator;
import com.e1c.annotations.Nullable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import java8.util.function.BiFunction;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.h2.jdbcx.JdbcDataSource;
import org.threeten.bp.LocalDate;

/**
 * The engine's caller, a dialect for H2 in memory, with each use of the library run once through it.
 * The tests join the engine through the same wiring.
 */
public final class H2Example {

    /**
     * A type by its H2 definition.
     */
    public static final class Type implements SqlType {
        /**
         * The H2 type text, used both as the type definition and as the target of each constant's
         * CAST.
         */
        private final String definition;

        public Type(String definition) {
            this.definition = definition;
        }
    }

    /**
     * A table by name.
     */
    public static final class Table implements TableSource {
        /**
         * Written through the context's identifier evaluator, so the table appears by its bare
         * name in FROM.
         */
        private final SqlIdentifier name;

        public Table(SqlIdentifier name) {
            this.name = name;
        }
    }

    /**
     * left &gt;= right.
     */
    public static final class AtLeast extends BinarySqlOperatorExpression {
        /**
         * Evaluated by the BinaryOperatorSqlEvaluator registered for it in EXPRESSIONS with the
         * text >=.
         */
        public AtLeast(SqlExpression left, SqlExpression right) {
            super(left, right);
        }
    }

    /**
     * A select whose rows meet a condition.
     */
    public static final class Where implements SqlOperator {
        /**
         * The select is evaluated to exactly one statement and the condition's SQL is appended
         * after WHERE.
         */
        private final SelectSqlOperator select;
        private final SqlExpression condition;

        public Where(SelectSqlOperator select, SqlExpression condition) {
            this.select = select;
            this.condition = condition;
        }
    }

    /**
     * These definitions match the column types of the CREATE TABLE in main, so each CAST in an
     * insert targets the column's own type.
     */
    public static final Type INTEGER = new Type("INT");
    public static final Type TEXT = new Type("VARCHAR(20)");
    public static final Type DECIMAL = new Type("NUMERIC(10,2)");
    public static final Type DATE = new Type("DATE");

    /**
     * Identifiers are written by their toString with no quoting; the tests expect name "a" to come
     * out as a.
     */
    public static final ISqlIdentifierEvaluator IDENTIFIERS = SqlIdentifier::toString;

    /**
     * A constant is cast to its type; a number is written as it is, any other value as quoted text.
     */
    public static final ImmutableSet<ISqlTypeEvaluator<?>> TYPES = ImmutableSet.of(new ISqlTypeEvaluator<Type>() {
        @Override
        public Class<Type> evaluableType() {
            return Type.class;
        }

        @Override
        public String evaluateTypeDefinition(Type type, ISqlEvaluationContext context) {
            return type.definition;
        }

        @Override
        public String evaluateConstantLiteral(@Nullable Object value, Type type, ISqlEvaluationContext context) {
            // A Number keeps its own text, for example BigDecimal 1.50 gives CAST(1.50 AS
            // NUMERIC(10,2)). Other values are quoted with each ' doubled, so O'Neil becomes
            // 'O''Neil', and a LocalDate gives CAST('2024-01-02' AS DATE).
            String literal = value instanceof Number ? value.toString() : "'" + value.toString().replace("'", "''") + "'";
            return "CAST(" + literal + " AS " + type.definition + ")";
        }
    });

    /**
     * The base expression evaluators; the tests add their generic ones on top of this set.
     */
    public static final ImmutableSet<ISqlExpressionEvaluator<?>> EXPRESSIONS = ImmutableSet.of(
            new ColumnSqlExpressionEvaluator(), new ConstantSqlExpressionEvaluator(), new ParamSqlExpressionEvaluator(),
            new RawSqlExpressionEvaluator(), new StandardSqlCountFunctionEvaluator(),
            new BinaryOperatorSqlEvaluator<>(AtLeast.class, ">="));

    /**
     * SELECT writes each assignment as expression AS column, joined by commas, then FROM and the
     * table source, for example SELECT id AS id, name AS name, price AS price, born AS born FROM
     * items. Where takes the only statement of its select, which the operator helper guarantees by
     * returning one. INSERT writes INSERT INTO items (id, name, price, born) VALUES (CAST(1 AS
     * INT), ...), with the values in column order.
     */
    public static final ImmutableSet<ISqlOperatorEvaluator<?>> OPERATORS = ImmutableSet.of(
            operator(SelectSqlOperator.class, (select, context) -> StreamSupport.stream(select.getColumns().getAssignments())
                    .map(column -> context.evaluate(column.getExpression()).getSql() + " AS " + context.evaluate(column.getColumn()))
                    .collect(Collectors.joining(", ", "SELECT ", " FROM " + context.evaluate(select.getFrom().getTableSource())))),
            operator(Where.class, (where, context) ->
                    getOnlyElement(context.evaluate(where.select)) + " WHERE " + context.evaluate(where.condition).getSql()),
            operator(InsertSqlOperator.class, (insert, context) -> "INSERT INTO " + context.evaluate(insert.getTable().getName())
                    + StreamSupport.stream(insert.getColumns()).map(context::evaluate).collect(Collectors.joining(", ", " (", ")"))
                    + StreamSupport.stream(insert.getValues()).map(context::evaluate).map(EvaluatedSqlExpression::getSql)
                            .collect(Collectors.joining(", ", " VALUES (", ")"))));

    /**
     * DUAL is written literally; a Table is written as its evaluated name.
     */
    public static final ImmutableSet<ITableSourceEvaluator<?>> TABLE_SOURCES = ImmutableSet.of(
            tableSource(DualTableSource.class, (dual, context) -> "DUAL"),
            tableSource(Table.class, (table, context) -> context.evaluate(table.name)));

    /**
     * Built from the base sets only, through an empty anonymous subclass; main hands it to
     * connectionFactory.
     */
    public static final SqlEvaluationContextFactory CONTEXTS =
            new SqlEvaluationContextFactory(IDENTIFIERS, TYPES, EXPRESSIONS, OPERATORS, TABLE_SOURCES) {
            };

    /**
     * Shared by every connection that connectionFactory builds, with identifiers written the same
     * way as in the evaluation contexts.
     */
    public static final SqlRowSetFactory ROW_SETS = new SqlRowSetFactory(IDENTIFIERS, new ResultSetDataReader());

    private static final SqlIdentifier ITEMS = SqlIdentifier.name("items");
    private static final SqlIdentifier ID = SqlIdentifier.name("id");
    private static final SqlIdentifier NAME = SqlIdentifier.name("name");
    private static final SqlIdentifier PRICE = SqlIdentifier.name("price");
    private static final SqlIdentifier BORN = SqlIdentifier.name("born");
    private static final SqlIdentifier MIN_ID = SqlIdentifier.name("min_id");
    /**
     * The order here must match the order of the values in insertItem and of the columns in the
     * CREATE TABLE.
     */
    private static final List<SqlIdentifier> ITEM_COLUMNS = ImmutableList.of(ID, NAME, PRICE, BORN);

    private H2Example() {
    }

    /**
     * Adapts a function from node and context to SQL text into an operator evaluator whose result
     * is a list of exactly one statement.
     */
    private static <T extends SqlOperator> ISqlOperatorEvaluator<T> operator(
            Class<T> type, BiFunction<T, ISqlEvaluationContext, String> sql) {
        return new ISqlOperatorEvaluator<T>() {
            @Override
            public Class<T> evaluableType() {
                return type;
            }

            @Override
            public List<String> evaluateSql(T operator, ISqlEvaluationContext context) {
                return Collections.singletonList(sql.apply(operator, context));
            }
        };
    }

    /**
     * Adapts a function from table source and context to SQL text into a table source evaluator
     * for the given class.
     */
    private static <T extends TableSource> ITableSourceEvaluator<T> tableSource(
            Class<T> type, BiFunction<T, ISqlEvaluationContext, String> sql) {
        return new ITableSourceEvaluator<T>() {
            @Override
            public Class<T> evaluableType() {
                return type;
            }

            @Override
            public String evaluateSql(T tableSource, ISqlEvaluationContext context) {
                return sql.apply(tableSource, context);
            }
        };
    }

    /**
     * @return H2's data source of an in-memory database that lives until the JVM ends
     */
    public static JdbcDataSource h2(String database) {
        JdbcDataSource h2 = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the database open after its last connection closes; main relies
        // on this, since the table is created on a JDBC connection that closes before the data
        // source opens its own.
        h2.setURL("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
        return h2;
    }

    public static ISqlConnectionFactory connectionFactory(SqlEvaluationContextFactory contexts,
            ISqlExceptionProcessor processor, @Nullable ISqlConnectionEvicter evicter) {
        // Each call builds a SqlConnection around the given JDBC connection and version, sharing
        // the given contexts, processor and evicter with ROW_SETS.
        return (connection, version) -> new SqlConnection(connection, contexts, ROW_SETS, processor, version, evicter) {
        };
    }

    public static void main(String[] args) throws SQLException {
        JdbcDataSource h2 = h2("example");
        try (Connection jdbc = h2.getConnection(); Statement statement = jdbc.createStatement()) {
            // Created with bare JDBC because OPERATORS has no evaluator for CREATE TABLE.
            statement.execute("CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20), price NUMERIC(10,2), born DATE)");
        }
        // The exception processor answers null for each exception, and the introspection factory
        // returns an anonymous IDatabaseIntrospection that overrides nothing.
        SqlDataSource dataSource = new SqlDataSource(h2, connectionFactory(CONTEXTS, (exception, sql) -> null, null),
                (connections, rawConnections) -> new IDatabaseIntrospection() {
                }, null);
        ISqlConnection connection = dataSource.getSqlConnection();
        try {
            // update returns the number of rows the statement changed, here 1 for one inserted
            // item.
            int updated = connection.update(insertItem(1, "apple", "1.50", LocalDate.of(2024, 1, 2)));
            // Two inserts in one batch bring the table to 3 rows.
            connection.executeBatch(ImmutableList.<SqlOperator>of(insertItem(2, "pear", "0.99", LocalDate.of(2024, 1, 3)),
                    insertItem(3, "fig", "3.20", LocalDate.of(2024, 1, 4))));
            // Rows are Object arrays in the order of the column descriptions; the second row has a
            // null name, which the later query reads back as null.
            connection.bulkInsert(new TableDescription(ITEMS), ImmutableList.of(new BulkColumnDescription(ID, INTEGER),
                    new BulkColumnDescription(NAME, TEXT), new BulkColumnDescription(PRICE, DECIMAL),
                    new BulkColumnDescription(BORN, DATE)), ImmutableList.of(
                    new Object[] {4, "plum", new BigDecimal("2.25"), LocalDate.of(2024, 1, 5)},
                    new Object[] {5, null, new BigDecimal("0.10"), LocalDate.of(2024, 1, 6)}).iterator(), false);
            // After 1 + 2 + 2 inserts, count reports 5 rows.
            System.out.println("inserted: update() changed " + updated + " row; after executeBatch() and bulkInsert() "
                    + count(connection, ITEMS) + " rows");

            // The same select serves both the filtered query and the detach step.
            SelectSqlOperator items = select(columns(assign(ID, column(ID)), assign(NAME, column(NAME)),
                    assign(PRICE, column(PRICE)), assign(BORN, column(BORN))), from(new Table(ITEMS)));
            IDetachedSqlRow detached;
            // The parameter map binds min_id to constant 4, so the condition is written as id >=
            // CAST(4 AS INT) and only items 4 and 5 come back; item 5 prints its name as null.
            try (ISqlRowSet rows = connection.executeQuery(new Where(items, new AtLeast(column(ID), new ParamSqlExpression(MIN_ID))),
                    ImmutableMap.of(MIN_ID, constant(INTEGER, 4)))) {
                while (rows.next()) {
                    System.out.println("query id >= 4: " + rows.getInteger(ID) + " | " + rows.getString(NAME) + " | "
                            + rows.getBigDecimal(PRICE) + " | " + rows.getLocalDate(BORN));
                }
                try {
                    // No column is named colour, so the read fails; the catch prints the
                    // SqlExecutionException's message and main goes on.
                    rows.getString(SqlIdentifier.name("colour"));
                } catch (SqlExecutionException e) {
                    System.out.println("unknown column: " + e.getMessage());
                }
            }
            try (ISqlRowSet rows = connection.executeQuery(items)) {
                // The query has no ORDER BY, so which item is first isn't fixed; the result of
                // next is not checked.
                rows.next();
                // The detached row holds name and then price, so index 2 read after the row set
                // closes is price.
                detached = rows.detachRow(ImmutableList.of(new ColumnToDetach(NAME, String.class),
                        new ColumnToDetach(PRICE, BigDecimal.class)));
            }
            System.out.println("detached row, read after its row set closed: " + detached.getString(NAME) + " | "
                    + detached.getBigDecimal(2));

            // The insert of item 6 is rolled back, so the count stays at 5.
            connection.beginTransaction();
            connection.update(insertItem(6, "lime", "0.30", LocalDate.of(2024, 1, 7)));
            connection.rollback();
            int afterRollback = count(connection, ITEMS);
            // Item 7 is committed, so the count after it is 6.
            connection.beginTransaction();
            connection.update(insertItem(7, "kiwi", "0.40", LocalDate.of(2024, 1, 8)));
            connection.commit();
            System.out.println("transaction: " + afterRollback + " rows after rollback, " + count(connection, ITEMS)
                    + " rows after commit");

            // Turns the default text 0 of a NUMERIC(10,2) column into a constant, reading the
            // value back through getBigDecimal on this connection; the cast expects a
            // ConstantSqlExpression result.
            ConstantSqlExpression value = (ConstantSqlExpression) IntrospectionUtils.getValueFromDefinition(
                    DECIMAL, "NUMERIC(10,2)", "0", connection, ISqlRow::getBigDecimal);
            System.out.println("default '0' as NUMERIC(10,2): " + value.getValue());
        } finally {
            // Closed in finally so the connection is released even when a step throws.
            connection.close();
        }
    }

    public static ColumnSqlExpression column(SqlIdentifier name) {
        // A null table qualifier makes the column appear as its bare name, as a in the tests.
        return new ColumnSqlExpression(name, null);
    }

    /**
     * The price arrives as text so that BigDecimal keeps its scale, for example 1.50 rather than a
     * binary fraction.
     */
    private static DmlOperator insertItem(int id, String name, String price, LocalDate born) {
        return insert(new TableDescription(ITEMS), ITEM_COLUMNS, ImmutableList.of(constant(INTEGER, id),
                constant(TEXT, name), constant(DECIMAL, new BigDecimal(price)), constant(DATE, born)));
    }

    public static int count(ISqlConnection connection, SqlIdentifier table) {
        SqlIdentifier rows = SqlIdentifier.name("total");
        // COUNT with no argument counts every row and is read back through the alias total; next
        // is called once because the query returns exactly one row.
        try (ISqlRowSet count = connection.executeQuery(select(columns(assign(rows, new CountSqlExpression(false, null))),
                from(new Table(table))))) {
            count.next();
            return count.getInteger(rows);
        }
    }
}
