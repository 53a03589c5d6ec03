package com.telvetec.nightshift.database;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.RoomDatabase;

/** Test helpers: Room refuses queries on the main thread, which is the test's own thread here. */
public final class Databases {

    private Databases() {
    }

    public static <T> T onWorker(Callable<T> job) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(job).get();
        } finally {
            worker.shutdown();
        }
    }

    /** Closes and forgets both singletons, so the next test opens its own files. */
    public static void reset() throws Exception {
        forget(RoomCatalogDatabase.class, "instance");
        forget(RoomUserDatabase.class, "INSTANCE");
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        RoomDatabase db = (RoomDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
    }
}
