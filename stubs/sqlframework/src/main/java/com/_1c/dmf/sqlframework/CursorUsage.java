// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

/**
 * Whether a query reads its rows through a cursor.
 */
public enum CursorUsage {
    /**
     * The connection decides.
     */
    AUTO
}
