/*
 * Static holder for a single Application. Each setApplication call replaces the one stored, and
 * every caller of getInstance gets the last one set.
 */
package SourceFile;

/**
 * Keeps the application that notifications (message dialogs of background tasks) are shown
 * over; {@link Application} registers itself here when it is constructed.
 */
public class NotificationSettings {

    private static Application application;

    public static void setApplication(Application application) {
        NotificationSettings.application = application;
    }

    /**
     * The registered application, or null before one is constructed.
     */
    public static Application getInstance() {
        return application;
    }
}
