package SourceFile;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;

public class EmbeddedTomcatServer {

    private static final Logger LOGGER = Logger.getLogger(EmbeddedTomcatServer.class.getName());

    /**
     * The state values which indicate whether the tomcat service is active.
     */
    private static final Set<LifecycleState> ACTIVE_STATES = Set.of(
            LifecycleState.STARTED, LifecycleState.STARTING, LifecycleState.STARTING_PREP,
            LifecycleState.INITIALIZING, LifecycleState.INITIALIZED);

    /**
     * Singleton-instance.
     */
    private static EmbeddedTomcatServer INSTANCE = null;

    /**
     * The tomcat.
     */
    private Tomcat tomcat;

    /**
     * Indicates whether this server is started.
     */
    private boolean isServiceActive() {
        return ACTIVE_STATES.contains(this.tomcat.getService().getState());
    }

    /**
     * Stops the web server synchronously.
     */
    @SneakyThrows
    private void stopServer() {
        // Stops, waits for the server to finish, then destroys it; the lifecycle failure surfaces
        // as an IOException.
        try {
            this.tomcat.stop();
            this.tomcat.getServer().await();
            this.tomcat.destroy();
        } catch (LifecycleException e) {
            throw new IOException("could not stop server", e);
        }
    }

    /**
     * Stops the WebServer (synchronously).
     */
    public static synchronized void shutdown() {
        // Throws when there is no instance or its service is not active.
        if (!isRunning()) {
            throw new IllegalStateException("not started");
        }
        INSTANCE.stopServer();
        // Cleared only after a successful stop, so a failed stop keeps the instance.
        INSTANCE = null;
    }

    /**
     * @return true when the WebServer exists and its service is active.
     */
    public static boolean isRunning() {
        return INSTANCE != null && INSTANCE.isServiceActive();
    }
}
