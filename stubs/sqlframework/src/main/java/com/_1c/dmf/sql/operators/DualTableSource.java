// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.TableSource;

/**
 * The table source of one row and no columns, for a select of values alone.
 */
public final class DualTableSource implements TableSource {

    DualTableSource() {
    }
}
