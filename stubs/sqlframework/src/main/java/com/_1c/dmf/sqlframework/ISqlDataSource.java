// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com.e1c.annotations.Nullable;

/**
 * A source of connections to one database.
 */
public interface ISqlDataSource {

    IDatabaseIntrospection getIntrospection();

    /**
     * @return a new connection, which the caller closes
     */
    ISqlConnection getSqlConnection();

    @Nullable
    IDbmsVersion getVersion();
}
