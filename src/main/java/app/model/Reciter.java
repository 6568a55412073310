package app.model;

/** A reciter as the settings list it: the stored id and the name shown. */
public class Reciter {
    public String id;
    public String name;
}
