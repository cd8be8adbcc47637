package org.litepal;

import android.content.Context;

import java.util.List;

import org.litepal.crud.ModelTable;

// Stand-in for LitePal's LitePal (not served): static queries over the table of a model class
// (see crud.ModelTable). conditions are a where clause followed by its "?" arguments.
public final class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        ModelTable.initialize(context);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).findAll();
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return ModelTable.of(modelClass).delete(conditions);
    }

    public static int count(Class<?> modelClass) {
        return ModelTable.of(modelClass).count();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
