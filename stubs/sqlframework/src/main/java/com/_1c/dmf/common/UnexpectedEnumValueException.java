// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.common;

/**
 * Thrown where a switch meets an enum constant it has no case for.
 */
public class UnexpectedEnumValueException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnexpectedEnumValueException(Enum<?> value) {
        super("Unexpected value " + value + " of " + value.getDeclaringClass().getName());
    }
}
