// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.common.evaluation;

/**
 * No evaluator is known for a node.
 */
public class UnsupportedEvaluableException extends EvaluationException {
    private static final long serialVersionUID = 1L;

    private final transient Evaluable evaluable;

    public UnsupportedEvaluableException(String message, Evaluable evaluable) {
        super(message);
        this.evaluable = evaluable;
    }

    public Evaluable getEvaluable() {
        return evaluable;
    }
}
