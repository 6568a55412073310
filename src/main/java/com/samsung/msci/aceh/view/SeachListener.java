/*
 * Callbacks for a search UI: setup, each query, closing, and after closing.
 */
package com.samsung.msci.aceh.view;

public interface SeachListener {
    void onInitSearch();
    void onSearch(String query);
    void onClose();
    void onSearchClosed();
}
