/*
 * Holds one grammar point read from the grammar table: its row id, decoded title and content,
 * lesson number and bookmark flag. The adapter shows these values and updates the bookmark.
 */
package japanese.minano.grammar;

public class GrammarItem {
    /**
     * 0 means not bookmarked; any other value is shown as bookmarked, and the adapter writes 0 or
     * 1.
     */
    private int bookmark;
    private int id;
    private int lessonNumber;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setLessonNumber(int lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    public String getContent() {
        return content;
    }
}
