package org.litepal;

import org.litepal.crud.ModelTable;

// Stand-in for LitePal's FluentQuery (not served): the query that LitePal.where(conditions) starts.
public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public int count(Class<?> modelClass) {
        return ModelTable.of(modelClass).count(conditions);
    }
}
