// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.TableSource;

/**
 * The FROM of a select.
 */
public final class FromClause {
    private final TableSource tableSource;

    FromClause(TableSource tableSource) {
        this.tableSource = tableSource;
    }

    public TableSource getTableSource() {
        return tableSource;
    }
}
