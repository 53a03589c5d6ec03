-- user.db: the user's own observatories and telescopes, opened by RoomUserDatabase (schema
-- version 3). Built by data/build_databases.py into src/main/assets/databases/user.db. The
-- CREATE statements are those of RoomUserDatabase_Impl.createAllTables, word for word (the build
-- script checks this). At first start both tables are empty: the app starts on the current
-- location (observatory id 0) or SkyConstants.DEFAULT_OPTIONS, and the user adds observatories
-- and telescopes.

CREATE TABLE IF NOT EXISTS `observatories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `locality` TEXT, `country_code` TEXT, `lat_deg` REAL NOT NULL, `lon_deg` REAL NOT NULL, `elevation_m` INTEGER, `sqm_msas` REAL, `notifications_conditions` INTEGER NOT NULL DEFAULT 0, `date_weather` INTEGER, `date_added` INTEGER, `date_updated` INTEGER, `rating` INTEGER, `description` TEXT, `url` TEXT);
CREATE TABLE IF NOT EXISTS `equipment_telescopes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `manufacturer` TEXT, `type` INTEGER NOT NULL, `aperture_mm` INTEGER NOT NULL, `focal_length_mm` INTEGER, `central_obstruction_mm` INTEGER, `magnification` INTEGER, `transmission` REAL, `available` INTEGER NOT NULL DEFAULT 1, `barrel_0965` INTEGER NOT NULL DEFAULT 0, `barrel_1250` INTEGER NOT NULL DEFAULT 0, `barrel_2000` INTEGER NOT NULL DEFAULT 0, `barrel_2700` INTEGER NOT NULL DEFAULT 0, `barrel_3000` INTEGER NOT NULL DEFAULT 0, `date_added` INTEGER, `date_updated` INTEGER);
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4f94d18471d105708a5734ccf6600571');
PRAGMA user_version = 3;
