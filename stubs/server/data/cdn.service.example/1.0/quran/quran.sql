-- The Quran database the app downloads (quranv3.db): made-up verse texts for a few surahs.
-- The stub server runs this file into a new SQLite database and serves it zipped as quran.db.
-- versionDate: 1718236800000
CREATE TABLE verses (surah INTEGER NOT NULL, verse INTEGER NOT NULL, arabic TEXT, transcription TEXT, translation TEXT, PRIMARY KEY (surah, verse));
INSERT INTO verses VALUES (1, 1, 'نص الآية ١ من السورة ١', 'teks latin ayat 1 surah 1', 'Terjemahan ayat 1 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 2, 'نص الآية ٢ من السورة ١', 'teks latin ayat 2 surah 1', 'Terjemahan ayat 2 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 3, 'نص الآية ٣ من السورة ١', 'teks latin ayat 3 surah 1', 'Terjemahan ayat 3 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 4, 'نص الآية ٤ من السورة ١', 'teks latin ayat 4 surah 1', 'Terjemahan ayat 4 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 5, 'نص الآية ٥ من السورة ١', 'teks latin ayat 5 surah 1', 'Terjemahan ayat 5 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 6, 'نص الآية ٦ من السورة ١', 'teks latin ayat 6 surah 1', 'Terjemahan ayat 6 surah Al-Fatihah.');
INSERT INTO verses VALUES (1, 7, 'نص الآية ٧ من السورة ١', 'teks latin ayat 7 surah 1', 'Terjemahan ayat 7 surah Al-Fatihah.');
INSERT INTO verses VALUES (108, 1, 'نص الآية ١ من السورة ١٠٨', 'teks latin ayat 1 surah 108', 'Terjemahan ayat 1 surah Al-Kausar.');
INSERT INTO verses VALUES (108, 2, 'نص الآية ٢ من السورة ١٠٨', 'teks latin ayat 2 surah 108', 'Terjemahan ayat 2 surah Al-Kausar.');
INSERT INTO verses VALUES (108, 3, 'نص الآية ٣ من السورة ١٠٨', 'teks latin ayat 3 surah 108', 'Terjemahan ayat 3 surah Al-Kausar.');
INSERT INTO verses VALUES (112, 1, 'نص الآية ١ من السورة ١١٢', 'teks latin ayat 1 surah 112', 'Terjemahan ayat 1 surah Al-Ikhlas.');
INSERT INTO verses VALUES (112, 2, 'نص الآية ٢ من السورة ١١٢', 'teks latin ayat 2 surah 112', 'Terjemahan ayat 2 surah Al-Ikhlas.');
INSERT INTO verses VALUES (112, 3, 'نص الآية ٣ من السورة ١١٢', 'teks latin ayat 3 surah 112', 'Terjemahan ayat 3 surah Al-Ikhlas.');
INSERT INTO verses VALUES (112, 4, 'نص الآية ٤ من السورة ١١٢', 'teks latin ayat 4 surah 112', 'Terjemahan ayat 4 surah Al-Ikhlas.');
INSERT INTO verses VALUES (113, 1, 'نص الآية ١ من السورة ١١٣', 'teks latin ayat 1 surah 113', 'Terjemahan ayat 1 surah Al-Falaq.');
INSERT INTO verses VALUES (113, 2, 'نص الآية ٢ من السورة ١١٣', 'teks latin ayat 2 surah 113', 'Terjemahan ayat 2 surah Al-Falaq.');
INSERT INTO verses VALUES (113, 3, 'نص الآية ٣ من السورة ١١٣', 'teks latin ayat 3 surah 113', 'Terjemahan ayat 3 surah Al-Falaq.');
INSERT INTO verses VALUES (113, 4, 'نص الآية ٤ من السورة ١١٣', 'teks latin ayat 4 surah 113', 'Terjemahan ayat 4 surah Al-Falaq.');
INSERT INTO verses VALUES (113, 5, 'نص الآية ٥ من السورة ١١٣', 'teks latin ayat 5 surah 113', 'Terjemahan ayat 5 surah Al-Falaq.');
INSERT INTO verses VALUES (114, 1, 'نص الآية ١ من السورة ١١٤', 'teks latin ayat 1 surah 114', 'Terjemahan ayat 1 surah An-Nas.');
INSERT INTO verses VALUES (114, 2, 'نص الآية ٢ من السورة ١١٤', 'teks latin ayat 2 surah 114', 'Terjemahan ayat 2 surah An-Nas.');
INSERT INTO verses VALUES (114, 3, 'نص الآية ٣ من السورة ١١٤', 'teks latin ayat 3 surah 114', 'Terjemahan ayat 3 surah An-Nas.');
INSERT INTO verses VALUES (114, 4, 'نص الآية ٤ من السورة ١١٤', 'teks latin ayat 4 surah 114', 'Terjemahan ayat 4 surah An-Nas.');
INSERT INTO verses VALUES (114, 5, 'نص الآية ٥ من السورة ١١٤', 'teks latin ayat 5 surah 114', 'Terjemahan ayat 5 surah An-Nas.');
INSERT INTO verses VALUES (114, 6, 'نص الآية ٦ من السورة ١١٤', 'teks latin ayat 6 surah 114', 'Terjemahan ayat 6 surah An-Nas.');
