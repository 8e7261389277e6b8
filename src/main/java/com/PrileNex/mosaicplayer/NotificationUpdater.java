/*
 * Runnable that requestUpdate posts. It rebuilds the notification and, only when
 * updateNotification reports a change, posts it under the notification_label id or cancels every
 * notification when none was built.
 */
package com.PrileNex.mosaicplayer;

class NotificationUpdater
    implements Runnable
{

    NotificationUpdater(NotificationController notificationController)
    {
        this.notificationController = notificationController;
    }

    public void run()
    {
        if(notificationController.updateNotification())
            if(notificationController.notification != null)
                notificationController.notificationManager.notify(R.string.notification_label, notificationController.notification);
            else
                notificationController.notificationManager.cancelAll();
    }

    final NotificationController notificationController;
}
