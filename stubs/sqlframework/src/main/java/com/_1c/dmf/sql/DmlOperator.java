// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

/**
 * A statement that changes rows and reports how many.
 */
public interface DmlOperator extends SqlOperator {
}
