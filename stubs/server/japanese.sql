-- Stand-in for the update server's Japanese.mid: the schema the app reads and a small sample of
-- Minna no Nihongo lessons 1 and 2, in plain text. UpdateServer runs it with sqlite-jdbc.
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
    (1, 1, 'N1 は N2 です', 'N1 là N2. は đọc là "wa". Ví dụ: わたしは マイク・ミラーです。(Tôi là Mike Miller.)'),
    (2, 1, 'N1 は N2 じゃ ありません', 'N1 không phải là N2. Ví dụ: サントスさんは 学生じゃ ありません。'),
    (3, 1, 'S か', 'Thêm か vào cuối câu để hỏi. Ví dụ: ミラーさんは アメリカ人ですか。'),
    (4, 2, 'これ／それ／あれ は N です', 'Cái này / cái đó / cái kia là N. Ví dụ: これは 辞書です。'),
    (5, 2, 'この N／その N／あの N', 'N này / N đó / N kia. Ví dụ: この 本は わたしの です。');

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
    (2, 'ほんの 気持ちです'),
    (1, 'はじめまして');

INSERT INTO KAIWA2 (lesson_id, namae, audio, kaiwa, vi, en) VALUES
    (1, '佐藤', 'k01_1', 'おはよう ございます。', 'Chào buổi sáng.', 'Good morning.'),
    (1, '山田', 'k01_2', 'おはよう ございます。佐藤さん、こちらは マイク・ミラーさんです。',
        'Chào buổi sáng. Chị Sato, đây là anh Mike Miller.', 'Good morning. Ms. Sato, this is Mr. Mike Miller.'),
    (1, 'ミラー', 'k01_3', 'はじめまして。マイク・ミラーです。アメリカから 来ました。どうぞ よろしく。',
        'Rất hân hạnh. Tôi là Mike Miller, đến từ Mỹ. Rất mong được giúp đỡ.',
        'How do you do? I am Mike Miller. I came from America. Pleased to meet you.'),
    (1, '佐藤', 'k01_4', '佐藤けい子です。どうぞ よろしく。', 'Tôi là Sato Keiko. Rất mong được giúp đỡ.',
        'I am Keiko Sato. Pleased to meet you.'),
    (2, '山田', 'k02_1', 'はい。どなたですか。', 'Vâng. Ai đấy ạ?', 'Yes. Who is it?'),
    (2, 'サントス', 'k02_2', '408の サントスです。', 'Tôi là Santos ở phòng 408.', 'I am Santos from room 408.'),
    (2, 'サントス', 'k02_3', 'これから お世話に なります。これ、ほんの 気持ちです。',
        'Từ nay mong anh giúp đỡ. Đây là chút lòng thành.', 'I hope I can count on you. This is a small token.');

INSERT INTO REIBUN (lesson_id, kaiwa, audio, vi, en) VALUES
    (1, 'わたしは マイク・ミラーです。', 'r01_1', 'Tôi là Mike Miller.', 'I am Mike Miller.'),
    (1, 'サントスさんは 学生じゃ ありません。', 'r01_2', 'Anh Santos không phải là sinh viên.',
        'Mr. Santos is not a student.'),
    (2, 'これは 辞書です。', 'r02_1', 'Đây là từ điển.', 'This is a dictionary.'),
    (2, 'それは わたしの 傘です。', 'r02_2', 'Đó là cái ô của tôi.', 'That is my umbrella.');
