// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

/**
 * Tells the version of the DBMS connected to.
 */
public interface IDbmsVersionProvider {

    IDbmsVersion getVersion();
}
