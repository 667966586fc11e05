// Stand-in for LitePal (org.litepal), which no registry serves: a query built from where, order and limit.
package org.litepal;

import android.database.Cursor;

import java.util.List;

public class FluentQuery {
    private String[] mConditions;
    private String mOrder;
    private String mLimit;

    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        mOrder = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /**
     * Lists and other objects that a model holds are stored in its own row, so they come back
     * whether or not isEager asks for associated models.
     */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        try (Cursor cursor = LitePal.getDatabase().query(Tables.of(modelClass), null, Tables.clause(mConditions),
                Tables.args(mConditions), null, null, mOrder, mLimit)) {
            return Tables.readAll(modelClass, cursor);
        }
    }
}
