/*
 * Static helpers wrapping notification channel lookup and creation, a file write and an autofill
 * flag; they hold no state, so calls can come in any order.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

import view.AppView;

/**
 * Static helpers for notification channels, file writes and autofill.
 */
public abstract class NotificationHelper {

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been registered, so callers must handle
        // that case.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    /**
     * Builds, but does not register, a channel with the id getFallbackChannel looks up, at default
     * importance.
     */
    public static NotificationChannel createFallbackChannel(String name) {
        return createChannel(
                "fcm_fallback_notification_channel",
                name,
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static NotificationChannelGroup createChannelGroup(String groupId, CharSequence name) {
        return new NotificationChannelGroup(groupId, name);
    }

    /** Intentionally empty. */
    public static void prepare() {
    }

    public static void writeFile(Path path, byte[] bytes, OpenOption[] options) throws IOException {
        // With an empty options array Files.write creates the file or truncates an existing one
        // before writing.
        Files.write(path, bytes, options);
    }

    public static void markAutofillImportant(AppView appView) {
        appView.setImportantForAutofill(AppView.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
