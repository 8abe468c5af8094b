// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.common.evaluation;

/**
 * An evaluator of one exact class of nodes.
 *
 * @param <T> the class of nodes it evaluates
 */
public interface IEvaluator<T> {

    Class<T> evaluableType();
}
