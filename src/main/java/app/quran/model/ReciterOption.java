package app.quran.model;

import app.model.Reciter;

/** A reciter of R.array.quran_reciter with the folder its recitations are stored under. */
public class ReciterOption extends Reciter {
    public String path;
}
