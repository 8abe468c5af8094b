/**
 * Exports both engine packages, passes the SQL framework on to readers transitively, and opens the
 * engine package for i18n reflection.
 */
module com._1c.dmf.sqlframework.engine {
    requires com._1c.chassis.gears;
    requires transitive com._1c.dmf.sqlframework;
    requires com.e1c.g5i18n;
    requires org.slf4j;

    exports com._1c.dmf.sqlframework.engine;
    exports com._1c.dmf.sqlframework.engine.expressions;

    opens com._1c.dmf.sqlframework.engine to com.e1c.g5i18n;
}
