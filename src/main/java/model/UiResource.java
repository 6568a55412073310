package model;

/**
 * A view the intro page's handler is told about (GettingStartedHandler's messages 0-2); the
 * handler only logs, so nothing of it is read.
 */
public class UiResource {
}
