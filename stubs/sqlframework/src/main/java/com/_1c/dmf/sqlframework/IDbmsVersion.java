// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

/**
 * The version of a DBMS.
 */
public interface IDbmsVersion {
}
