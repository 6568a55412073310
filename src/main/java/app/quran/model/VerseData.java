package app.quran.model;

/** One verse as the database holds it. */
public class VerseData {
    public String arabic;
    public String translation;
    public String transcription;
}
