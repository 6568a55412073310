/*
 * Declares a single void callback, onResult, taking no arguments, for implementers.
 */
package app.quran.audio;

public interface Callback {
    void onResult();
}
