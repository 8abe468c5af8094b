// Stand-in for outside code (module com._1c.dmf.sqlframework) that can't be had here.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com.e1c.annotations.Nullable;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * CASE: simple when it has an input expression, searched otherwise.
 */
public final class CaseSqlExpression implements SqlExpression {
    @Nullable
    private final SqlExpression inputExpression;
    private final ImmutableList<When> whens;
    @Nullable
    private final SqlExpression elseResultExpression;

    public CaseSqlExpression(@Nullable SqlExpression inputExpression, List<When> whens,
                             @Nullable SqlExpression elseResultExpression) {
        this.inputExpression = inputExpression;
        this.whens = ImmutableList.copyOf(whens);
        this.elseResultExpression = elseResultExpression;
    }

    @Nullable
    public SqlExpression getInputExpression() {
        return inputExpression;
    }

    public List<When> getWhens() {
        return whens;
    }

    @Nullable
    public SqlExpression getElseResultExpression() {
        return elseResultExpression;
    }

    /**
     * One WHEN ... THEN ... branch.
     */
    public static final class When {
        private final SqlExpression booleanExpression;
        private final SqlExpression resultExpression;

        public When(SqlExpression booleanExpression, SqlExpression resultExpression) {
            this.booleanExpression = booleanExpression;
            this.resultExpression = resultExpression;
        }

        public SqlExpression getBooleanExpression() {
            return booleanExpression;
        }

        public SqlExpression getResultExpression() {
            return resultExpression;
        }
    }
}
