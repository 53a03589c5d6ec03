-- catalog.db: the read-only catalogue that RoomCatalogDatabase opens (schema version 10).
-- Built by data/build_databases.py into src/main/assets/databases/catalog.db. The CREATE
-- statements are those of RoomCatalogDatabase_Impl.createAllTables, word for word (the build
-- script checks this); the rows are a small set of real objects.
--
-- Units: angles in degrees (J2000 / ICRS), sizes in arcminutes, distances in parsecs, surface
-- brightness in mag/arcsec^2 (from magnitude and size), meteor-shower dates as month*100+day.
-- Figures are rounded values from the public catalogues (NGC/IC and Messier, Hipparcos, the
-- IMO meteor shower list, the NASA lunar eclipse catalogue); check them there before relying on
-- them.

CREATE TABLE IF NOT EXISTS `deepsky` (`id` INTEGER NOT NULL, `code_long` TEXT, `code_short` TEXT, `extension` TEXT, `component` INTEGER, `other_names` TEXT, `notes` TEXT, `ngc_description` TEXT, `type` TEXT, `classification` TEXT, `status` INTEGER, `constellation` TEXT, `radeg` REAL, `decdeg` REAL, `magnitude_blue` REAL, `magnitude_visual` REAL, `magnitude_b_v` REAL, `surface_brightness` REAL, `size_max` REAL, `size_min` REAL, `position_angle` INTEGER, `distance_metric` REAL, `redshift` REAL, `distance_redshift` REAL, `source` TEXT, `cat_h400` INTEGER, `cat_caldwell` INTEGER, `cat_messier` INTEGER, `cat_dreyer` INTEGER, `star_id` TEXT, `star_magnitude_blue` REAL, `star_magnitude_visual` REAL, `observable` INTEGER, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `meteorshowers` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date_start` INTEGER NOT NULL, `date_max_approximate` INTEGER, `date_end` INTEGER NOT NULL, `longitude_sun_max_deg` REAL, `speed_kms` INTEGER, `zhr` INTEGER, `parent` TEXT, `source` TEXT, `radiant_ra_deg` REAL, `radiant_dec_deg` REAL, `observable` INTEGER, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `meteorshower_radiants` (`id` INTEGER NOT NULL, `code` TEXT NOT NULL, `date` INTEGER NOT NULL, `ra_deg` REAL NOT NULL, `dec_deg` REAL NOT NULL, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `eclipses_lunar` (`id` INTEGER NOT NULL, `a0` REAL, `a1` REAL, `a2` REAL, `a3` REAL, `a4` REAL, `a5` INTEGER, `a6` REAL, `a7` REAL, `a8` REAL, `a9` REAL, `a10` REAL, `a11` REAL, `a12` REAL, `a13` REAL, `a14` REAL, `a15` REAL, `a16` REAL, `a17` REAL, `a18` REAL, `a19` REAL, `a20` REAL, `a21` REAL, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `stars` (`id` INTEGER NOT NULL, `cat_tyc1` INTEGER, `cat_tyc2` INTEGER, `cat_tyc3` INTEGER, `pm_ra` REAL, `pm_dec` REAL, `magnitude_blue_tycho` REAL, `magnitude_visual_tycho` REAL, `cat_hip` INTEGER, `ccdm` TEXT, `cat_hd` INTEGER, `spectral_type` TEXT, `source` TEXT, `cat_hr` INTEGER, `cat_flamsteed` INTEGER, `cat_bayer` TEXT, `cat_bayer_ext` INTEGER, `constellation` TEXT, `variable_id` TEXT, `cat_ads` INTEGER, `cat_ads_component` TEXT, `cat_sao` INTEGER, `radeg_icrs` REAL, `decdeg_icrs` REAL, `parallax` REAL, `observable` INTEGER, `common_name` TEXT, PRIMARY KEY(`id`));
CREATE INDEX IF NOT EXISTS `idx_stars` ON `stars` (`magnitude_visual_tycho`, `decdeg_icrs`);
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '322f70f73e0bc5109eb5aa963018b1b4');
PRAGMA user_version = 10;

-- Deep-sky objects. code_long is the designation shown as the name, code_short the compact code,
-- other_names the common name, type the type key (its ic_deepsky_<type> icon: CL_OPN open
-- cluster, CL_GLO globular cluster, NB_EMI emission nebula, NB_PLN planetary nebula, NB_SNR
-- supernova remnant, GX_SPI spiral, GX_ELL elliptical, GX_IRR irregular galaxy), classification
-- the Trumpler, Shapley-Sawyer or Hubble class.
INSERT INTO `deepsky` (`id`, `code_long`, `code_short`, `other_names`, `type`, `classification`, `constellation`, `radeg`, `decdeg`, `magnitude_visual`, `surface_brightness`, `size_max`, `size_min`, `position_angle`, `distance_metric`, `source`, `cat_messier`, `cat_dreyer`, `cat_caldwell`, `observable`) VALUES
  (1, 'M 1', 'M1', 'Crab Nebula', 'NB_SNR', 'SNR', 'TAU', 83.633, 22.0145, 8.4, 20.5, 6, 4, NULL, 2000, 'Messier', 1, 1952, NULL, 1),
  (2, 'M 2', 'M2', NULL, 'CL_GLO', 'II', 'AQR', 323.3625, -0.8233, 6.5, 21.1, 16, 16, NULL, 11500, 'Messier', 2, 7089, NULL, 1),
  (3, 'M 3', 'M3', NULL, 'CL_GLO', 'VI', 'CVN', 205.548, 28.377, 6.2, 21.1, 18, 18, NULL, 10200, 'Messier', 3, 5272, NULL, 1),
  (4, 'M 4', 'M4', NULL, 'CL_GLO', 'IX', 'SCO', 245.897, -26.526, 5.6, 22.0, 36, 36, NULL, 2200, 'Messier', 4, 6121, NULL, 1),
  (5, 'M 5', 'M5', NULL, 'CL_GLO', 'V', 'SER', 229.638, 2.081, 5.6, 21.0, 23, 23, NULL, 7500, 'Messier', 5, 5904, NULL, 1),
  (6, 'M 6', 'M6', 'Butterfly Cluster', 'CL_OPN', 'II 3 r', 'SCO', 265.083, -32.25, 4.2, 19.8, 25, 25, NULL, 490, 'Messier', 6, 6405, NULL, 1),
  (7, 'M 7', 'M7', 'Ptolemy Cluster', 'CL_OPN', 'II 2 r', 'SCO', 268.463, -34.793, 3.3, 21.4, 80, 80, NULL, 280, 'Messier', 7, 6475, NULL, 1),
  (8, 'M 8', 'M8', 'Lagoon Nebula', 'NB_EMI', 'E', 'SGR', 270.904, -24.387, 6.0, 23.5, 90, 40, NULL, 1250, 'Messier', 8, 6523, NULL, 1),
  (9, 'M 11', 'M11', 'Wild Duck Cluster', 'CL_OPN', 'I 2 r', 'SCT', 282.771, -6.27, 5.8, 20.2, 14, 14, NULL, 1900, 'Messier', 11, 6705, NULL, 1),
  (10, 'M 13', 'M13', 'Hercules Globular Cluster', 'CL_GLO', 'V', 'HER', 250.422, 36.46, 5.8, 20.9, 20, 20, NULL, 6800, 'Messier', 13, 6205, NULL, 1),
  (11, 'M 15', 'M15', NULL, 'CL_GLO', 'IV', 'PEG', 322.493, 12.167, 6.2, 21.1, 18, 18, NULL, 10400, 'Messier', 15, 7078, NULL, 1),
  (12, 'M 16', 'M16', 'Eagle Nebula', 'CL_OPN', 'II 3 m n', 'SER', 274.7, -13.807, 6.0, 18.9, 7, 7, NULL, 1740, 'Messier', 16, 6611, NULL, 1),
  (13, 'M 17', 'M17', 'Omega Nebula', 'NB_EMI', 'E', 'SGR', 275.108, -16.177, 6.0, 19.8, 11, 11, NULL, 1800, 'Messier', 17, 6618, NULL, 1),
  (14, 'M 20', 'M20', 'Trifid Nebula', 'NB_EMI', 'E+R', 'SGR', 270.596, -23.03, 6.3, 22.2, 28, 28, NULL, 1600, 'Messier', 20, 6514, NULL, 1),
  (15, 'M 22', 'M22', NULL, 'CL_GLO', 'VII', 'SGR', 279.1, -23.905, 5.1, 21.3, 32, 32, NULL, 3200, 'Messier', 22, 6656, NULL, 1),
  (16, 'M 27', 'M27', 'Dumbbell Nebula', 'NB_PLN', '3+2', 'VUL', 299.901, 22.721, 7.5, 20.3, 8, 5.6, NULL, 380, 'Messier', 27, 6853, NULL, 1),
  (17, 'M 31', 'M31', 'Andromeda Galaxy', 'GX_SPI', 'SA(s)b', 'AND', 10.6846, 41.269, 3.4, 22.2, 178, 63, 35, 778000, 'Messier', 31, 224, NULL, 1),
  (18, 'M 32', 'M32', NULL, 'GX_ELL', 'cE2', 'AND', 10.674, 40.865, 8.1, 21.1, 8.7, 6.5, 170, 763000, 'Messier', 32, 221, NULL, 1),
  (19, 'M 33', 'M33', 'Triangulum Galaxy', 'GX_SPI', 'SA(s)cd', 'TRI', 23.462, 30.66, 5.7, 23.1, 73, 45, 23, 840000, 'Messier', 33, 598, NULL, 1),
  (20, 'M 35', 'M35', NULL, 'CL_OPN', 'III 3 r', 'GEM', 92.233, 24.347, 5.3, 21.2, 28, 28, NULL, 860, 'Messier', 35, 2168, NULL, 1),
  (21, 'M 42', 'M42', 'Orion Nebula', 'NB_EMI', 'E+R', 'ORI', 83.822, -5.391, 4.0, 21.9, 85, 60, NULL, 412, 'Messier', 42, 1976, NULL, 1),
  (22, 'M 44', 'M44', 'Beehive Cluster', 'CL_OPN', 'II 2 m', 'CNC', 130.1, 19.667, 3.7, 22.2, 95, 95, NULL, 187, 'Messier', 44, 2632, NULL, 1),
  (23, 'M 45', 'M45', 'Pleiades', 'CL_OPN', 'I 3 r n', 'TAU', 56.85, 24.117, 1.6, 20.4, 110, 110, NULL, 136, 'Messier', 45, NULL, NULL, 1),
  (24, 'M 51', 'M51', 'Whirlpool Galaxy', 'GX_SPI', 'SA(s)bc pec', 'CVN', 202.4696, 47.1953, 8.4, 21.7, 11, 7, 163, 8600000, 'Messier', 51, 5194, NULL, 1),
  (25, 'M 57', 'M57', 'Ring Nebula', 'NB_PLN', '4+3', 'LYR', 283.396, 33.029, 8.8, 17.8, 1.4, 1.0, NULL, 790, 'Messier', 57, 6720, NULL, 1),
  (26, 'M 64', 'M64', 'Black Eye Galaxy', 'GX_SPI', '(R)SA(rs)ab', 'COM', 194.182, 21.683, 8.5, 21.5, 10, 5.4, 115, 5300000, 'Messier', 64, 4826, NULL, 1),
  (27, 'M 81', 'M81', 'Bode''s Galaxy', 'GX_SPI', 'SA(s)ab', 'UMA', 148.888, 69.065, 6.9, 22.0, 27, 14, 157, 3600000, 'Messier', 81, 3031, NULL, 1),
  (28, 'M 82', 'M82', 'Cigar Galaxy', 'GX_IRR', 'I0', 'UMA', 148.97, 69.679, 8.4, 21.3, 11, 4.6, 65, 3500000, 'Messier', 82, 3034, NULL, 1),
  (29, 'M 92', 'M92', NULL, 'CL_GLO', 'IV', 'HER', 259.281, 43.136, 6.4, 20.8, 14, 14, NULL, 8300, 'Messier', 92, 6341, NULL, 1),
  (30, 'M 97', 'M97', 'Owl Nebula', 'NB_PLN', '3a', 'UMA', 168.699, 55.019, 9.9, 21.2, 3.4, 3.3, NULL, 620, 'Messier', 97, 3587, NULL, 1),
  (31, 'M 101', 'M101', 'Pinwheel Galaxy', 'GX_SPI', 'SAB(rs)cd', 'UMA', 210.8025, 54.349, 7.9, 23.8, 29, 27, NULL, 6700000, 'Messier', 101, 5457, NULL, 1),
  (32, 'M 104', 'M104', 'Sombrero Galaxy', 'GX_SPI', 'SA(s)a', 'VIR', 189.9976, -11.623, 8.0, 20.3, 8.7, 3.5, 90, 9600000, 'Messier', 104, 4594, NULL, 1),
  (33, 'NGC 869', 'NGC869', 'h Persei, Double Cluster', 'CL_OPN', 'I 3 r', 'PER', 34.75, 57.128, 5.3, 21.3, 30, 30, NULL, 2300, 'NGC', NULL, 869, 14, 1),
  (34, 'NGC 884', 'NGC884', 'Chi Persei, Double Cluster', 'CL_OPN', 'I 3 r', 'PER', 35.575, 57.137, 6.1, 22.1, 30, 30, NULL, 2300, 'NGC', NULL, 884, 14, 1),
  (35, 'NGC 7000', 'NGC7000', 'North America Nebula', 'NB_EMI', 'E', 'CYG', 314.82, 44.529, 4.0, 22.8, 120, 100, NULL, 590, 'NGC', NULL, 7000, 20, 1),
  (36, 'NGC 253', 'NGC253', 'Sculptor Galaxy', 'GX_SPI', 'SAB(s)c', 'SCL', 11.888, -25.288, 7.1, 21.4, 27.5, 6.8, 52, 3500000, 'NGC', NULL, 253, 65, 1),
  (37, 'NGC 5139', 'NGC5139', 'Omega Centauri', 'CL_GLO', 'VIII', 'CEN', 201.697, -47.479, 3.9, 20.3, 36, 36, NULL, 5200, 'NGC', NULL, 5139, 80, 1),
  (38, 'NGC 104', 'NGC104', '47 Tucanae', 'CL_GLO', 'III', 'TUC', 6.024, -72.081, 4.1, 20.2, 31, 31, NULL, 4500, 'NGC', NULL, 104, 106, 1),
  (39, 'NGC 7293', 'NGC7293', 'Helix Nebula', 'NB_PLN', '4+3', 'AQR', 337.411, -20.837, 7.6, 21.9, 16, 12, NULL, 200, 'NGC', NULL, 7293, 63, 1),
  (40, 'NGC 2070', 'NGC2070', 'Tarantula Nebula', 'NB_EMI', 'E', 'DOR', 84.658, -69.095, 8.0, 24.1, 40, 25, NULL, 49000, 'NGC', NULL, 2070, 103, 1),
  (41, 'NGC 457', 'NGC457', 'Owl Cluster', 'CL_OPN', 'I 3 r', 'CAS', 19.886, 58.291, 6.4, 20.6, 13, 13, NULL, 2400, 'NGC', NULL, 457, 13, 1),
  (42, 'NGC 6543', 'NGC6543', 'Cat''s Eye Nebula', 'NB_PLN', '3a+2', 'DRA', 269.639, 66.633, 8.1, 14.4, 0.4, 0.3, NULL, 1000, 'NGC', NULL, 6543, 6, 1);

-- The brightest stars. id is the Hipparcos number; magnitude_visual_tycho holds V.
INSERT INTO `stars` (`id`, `cat_hip`, `common_name`, `cat_bayer`, `cat_bayer_ext`, `cat_flamsteed`, `constellation`, `radeg_icrs`, `decdeg_icrs`, `magnitude_visual_tycho`, `spectral_type`, `cat_hd`, `cat_hr`, `source`, `observable`) VALUES
  (32349, 32349, 'Sirius', 'alp', NULL, 9, 'CMA', 101.2872, -16.7161, -1.46, 'A1V', 48915, 2491, 'Hipparcos', 1),
  (30438, 30438, 'Canopus', 'alp', NULL, NULL, 'CAR', 95.988, -52.6957, -0.74, 'A9II', 45348, 2326, 'Hipparcos', 1),
  (69673, 69673, 'Arcturus', 'alp', NULL, 16, 'BOO', 213.9153, 19.1824, -0.05, 'K1.5III', 124897, 5340, 'Hipparcos', 1),
  (71683, 71683, 'Rigil Kentaurus', 'alp', 1, NULL, 'CEN', 219.9021, -60.834, -0.01, 'G2V', 128620, 5459, 'Hipparcos', 1),
  (91262, 91262, 'Vega', 'alp', NULL, 3, 'LYR', 279.2347, 38.7837, 0.03, 'A0V', 172167, 7001, 'Hipparcos', 1),
  (24608, 24608, 'Capella', 'alp', NULL, 13, 'AUR', 79.1723, 45.998, 0.08, 'G3III', 34029, 1708, 'Hipparcos', 1),
  (24436, 24436, 'Rigel', 'bet', NULL, 19, 'ORI', 78.6345, -8.2016, 0.13, 'B8Ia', 34085, 1713, 'Hipparcos', 1),
  (37279, 37279, 'Procyon', 'alp', NULL, 10, 'CMI', 114.8255, 5.225, 0.37, 'F5IV', 61421, 2943, 'Hipparcos', 1),
  (7588, 7588, 'Achernar', 'alp', NULL, NULL, 'ERI', 24.4285, -57.2368, 0.46, 'B6V', 10144, 472, 'Hipparcos', 1),
  (27989, 27989, 'Betelgeuse', 'alp', NULL, 58, 'ORI', 88.7929, 7.4071, 0.5, 'M1Ia', 39801, 2061, 'Hipparcos', 1),
  (68702, 68702, 'Hadar', 'bet', NULL, NULL, 'CEN', 210.9559, -60.373, 0.61, 'B1III', 122451, 5267, 'Hipparcos', 1),
  (97649, 97649, 'Altair', 'alp', NULL, 53, 'AQL', 297.6958, 8.8683, 0.76, 'A7V', 187642, 7557, 'Hipparcos', 1),
  (60718, 60718, 'Acrux', 'alp', 1, NULL, 'CRU', 186.6496, -63.0991, 0.77, 'B0.5IV', 108248, 4730, 'Hipparcos', 1),
  (21421, 21421, 'Aldebaran', 'alp', NULL, 87, 'TAU', 68.9802, 16.5093, 0.86, 'K5III', 29139, 1457, 'Hipparcos', 1),
  (65474, 65474, 'Spica', 'alp', NULL, 67, 'VIR', 201.2983, -11.1613, 0.97, 'B1V', 116658, 5056, 'Hipparcos', 1),
  (80763, 80763, 'Antares', 'alp', NULL, 21, 'SCO', 247.3519, -26.432, 1.06, 'M1.5Iab', 148478, 6134, 'Hipparcos', 1),
  (37826, 37826, 'Pollux', 'bet', NULL, 78, 'GEM', 116.329, 28.0262, 1.14, 'K0III', 62509, 2990, 'Hipparcos', 1),
  (113368, 113368, 'Fomalhaut', 'alp', NULL, 24, 'PSA', 344.4127, -29.6222, 1.16, 'A3V', 216956, 8728, 'Hipparcos', 1),
  (102098, 102098, 'Deneb', 'alp', NULL, 50, 'CYG', 310.358, 45.2803, 1.25, 'A2Ia', 197345, 7924, 'Hipparcos', 1),
  (62434, 62434, 'Mimosa', 'bet', NULL, NULL, 'CRU', 191.9303, -59.6888, 1.25, 'B0.5III', 111123, 4853, 'Hipparcos', 1),
  (49669, 49669, 'Regulus', 'alp', NULL, 32, 'LEO', 152.093, 11.9672, 1.4, 'B8IV', 87901, 3982, 'Hipparcos', 1),
  (33579, 33579, 'Adhara', 'eps', NULL, 21, 'CMA', 104.6565, -28.9721, 1.5, 'B2II', 52089, 2618, 'Hipparcos', 1),
  (36850, 36850, 'Castor', 'alp', NULL, 66, 'GEM', 113.6494, 31.8883, 1.58, 'A1V', 60179, 2891, 'Hipparcos', 1),
  (85927, 85927, 'Shaula', 'lam', NULL, 35, 'SCO', 263.4022, -37.1038, 1.62, 'B2IV', 158926, 6527, 'Hipparcos', 1),
  (61084, 61084, 'Gacrux', 'gam', NULL, NULL, 'CRU', 187.7915, -57.1132, 1.64, 'M3.5III', 108903, 4763, 'Hipparcos', 1),
  (25336, 25336, 'Bellatrix', 'gam', NULL, 24, 'ORI', 81.2828, 6.3497, 1.64, 'B2III', 35468, 1790, 'Hipparcos', 1),
  (25428, 25428, 'Elnath', 'bet', NULL, 112, 'TAU', 81.573, 28.6074, 1.65, 'B7III', 35497, 1791, 'Hipparcos', 1),
  (45238, 45238, 'Miaplacidus', 'bet', NULL, NULL, 'CAR', 138.2999, -69.7172, 1.67, 'A1III', 80007, 3685, 'Hipparcos', 1),
  (26311, 26311, 'Alnilam', 'eps', NULL, 46, 'ORI', 84.0534, -1.2019, 1.69, 'B0Ia', 37128, 1903, 'Hipparcos', 1),
  (109268, 109268, 'Alnair', 'alp', NULL, NULL, 'GRU', 332.0583, -46.961, 1.74, 'B6V', 209952, 8425, 'Hipparcos', 1),
  (26727, 26727, 'Alnitak', 'zet', NULL, 50, 'ORI', 85.1897, -1.9426, 1.77, 'O9.5Ib', 37742, 1948, 'Hipparcos', 1),
  (62956, 62956, 'Alioth', 'eps', NULL, 77, 'UMA', 193.5073, 55.9598, 1.77, 'A1III', 112185, 4905, 'Hipparcos', 1),
  (54061, 54061, 'Dubhe', 'alp', NULL, 50, 'UMA', 165.932, 61.751, 1.79, 'K0III', 95689, 4301, 'Hipparcos', 1),
  (15863, 15863, 'Mirfak', 'alp', NULL, 33, 'PER', 51.0807, 49.8612, 1.79, 'F5Ib', 20902, 1017, 'Hipparcos', 1),
  (34444, 34444, 'Wezen', 'del', NULL, 25, 'CMA', 107.0979, -26.3932, 1.84, 'F8Ia', 54605, 2693, 'Hipparcos', 1),
  (90185, 90185, 'Kaus Australis', 'eps', NULL, 20, 'SGR', 276.043, -34.3846, 1.85, 'B9.5III', 169022, 6879, 'Hipparcos', 1),
  (41037, 41037, 'Avior', 'eps', NULL, NULL, 'CAR', 125.6285, -59.5095, 1.86, 'K3III', 71129, 3307, 'Hipparcos', 1),
  (67301, 67301, 'Alkaid', 'eta', NULL, 85, 'UMA', 206.8852, 49.3133, 1.86, 'B3V', 120315, 5191, 'Hipparcos', 1),
  (86228, 86228, 'Sargas', 'the', NULL, NULL, 'SCO', 264.3297, -42.9978, 1.87, 'F1II', 159532, 6553, 'Hipparcos', 1),
  (28360, 28360, 'Menkalinan', 'bet', NULL, 34, 'AUR', 89.8822, 44.9474, 1.9, 'A1IV', 40183, 2088, 'Hipparcos', 1),
  (82273, 82273, 'Atria', 'alp', NULL, NULL, 'TRA', 252.1662, -69.0277, 1.91, 'K2Ib', 150798, 6217, 'Hipparcos', 1),
  (31681, 31681, 'Alhena', 'gam', NULL, 24, 'GEM', 99.428, 16.3993, 1.92, 'A1IV', 47105, 2421, 'Hipparcos', 1),
  (100751, 100751, 'Peacock', 'alp', NULL, NULL, 'PAV', 306.4119, -56.7351, 1.94, 'B2IV', 193924, 7790, 'Hipparcos', 1),
  (11767, 11767, 'Polaris', 'alp', NULL, 1, 'UMI', 37.9546, 89.2641, 1.98, 'F7Ib', 8890, 424, 'Hipparcos', 1),
  (30324, 30324, 'Mirzam', 'bet', NULL, 2, 'CMA', 95.6749, -17.9559, 1.98, 'B1II', 44743, 2294, 'Hipparcos', 1),
  (46390, 46390, 'Alphard', 'alp', NULL, 30, 'HYA', 141.8968, -8.6586, 1.98, 'K3II', 81797, 3748, 'Hipparcos', 1),
  (9884, 9884, 'Hamal', 'alp', NULL, 13, 'ARI', 31.7934, 23.4624, 2.01, 'K2III', 12929, 617, 'Hipparcos', 1),
  (3419, 3419, 'Diphda', 'bet', NULL, 16, 'CET', 10.8974, -17.9866, 2.04, 'K0III', 4128, 188, 'Hipparcos', 1),
  (92855, 92855, 'Nunki', 'sig', NULL, 34, 'SGR', 283.8164, -26.2967, 2.05, 'B2.5V', 175191, 7121, 'Hipparcos', 1),
  (5447, 5447, 'Mirach', 'bet', NULL, 43, 'AND', 17.433, 35.6206, 2.05, 'M0III', 6860, 337, 'Hipparcos', 1),
  (677, 677, 'Alpheratz', 'alp', NULL, 21, 'AND', 2.0969, 29.0904, 2.06, 'B8IV', 358, 15, 'Hipparcos', 1),
  (68933, 68933, 'Menkent', 'the', NULL, 5, 'CEN', 211.6706, -36.37, 2.06, 'K0III', 123139, 5288, 'Hipparcos', 1),
  (27366, 27366, 'Saiph', 'kap', NULL, 53, 'ORI', 86.9391, -9.6696, 2.07, 'B0.5Ia', 38771, 2004, 'Hipparcos', 1),
  (72607, 72607, 'Kochab', 'bet', NULL, 7, 'UMI', 222.6764, 74.1555, 2.08, 'K4III', 131873, 5563, 'Hipparcos', 1),
  (86032, 86032, 'Rasalhague', 'alp', NULL, 55, 'OPH', 263.7336, 12.56, 2.08, 'A5III', 159561, 6556, 'Hipparcos', 1),
  (50583, 50583, 'Algieba', 'gam', 1, 41, 'LEO', 154.9931, 19.8415, 2.08, 'K0III', 89484, 4057, 'Hipparcos', 1),
  (14576, 14576, 'Algol', 'bet', NULL, 26, 'PER', 47.0422, 40.9556, 2.09, 'B8V', 19356, 936, 'Hipparcos', 1),
  (57632, 57632, 'Denebola', 'bet', NULL, 94, 'LEO', 177.2649, 14.5721, 2.14, 'A3V', 102647, 4534, 'Hipparcos', 1);

-- The major meteor showers (IMO list). Dates are month*100+day; the queries compare them with
-- BETWEEN, so a shower can't run over the new year: the Quadrantids (28 Dec to 12 Jan) are kept
-- from 1 January. longitude_sun_max_deg is the solar longitude of the peak.
INSERT INTO `meteorshowers` (`id`, `code`, `date_start`, `date_max_approximate`, `date_end`, `longitude_sun_max_deg`, `speed_kms`, `zhr`, `parent`, `source`, `radiant_ra_deg`, `radiant_dec_deg`, `observable`) VALUES
  (1, 'QUA', 101, 104, 112, 283.15, 41, 110, '2003 EH1', 'IMO', 230.0, 49.0, 1),
  (2, 'LYR', 414, 422, 430, 32.32, 49, 18, 'C/1861 G1 (Thatcher)', 'IMO', 271.0, 34.0, 1),
  (3, 'ETA', 419, 506, 528, 45.5, 66, 50, '1P/Halley', 'IMO', 338.0, -1.0, 1),
  (4, 'CAP', 703, 730, 815, 127.0, 23, 5, '169P/NEAT', 'IMO', 306.0, -8.0, 1),
  (5, 'SDA', 712, 730, 823, 127.0, 41, 25, '96P/Machholz', 'IMO', 340.0, -16.0, 1),
  (6, 'PER', 717, 812, 824, 140.0, 59, 100, '109P/Swift-Tuttle', 'IMO', 48.0, 58.0, 1),
  (7, 'DRA', 1006, 1008, 1010, 195.4, 20, 10, '21P/Giacobini-Zinner', 'IMO', 262.0, 54.0, 1),
  (8, 'STA', 910, 1010, 1120, 197.0, 27, 5, '2P/Encke', 'IMO', 32.0, 9.0, 1),
  (9, 'ORI', 1002, 1021, 1107, 208.0, 66, 20, '1P/Halley', 'IMO', 95.0, 16.0, 1),
  (10, 'NTA', 1020, 1112, 1210, 230.0, 29, 5, '2P/Encke', 'IMO', 58.0, 22.0, 1),
  (11, 'LEO', 1106, 1117, 1130, 235.27, 71, 15, '55P/Tempel-Tuttle', 'IMO', 152.0, 22.0, 1),
  (12, 'GEM', 1204, 1214, 1220, 262.2, 35, 150, '3200 Phaethon', 'IMO', 112.0, 33.0, 1),
  (13, 'URS', 1217, 1222, 1226, 270.7, 33, 10, '8P/Tuttle', 'IMO', 217.0, 76.0, 1);

-- The radiant on the night of each peak; the queries average a shower's rows.
INSERT INTO `meteorshower_radiants` (`id`, `code`, `date`, `ra_deg`, `dec_deg`) VALUES
  (1, 'QUA', 104, 230.0, 49.0),
  (2, 'LYR', 422, 271.0, 34.0),
  (3, 'ETA', 506, 338.0, -1.0),
  (4, 'CAP', 730, 306.0, -8.0),
  (5, 'SDA', 730, 340.0, -16.0),
  (6, 'PER', 812, 48.0, 58.0),
  (7, 'DRA', 1008, 262.0, 54.0),
  (8, 'STA', 1010, 32.0, 9.0),
  (9, 'ORI', 1021, 95.0, 16.0),
  (10, 'NTA', 1112, 58.0, 22.0),
  (11, 'LEO', 1117, 152.0, 22.0),
  (12, 'GEM', 1214, 112.0, 33.0),
  (13, 'URS', 1222, 217.0, 76.0);

-- Lunar eclipses 2025 to 2030 (times UT, rounded to the minute, from 2028 on to a few minutes;
-- values not listed are NULL). The
-- columns follow LunarEclipse: a0 greatest eclipse, a1 umbral phase begins (U1), a2 umbral
-- magnitude, a3 umbral phase ends (U4), a4 penumbral phase begins (P1), a5 class (1 total,
-- 2 partial, 3 penumbral; the app lists classes below 3), a6 penumbral magnitude, a7 penumbral
-- phase ends (P4), a8 gamma, a13 length of the umbral phase in minutes; a9 to a12 and a14 to a21
-- depend on the observer and are NULL. Times are Julian dates, made by julianday().
INSERT INTO `eclipses_lunar` (`id`, `a0`, `a1`, `a2`, `a3`, `a4`, `a5`, `a6`, `a7`, `a8`, `a13`) VALUES
  (1, julianday('2025-03-14 06:59'), julianday('2025-03-14 05:09'), 1.178, julianday('2025-03-14 08:48'), julianday('2025-03-14 03:57'), 1, 2.259, julianday('2025-03-14 10:00'), 0.3484, 218),
  (2, julianday('2025-09-07 18:12'), julianday('2025-09-07 16:27'), 1.362, julianday('2025-09-07 19:56'), julianday('2025-09-07 15:28'), 1, 2.345, julianday('2025-09-07 20:55'), -0.2752, 209),
  (3, julianday('2026-03-03 11:34'), julianday('2026-03-03 09:50'), 1.151, julianday('2026-03-03 13:17'), julianday('2026-03-03 08:44'), 1, 2.184, julianday('2026-03-03 14:23'), -0.3765, 207),
  (4, julianday('2026-08-28 04:13'), julianday('2026-08-28 02:34'), 0.930, julianday('2026-08-28 05:52'), julianday('2026-08-28 01:23'), 2, 1.964, julianday('2026-08-28 07:03'), 0.4964, 198),
  (5, julianday('2027-02-20 23:13'), NULL, -0.057, NULL, julianday('2027-02-20 21:12'), 3, 0.927, julianday('2027-02-21 01:14'), -1.0480, NULL),
  (6, julianday('2027-08-17 07:14'), NULL, NULL, NULL, NULL, 3, NULL, NULL, NULL, NULL),
  (7, julianday('2028-01-12 04:13'), julianday('2028-01-12 03:45'), 0.066, julianday('2028-01-12 04:41'), NULL, 2, NULL, NULL, 0.9817, 56),
  (8, julianday('2028-07-06 18:20'), julianday('2028-07-06 17:09'), 0.389, julianday('2028-07-06 19:30'), NULL, 2, NULL, NULL, -0.7903, 141),
  (9, julianday('2028-12-31 16:52'), julianday('2028-12-31 15:08'), 1.246, julianday('2028-12-31 18:37'), NULL, 1, NULL, NULL, 0.3258, 209),
  (10, julianday('2029-06-26 03:22'), julianday('2029-06-26 01:32'), 1.844, julianday('2029-06-26 05:12'), NULL, 1, NULL, NULL, 0.0124, 220),
  (11, julianday('2029-12-20 22:42'), julianday('2029-12-20 20:59'), 1.117, julianday('2029-12-21 00:26'), NULL, 1, NULL, NULL, -0.3811, 207),
  (12, julianday('2030-06-15 18:33'), julianday('2030-06-15 17:21'), 0.502, julianday('2030-06-15 19:46'), NULL, 2, NULL, NULL, 0.7535, 145),
  (13, julianday('2030-12-09 22:28'), NULL, NULL, NULL, NULL, 3, NULL, NULL, NULL, NULL);
