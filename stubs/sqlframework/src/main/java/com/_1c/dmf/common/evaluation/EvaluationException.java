// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.common.evaluation;

/**
 * A node could not be evaluated.
 */
public class EvaluationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EvaluationException(String message) {
        super(message);
    }
}
