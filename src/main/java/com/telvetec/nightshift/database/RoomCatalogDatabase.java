/*
 * Provides one process-wide Room database of star, meteor shower, eclipse and sky event data,
 * seeded from a packaged asset, with a DAO accessor for each table group.
 */
package com.telvetec.nightshift.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.observatory2.EclipseDao;
import app.observatory2.MeteorShowerDao;
import app.observatory2.SkyEventDao;
import app.observatory2.StarDao;

public abstract class RoomCatalogDatabase extends RoomDatabase {

   private static volatile RoomCatalogDatabase instance;

   public abstract StarDao starDao();

   public abstract MeteorShowerDao meteorShowerDao();

   public abstract EclipseDao eclipseDao();

   public abstract SkyEventDao skyEventDao();

   public static RoomCatalogDatabase getInstance(Context context) {
      // Double-checked locking on the volatile field builds the database only once, even when
      // several threads call this method together.
      if (instance == null) {
         synchronized (RoomCatalogDatabase.class) {
            if (instance == null) {
               // Uses the application context so that the singleton does not hold on to the
               // caller's context; fallbackToDestructiveMigration recreates the database instead
               // of failing when no migration exists.
               instance = Room
                     .databaseBuilder(context.getApplicationContext(), RoomCatalogDatabase.class, "catalog.db")
                     .createFromAsset("databases/catalog.db").fallbackToDestructiveMigration().build();
            }
         }
      }
      return instance;
   }
}
