// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): not served by the
// registry here; a layout whose content, pulled down from its top, starts a refresh (the header
// shows until the refresh is set complete).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Adds the header as a child of this layout, shown only while refreshing, where the real library
 * lays it over the action bar; pulling down more than four touch slops on unscrolled content
 * starts the refresh.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final DefaultHeaderTransformer headerTransformer = new DefaultHeaderTransformer();
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addView(headerTransformer.createHeaderView(context),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setUp(OnRefreshListener listener) {
        this.listener = listener;
        // the header stays above the content
        bringChildToFront(headerTransformer.getHeaderView());
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        headerTransformer.getHeaderView().setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || listener == null) {
            return false;
        }
        View content = getChildCount() > 1 ? getChildAt(0) : null;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && content != null
                && !content.canScrollVertically(-1)
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4) {
            setRefreshing(true);
            listener.onRefreshStarted(content);
            return true;
        }
        return false;
    }
}
