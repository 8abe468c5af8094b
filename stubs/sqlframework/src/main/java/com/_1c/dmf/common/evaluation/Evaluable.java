// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.common.evaluation;

/**
 * A node that an evaluator turns into text.
 */
public interface Evaluable {
}
