// Stand-in for LitePal (org.litepal), which no registry serves: the calls the app makes, over Android's own SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * One database, litepal.db. Each model class (a LitePalSupport subclass) has a table of its simple
 * name, made on first use from the class's fields (see {@link org.litepal.crud.LitePalSupport}).
 * Conditions are a where clause with '?' placeholders followed by its values.
 */
public class LitePal {
    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        Tables.forget();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        return sHelper.getWritableDatabase();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return new FluentQuery().find(modelClass, isEager);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Tables.delete(Tables.of(modelClass), conditions);
    }

    public static int deleteAll(String tableName, String... conditions) {
        return Tables.exists(tableName) ? Tables.delete(tableName, conditions) : 0;
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase().update(Tables.of(modelClass), values, Tables.clause(conditions), Tables.args(conditions));
    }
}
