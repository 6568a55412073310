/*
 * Feeds a list of Notification2 items to an Android list view, showing a title, a date and an
 * unread marker on each row. A row is inflated once and then reused through a ViewHolder stored as
 * the view's tag. Tapping a row starts the detail activity with the item's id and then marks the
 * item read. updateNotifications swaps in a new list and asks the list view to redraw.
 */
package notifications.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.notification.NotificationDetailActivity;
import com.samsung.msci.aceh.features.main.presentation.notification.NotificationsFragment;

import model.Notification2;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private NotificationsFragment fragment;
    /**
     * This is a raw list that is cast to Notification2 on every read, so it must hold only that
     * type.
     */
    private List notifications;

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    protected static class ViewHolder {
        View root;
        TextView date;
        TextView title;
        ImageView unreadIndicator;
    }

    public NotificationAdapter(NotificationsFragment notificationsFragment, List list) {
        this.fragment = notificationsFragment;
        this.notifications = list;
    }

    private void openNotification(Notification2 notification, View view) {
        Intent intent = new Intent(this.fragment.requireContext(), NotificationDetailActivity.class);
        intent.putExtra("id", notification.getId());
        this.fragment.startActivity(intent);
        // No notifyDataSetChanged follows, so the unread dot stays visible until the row is next
        // bound.
        notification.setRead(true);
    }

    public void updateNotifications(List list) {
        this.notifications = list;
        // Makes the list view query getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return this.notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The int id is widened to long; this relies on the same Notification2 cast as getView.
        return (long) ((Notification2) this.notifications.get(i)).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Notification2 notification = (Notification2) this.notifications.get(i);
        if (view == null) {
            // The row is inflated with a null parent, so the layout params of the layout's root
            // are ignored.
            view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.notification_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.tv_notification_title);
            viewHolder.date = (TextView) view.findViewById(R.id.tv_notification_date);
            viewHolder.unreadIndicator = (ImageView) view.findViewById(R.id.iv_notification_unread_indicator);
            viewHolder.root = view.findViewById(R.id.root);
            view.setTag(viewHolder);
        }
        // The holder is read back from the tag for both new and recycled rows, so any convertView
        // must have come from this adapter.
        ViewHolder viewHolder2 = (ViewHolder) view.getTag();
        viewHolder2.title.setText(notification.getTitle());
        viewHolder2.date.setText(notification.getDate());
        // 8 and 0 are View.GONE and View.VISIBLE, so the dot shows only for unread items.
        viewHolder2.unreadIndicator.setVisibility(notification.isRead() ? 8 : 0);
        // The listener is rebound on every call so a recycled row opens its current item, not the
        // one it first showed.
        viewHolder2.root.setOnClickListener(clicked -> openNotification(notification, clicked));
        return view;
    }
}
