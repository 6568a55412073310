package app.quran.model;

/** One saved bookmark with the surah details shown beside it. */
public class BookmarkItem {
    public int id;
    public String suraId;
    public String suraName;
    public String verse;
    public String juzName;
    public String description;
    public String suraTranslation;
    private long timestamp;
    private int removed;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRemoved(int removed) {
        this.removed = removed;
    }
}
