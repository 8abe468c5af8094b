// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlType;

/**
 * Reads the structure of a database; a dialect implements it.
 */
public interface IDatabaseIntrospection {

    /**
     * The type of a column whose type is not recognized.
     */
    final class UnknownSqlType implements SqlType {
        private static final UnknownSqlType INSTANCE = new UnknownSqlType();

        private UnknownSqlType() {
        }

        public static UnknownSqlType unknownSqlType() {
            return INSTANCE;
        }
    }

    /**
     * The default value of a column whose default could not be read.
     */
    final class UnknownDefaultValue implements SqlExpression {
        private static final UnknownDefaultValue INSTANCE = new UnknownDefaultValue();

        private UnknownDefaultValue() {
        }

        public static UnknownDefaultValue unknownDefaultValue() {
            return INSTANCE;
        }
    }
}
