/*
 * Holds one vocabulary entry: id, kanji, hiragana, meaning, an mp3 field, lesson number and
 * bookmark flag. The id defaults to -1, the strings to empty and the numbers to 0.
 */
package japanese.minano.vocabulary.study;

//data type to store content (word)
public class VocabularyWord {

	/**
	 * Stays -1 until setId runs; the adapter builds its bookmark update clause from this id.
	 */
	private int id=-1;
	int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public void setKanji(String kanji) {
		this.kanji = kanji;
	}

	private String kanji="", hiragana="", meaning="", mp3="";
	public String getKanji() {
		return kanji;
	}

	public void setId(int id) {
		this.id = id;
	}	

	public void setHiragana(String hiragana) {
		this.hiragana = hiragana;
	}

	public String getHiragana() {
		return hiragana;
	}

	void setLesson(int lesson) {
		this.lesson = lesson;
	}

	/**
	 * A bookmark of 0 means not bookmarked; the adapter treats any other value as bookmarked.
	 */
	private int lesson=0, bookmark=0;
	
	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}	

	public String getMeaning() {
		return meaning;
	}
	
	public int getId() {
		return id;
	}
}
