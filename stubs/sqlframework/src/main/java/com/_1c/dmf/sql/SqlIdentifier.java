// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

import com.google.common.base.Preconditions;

/**
 * The name of a column, table, alias or parameter. Two identifiers of the same text are equal.
 */
public final class SqlIdentifier {
    private final String name;

    private SqlIdentifier(String name) {
        this.name = Preconditions.checkNotNull(name, "name must not be null");
    }

    public static SqlIdentifier name(String name) {
        return new SqlIdentifier(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SqlIdentifier && name.equals(((SqlIdentifier) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * @return the text of the identifier
     */
    @Override
    public String toString() {
        return name;
    }
}
