// Stand-in for the outside module com._1c.dmf.sqlframework, which can't be had here.
module com._1c.dmf.sqlframework {
    requires transitive com.google.common;
    requires transitive streamsupport;
    requires transitive org.threeten.bp;
    requires transitive java.sql;

    exports com.e1c.annotations;
    exports com._1c.dmf.common;
    exports com._1c.dmf.common.evaluation;
    exports com._1c.dmf.sql;
    exports com._1c.dmf.sql.expressions;
    exports com._1c.dmf.sql.operators;
    exports com._1c.dmf.sqlframework;
}
