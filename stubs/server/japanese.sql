-- Stand-in for the update server's Japanese.mid: the schema the app reads and a small sample of
-- the project's own lessons 1 and 2, in plain text. UpdateServer runs it with sqlite-jdbc.
CREATE TABLE TU_VUNG (mp3 INTEGER PRIMARY KEY, kanji TEXT, hira TEXT, mean TEXT, lesson INTEGER,
    bmark INTEGER DEFAULT 0, Remembered INTEGER DEFAULT 0);
CREATE TABLE NGU_PHAP (id INTEGER PRIMARY KEY, ma_bai INTEGER, ten_c_truc TEXT, ndung_c_truc TEXT,
    b_mark INTEGER DEFAULT 0);
CREATE TABLE KANJI (kanji TEXT, mean TEXT, amon TEXT, amkun TEXT, tumoi TEXT, lesson_id INTEGER,
    bmark INTEGER DEFAULT 0);
CREATE TABLE Kanji_image (character_kanji TEXT, name_kanji_english TEXT, mean_vietnamese TEXT);
CREATE TABLE KAIWA (lesson_id INTEGER, kaiwa_title TEXT);
CREATE TABLE KAIWA2 (lesson_id INTEGER, namae TEXT, audio TEXT, kaiwa TEXT, vi TEXT, en TEXT);
CREATE TABLE REIBUN (lesson_id INTEGER, kaiwa TEXT, audio TEXT, vi TEXT, en TEXT);

INSERT INTO TU_VUNG (mp3, kanji, hira, mean, lesson) VALUES
    (1, '私', 'わたし', 'tôi', 1),
    (2, '私たち', 'わたしたち', 'chúng tôi', 1),
    (3, '', 'あなた', 'anh, chị, ông, bà (ngôi thứ hai)', 1),
    (4, '先生', 'せんせい', 'thầy giáo, cô giáo', 1),
    (5, '学生', 'がくせい', 'học sinh, sinh viên', 1),
    (6, '会社員', 'かいしゃいん', 'nhân viên công ty', 1),
    (7, '医者', 'いしゃ', 'bác sĩ', 1),
    (8, '大学', 'だいがく', 'trường đại học', 1),
    (9, '病院', 'びょういん', 'bệnh viện', 1),
    (10, '本', 'ほん', 'sách', 2),
    (11, '辞書', 'じしょ', 'từ điển', 2),
    (12, '雑誌', 'ざっし', 'tạp chí', 2),
    (13, '新聞', 'しんぶん', 'báo', 2),
    (14, '手帳', 'てちょう', 'sổ tay', 2),
    (15, '名刺', 'めいし', 'danh thiếp', 2),
    (16, '鉛筆', 'えんぴつ', 'bút chì', 2),
    (17, '時計', 'とけい', 'đồng hồ', 2),
    (18, '傘', 'かさ', 'ô, dù', 2);

INSERT INTO NGU_PHAP (id, ma_bai, ten_c_truc, ndung_c_truc) VALUES
    (1, 1, 'N1 は N2 です', 'N1 là N2. は đọc là "wa". Ví dụ: わたしは リンです。(Tôi là Linh.)'),
    (2, 1, 'N1 は N2 じゃ ありません', 'N1 không phải là N2. Ví dụ: 田中さんは 学生じゃ ありません。'),
    (3, 1, 'S か', 'Thêm か vào cuối câu để hỏi. Ví dụ: リンさんは ベトナム人ですか。'),
    (4, 2, 'これ／それ／あれ は N です', 'Cái này / cái đó / cái kia là N. Ví dụ: それは 雑誌です。'),
    (5, 2, 'この N／その N／あの N', 'N này / N đó / N kia. Ví dụ: あの 傘は 田中さんの です。');

INSERT INTO KANJI (kanji, mean, amon, amkun, tumoi, lesson_id) VALUES
    ('人', 'NHÂN: người', 'ジン　／　ニン', 'ひと', '日本人（にほんじん）: người Nhật', 1),
    ('日', 'NHẬT: ngày, mặt trời', 'ニチ　／　ジツ', 'ひ　／　か', '毎日（まいにち）: mỗi ngày', 1),
    ('本', 'BẢN: sách, gốc', 'ホン', 'もと', '日本（にほん）: Nhật Bản', 1),
    ('水', 'THỦY: nước', 'スイ', 'みず', '水曜日（すいようび）: thứ tư', 2),
    ('火', 'HỎA: lửa', 'カ', 'ひ', '火曜日（かようび）: thứ ba', 2);

INSERT INTO Kanji_image (character_kanji, name_kanji_english, mean_vietnamese) VALUES
    ('人', 'person', 'người'),
    ('日', 'sun', 'mặt trời'),
    ('本', 'book', 'sách'),
    ('水', 'water', 'nước');

INSERT INTO KAIWA (lesson_id, kaiwa_title) VALUES
    (2, 'だれの 本ですか'),
    (1, 'ベトナムから 来ました');

INSERT INTO KAIWA2 (lesson_id, namae, audio, kaiwa, vi, en) VALUES
    (1, '木村', 'k01_1', 'こんにちは、田中さん。', 'Chào anh Tanaka.', 'Hello, Mr. Tanaka.'),
    (1, '田中', 'k01_2', 'こんにちは、木村先生。こちらは どなたですか。',
        'Chào cô Kimura. Đây là ai vậy ạ?', 'Hello, Ms. Kimura. Who is this?'),
    (1, 'リン', 'k01_3', 'リンです。ベトナムから 来ました。大学の 学生です。',
        'Tôi là Linh, đến từ Việt Nam. Tôi là sinh viên đại học.',
        'I am Linh. I came from Vietnam. I am a university student.'),
    (1, '田中', 'k01_4', '田中です。病院の 医者です。よろしく おねがいします。',
        'Tôi là Tanaka, bác sĩ ở bệnh viện. Rất mong được giúp đỡ.',
        'I am Tanaka, a doctor at the hospital. Nice to meet you.'),
    (2, 'リン', 'k02_1', 'すみません。これは だれの 本ですか。', 'Xin lỗi, đây là sách của ai vậy?',
        'Excuse me, whose book is this?'),
    (2, '田中', 'k02_2', 'それは 木村先生の 本です。', 'Đó là sách của cô Kimura.', 'That is Ms. Kimura''s book.'),
    (2, 'リン', 'k02_3', 'そうですか。あの 傘も 先生のですか。',
        'Vậy à. Cái ô kia cũng là của cô ấy ạ?', 'I see. Is that umbrella the teacher''s too?');

INSERT INTO REIBUN (lesson_id, kaiwa, audio, vi, en) VALUES
    (1, 'わたしは 会社員です。', 'r01_1', 'Tôi là nhân viên công ty.', 'I am a company employee.'),
    (1, '田中さんは 先生じゃ ありません。', 'r01_2', 'Anh Tanaka không phải là giáo viên.',
        'Mr. Tanaka is not a teacher.'),
    (2, 'これは 新聞です。', 'r02_1', 'Đây là tờ báo.', 'This is a newspaper.'),
    (2, 'あれは 木村さんの 時計です。', 'r02_2', 'Kia là đồng hồ của chị Kimura.', 'That is Ms. Kimura''s watch.');
