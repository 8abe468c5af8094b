// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * The rows of a query, read one at a time; the getters read the current row.
 */
public interface ISqlRowSet extends ISqlRow, AutoCloseable {

    /**
     * Moves to the next row.
     *
     * @return false when there is no further row
     */
    boolean next();

    @Override
    void close();

    boolean isClosed();

    /**
     * Copies the named columns of the current row.
     *
     * @param columnsToDetach the columns, with the class each is read as
     * @return the copied row
     */
    IDetachedSqlRow detachRow(List<ColumnToDetach> columnsToDetach);

    /**
     * A column to copy and the class of value it is read as.
     */
    final class ColumnToDetach {
        private final SqlIdentifier name;
        private final Class<?> clazz;

        public ColumnToDetach(SqlIdentifier name, Class<?> clazz) {
            this.name = Preconditions.checkNotNull(name, "name must not be null");
            this.clazz = Preconditions.checkNotNull(clazz, "clazz must not be null");
        }

        public SqlIdentifier getName() {
            return name;
        }

        public Class<?> getClazz() {
            return clazz;
        }
    }
}
