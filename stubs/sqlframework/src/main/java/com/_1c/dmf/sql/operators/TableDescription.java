// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

/**
 * A table, by name.
 */
public final class TableDescription {
    private final SqlIdentifier name;

    public TableDescription(SqlIdentifier name) {
        this.name = name;
    }

    public SqlIdentifier getName() {
        return name;
    }
}
