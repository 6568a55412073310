package dao;

import java.util.List;

import model.Notification2;

/**
 * Room DAO of the notification inbox (table notifications); NotificationDaoImpl implements it.
 */
public interface NotificationDao {

    void update(Notification2 notification);

    void insertAll(List<Notification2> notifications);

    List<Notification2> getUnread();

    Notification2 getById(long id);

    List<Notification2> getAll();

    void deleteByIds(List<Long> ids);
}
