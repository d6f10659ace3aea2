/*
 * Notification messages. Two carry no data and act purely as signals, one for a count update and
 * one for a failed list fetch. The third wraps a fetched notification list, stored by reference.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Notification;

public class NotificationEvent {

    public static class OnUpdateNotificationCount {

    }

    public static class OnGetNotificationListFailed {

    }

    public static class OnGetNotificationList {

        private final List<Notification> list;

        public OnGetNotificationList(List<Notification> list) {
            this.list = list;
        }

        public List<Notification> getList() {
            return list;
        }
    }


}
