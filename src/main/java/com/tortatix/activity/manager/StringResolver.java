package com.tortatix.activity.manager;

import android.content.Context;

public final class StringResolver {
    private StringResolver() {
    }

    /**
     * @return the string resource of that name in the context's package
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
