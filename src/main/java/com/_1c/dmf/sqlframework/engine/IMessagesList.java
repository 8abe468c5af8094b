/*
 * Declares the localizable message texts this package uses for errors and log entries; each method
 * pairs a default pattern with parameters that fill its numbered placeholders in order. A single
 * instance, Messages, is built by LocalizableFactory from this interface, and callers such as
 * DetachedSqlRow and IntrospectionUtils go through it. The interface is package-private, so the
 * module descriptor opens this package to the i18n module for reflective access.
 */
package com._1c.dmf.sqlframework.engine;

import com._1c.dmf.common.evaluation.Evaluable;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {

    /**
     * Created once when the interface is initialized; interface fields are implicitly public
     * static final, so every caller shares this instance.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	/**
	 * Used by DetachedSqlRow.getObject when a column name is absent from its map.
	 */
	@DefaultString("Column \"{0}\" not found in this detached sql row set")
	String column_not_found(SqlIdentifier column);

	@DefaultString("An error occurred while trying to begin transaction")
	String begin_transaction_error();

	@DefaultString("An error occurred while trying to commit transaction {0}")
	String commit_transaction_error(String transaction);

	@DefaultString("An error occurred while trying to rollback transaction {0}")
	String rollback_transaction_error(String transaction);

	@DefaultString("Transaction is already started")
	String transaction_is_already_started();

	@DefaultString("Transaction is not started")
	String transaction_is_not_started();

	@DefaultString("An error occurred while closing statement")
	String statement_closing_error();

	@DefaultString("An error occurred during execution of the sql operator")
	String operator_execution_error();

	@DefaultString("An error occurred while adding sql into batch")
	String add_batch_error();

	@DefaultString("An error occurred during execution of the batch of operators")
	String batch_execution_error();

	@DefaultString("An error occurred during execution update")
	String update_execution_error();

	@DefaultString("An error occurred while closing connection")
	String connection_closing_error();

	@DefaultString("An error occurred while evicting connection")
	String connection_evicting_error();

	@DefaultString("An error occurred during evaluation sqlOperator")
	String sql_evaluation_error();

	/**
	 * {0} receives the count of operators produced by evaluation; the text states that it must be
	 * exactly 1.
	 */
	@DefaultString("sqlOperator was evaluated {0} sql operators (must be exactly 1)")
	String update_supports_only_single_evaluated_operators(int evaluatedSize);

	@DefaultString("An error occurred while creating the connection")
	String connection_creating_error();

	@DefaultString("Evaluator for {0} not found")
	String evaluator_not_found(Evaluable sqlExpression);

	@DefaultString("An error occurred while getting the next row")
	String get_next_row_error();

	@DefaultString("An error occurred during statement creation")
	String statement_creation_error();

	@DefaultString("An error occurred during query execution")
	String query_execution_error();

	@DefaultString("An error occurred while closing result set")
	String result_set_closing_error();

	@DefaultString("An error occurred while getting value for column \"{0}\"")
	String get_column_value_error(SqlIdentifier sqlIdentifier);

    /**
     * Placeholder order is type then definition, matching the call in
     * IntrospectionUtils.getValueFromDefinition when no reader is supplied.
     */
    @DefaultString("Introspection for SQL type \"{0}\" is not supported default value but default value is '{1}'")
    String unsupported_default_value_for_type(SqlType sqlType, String definition);

    /**
     * Here the order is reversed: the definition text fills {0} and the type fills {1}, as
     * getValueFromDefinition passes them after a failed cast query.
     */
    @DefaultString("An error occurred while getting default value '{0}' for sql type {1}")
    String get_default_value_error(String valueDef, SqlType sqlType);

    @DefaultString("SQL type \"{0}\" is not recognized.")
    String unknown_sql_type(String typeName);

    @DefaultString("An error occurred while getting transaction status")
    String transaction_status_error();

    @DefaultString("An error occurred while getting connection status")
    String connection_status_error();

    @DefaultString("An error occurred while getting ResultSet status")
    String result_set_status_error();

    /**
     * The value class fills {0} and the column name fills {1}.
     */
    @DefaultString("Value class {0} for column \"{1}\" is not supported by SqlRowSet")
    String value_class_is_not_supported(Class<?> clazz, SqlIdentifier column);

    @DefaultString("An error occurred during statement cancellation")
    String statement_cancellation_error();

    @DefaultString("Cannot execute query while another query is not finished")
    String concurrent_query_execution_error();

}
