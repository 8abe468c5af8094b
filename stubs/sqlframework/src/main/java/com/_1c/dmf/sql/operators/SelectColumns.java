// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.operators;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The columns of a select, in order.
 */
public final class SelectColumns {
    private final ImmutableList<ColumnAssignment> assignments;

    SelectColumns(ColumnAssignment[] assignments) {
        this.assignments = ImmutableList.copyOf(assignments);
    }

    public List<ColumnAssignment> getAssignments() {
        return assignments;
    }
}
