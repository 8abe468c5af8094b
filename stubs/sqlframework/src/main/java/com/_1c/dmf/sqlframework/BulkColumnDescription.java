// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.SqlType;

/**
 * A column of a bulk insert and the type of its values.
 */
public final class BulkColumnDescription {
    private final SqlIdentifier name;
    private final SqlType type;

    public BulkColumnDescription(SqlIdentifier name, SqlType type) {
        this.name = name;
        this.type = type;
    }

    public SqlIdentifier getName() {
        return name;
    }

    public SqlType getType() {
        return type;
    }
}
