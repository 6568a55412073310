/*
 * Declares a single void callback, onDismiss, taking no arguments, for implementers.
 */
package app.quran.audio;

public interface Listener {
    void onDismiss();
}
