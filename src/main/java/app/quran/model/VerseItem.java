package app.quran.model;

/**
 * One row of the verse list. Each text array holds the same text twice, and audioPaths holds the
 * verse's audio file on the two storage locations.
 */
public class VerseItem {
    public String[] arabic;
    public String[] translation;
    public String[] transcription;
    public String[] audioPaths;
    public boolean bookmarked;
    public boolean lastRead;
    public boolean active;
    public int verseId;
}
