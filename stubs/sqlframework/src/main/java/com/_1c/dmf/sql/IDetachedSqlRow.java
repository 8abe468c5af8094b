// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql;

import com.e1c.annotations.Nullable;

/**
 * A row copied out of a row set; it stays readable after the row set moves on or closes.
 */
public interface IDetachedSqlRow extends ISqlRow {

    @Nullable
    Object getObject(SqlIdentifier column);

    @Nullable
    Object getObject(int columnIndex);
}
