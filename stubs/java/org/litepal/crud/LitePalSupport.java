package org.litepal.crud;

import java.util.List;

// Stand-in for LitePal's LitePalSupport (not served): the base of a stored model.
public class LitePalSupport {

    /**
     * Updates with this model's values every row that matches conditions (a where clause and its
     * "?" arguments; without conditions, the row with this model's id) and takes that row's id;
     * if none matches, inserts a new row and takes its id.
     */
    public boolean saveOrUpdate(String... conditions) {
        ModelTable table = ModelTable.of(getClass());
        List<Long> ids = table.ids(conditions.length > 0 ? conditions : new String[]{"id=?", String.valueOf(table.id(this))});
        if (ids.isEmpty()) {
            return table.insert(this);
        }
        for (long id : ids) {
            table.update(this, id);
        }
        return true;
    }
}
