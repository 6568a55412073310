package app.quran.model;

/** A text size of R.array.quran_textsize: its code (S, M, L), its label and its size in sp. */
public class TextSizeOption {
    public String value;
    public String label;
    public int size;
}
