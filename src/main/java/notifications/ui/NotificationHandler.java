/*
 * Handles messages that load stored notifications from the database and push them into the
 * notifications fragment's list. It also switches between the list card and an empty-state view.
 * Message what 0 refreshes the list: it creates an adapter if the list has none and updates it
 * when rows came back. Message what 1 builds a fresh adapter only when rows exist. Both show the
 * card when there are rows and the empty-state view otherwise, and nothing happens unless the
 * fragment given was a NotificationsFragment.
 */
package notifications.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.database.NotificationDatabase;
import com.samsung.msci.aceh.features.main.presentation.notification.NotificationsFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationHandler extends Handler {
    private NotificationsFragment fragment;
    /**
     * Captured once in the constructor and checked for null only in the what == 1 branch.
     */
    private ComponentActivity activity;

    public NotificationHandler(Fragment fragment2) {
        if (fragment2 instanceof NotificationsFragment) {
            this.fragment = (NotificationsFragment) fragment2;
        }
        // getActivity returns null for a fragment that is not attached, and that keeps the what ==
        // 1 branch from running.
        this.activity = fragment2.getActivity();
    }

    private List loadNotifications() {
        // A detached fragment has no context, so an empty list comes back and the empty state is
        // shown.
        if (this.fragment.getContext() != null) {
            return NotificationDatabase.getDatabase(this.fragment.getContext()).getNotificationDao().getAll();
        }
        return new ArrayList();
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        // i2 starts at 0 (View.VISIBLE) for the empty-state view and becomes 8 (View.GONE) when
        // rows exist.
        int i2 = 0;
        if (i != 0) {
            if (i == 1 && this.fragment != null && this.activity != null) {
                List loadNotifications = loadNotifications();
                if (!loadNotifications.isEmpty()) {
                    NotificationAdapter adapter = new NotificationAdapter(this.fragment, loadNotifications);
                    this.fragment.getListView().setAdapter(adapter);
                }
                this.fragment.getCardView().setVisibility(loadNotifications.isEmpty() ? 8 : 0);
                View emptyStateView = this.fragment.getEmptyStateView();
                if (!loadNotifications.isEmpty()) {
                    i2 = 8;
                }
                emptyStateView.setVisibility(i2);
            }
        } else if (this.fragment != null) {
            List loadNotifications2 = loadNotifications();
            // An adapter is created even for an empty result, so the cast in the update step below
            // never sees null.
            if (((NotificationAdapter) this.fragment.getListView().getAdapter()) == null) {
                NotificationAdapter adapter2 = new NotificationAdapter(this.fragment, loadNotifications2);
                this.fragment.getListView().setAdapter(adapter2);
            }
            // An empty result leaves the adapter's old list in place; only the visibility switch
            // hides it.
            if (!loadNotifications2.isEmpty()) {
                ((NotificationAdapter) this.fragment.getListView().getAdapter()).updateNotifications(loadNotifications2);
            }
            this.fragment.getCardView().setVisibility(loadNotifications2.isEmpty() ? 8 : 0);
            View emptyStateView2 = this.fragment.getEmptyStateView();
            if (!loadNotifications2.isEmpty()) {
                i2 = 8;
            }
            emptyStateView2.setVisibility(i2);
        }
    }
}
