package com.mirinix;

import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The host's part for tests: Android starts the app in a new process, while Robolectric keeps
 * static fields from one test to the next. start() puts the app's static state (the library's
 * context, database helper and DAO singletons, REST adapters, busy flags, the app's counters and
 * flags) back to its defaults. Strings keep their values: they hold constants.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() throws Exception {
        reset(new File("target/classes/com/mirinix"), "com.mirinix.");
    }

    private static void reset(File dir, String pkg) throws Exception {
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                reset(file, pkg + name + ".");
            } else if (name.endsWith(".class")) {
                Class<?> type = Class.forName(pkg + name.substring(0, name.length() - 6), false,
                        NewProcess.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() != String.class) {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value instanceof SQLiteOpenHelper) {
                            ((SQLiteOpenHelper) value).close();
                        }
                        // the type's default: null, false or 0
                        field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                    }
                }
            }
        }
    }
}
