package scroll;

import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.ObservableScrollView;

/**
 * Told of every scroll of an ObservableScrollView.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
