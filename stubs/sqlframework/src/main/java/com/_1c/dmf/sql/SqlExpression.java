// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

import com._1c.dmf.common.evaluation.Evaluable;

/**
 * An expression node of the SQL syntax tree.
 */
public interface SqlExpression extends Evaluable {
}
