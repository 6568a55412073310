/*
 * Hosts the notification list. It inflates the layout, sets the process default locale to "id",
 * and gives a NotificationLoader a NotificationHandler, this fragment and the host activity so
 * that it can refresh notifications. The getters expose the list, card and empty-state views, and
 * these are looked up before the refresh starts.
 */
package com.samsung.msci.aceh.features.main.presentation.notification;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import java.util.Locale;

import notifications.ui.NotificationHandler;

import app.prayer.ui.NotificationLoader;

public class NotificationsFragment extends Fragment {

    private View emptyStateView;
    private ListView listView;
    private CardView cardView;
    private NotificationLoader presenter;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Locale.setDefault changes the default for the whole process, not only for this fragment.
        Locale lang = new Locale("id");
        Locale.setDefault(lang);

        this.handler = new NotificationHandler(this);
        // requireActivity throws if the fragment is not attached, but an attached activity is
        // guaranteed during onCreateView.
        presenter = new NotificationLoader(handler, this, requireActivity());

        listView = view.findViewById(R.id.lv_notifications);
        cardView = view.findViewById(R.id.cv_notification);
        emptyStateView = view.findViewById(R.id.cl_empty_state);

        // The views are found just above, before this refresh, so the getters already return them
        // when results arrive.
        if (presenter != null) {
            presenter.refreshNotifications();
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // release is called on every resume, including the first one, which comes right after
        // onCreateView.
        if (presenter != null) presenter.release();


    }

    public View getEmptyStateView() {
        return emptyStateView;
    }

    public ListView getListView() {
        return listView;
    }

    public CardView getCardView() { return cardView; }

}
