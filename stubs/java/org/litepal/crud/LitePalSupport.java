// Stand-in for LitePal (org.litepal), which no registry serves: the base class of the stored models.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;
import org.litepal.Tables;

import java.util.List;

/** A model is saved once it has a row id; saving it again updates that row. */
public class LitePalSupport {
    private transient long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean save() {
        String table = Tables.of(getClass());
        ContentValues values = Tables.values(this);
        if (isSaved() && LitePal.getDatabase().update(table, values, "id=?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = LitePal.getDatabase().insert(table, null, values);
        if (id == -1) {
            return false;
        }
        assignBaseObjId(id);
        return true;
    }

    /** Updates every row that meets the conditions with this model's values, or saves it as a new row when none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<Long> ids = Tables.ids(getClass(), conditions);
        if (ids.isEmpty()) {
            return save();
        }
        for (long id : ids) {
            assignBaseObjId(id);
            save();
        }
        return true;
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int count = LitePal.getDatabase().delete(Tables.of(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        assignBaseObjId(0);
        return count;
    }
}
