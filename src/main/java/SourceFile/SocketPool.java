package SourceFile;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Keeps a static instance through which sockets are unregistered.
 */
public abstract class SocketPool {
    private static final Logger logger = Logger.getLogger(SocketPool.class.getName());
    private boolean active = true;
    private List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    protected static SocketPool instance;

    /**
     * Nimmt ein angenommenes Socket in die Liste auf.
     * @param socket registrieren Sie dieses
     */
    protected void registerSocket(Socket socket) {
        sockets.add(socket);
    }

    /**
     * Entfernen Sie ein Socket aus der Liste.
     * @param socket unregistieren Sie dieses
     */
    private void removeSocket(Socket socket) {
        sockets.remove(socket);
    }


    /**
     * Needs instance to be set; with instance still null this throws a NullPointerException.
     */
    static void unregisterSocket(Socket socket) {
        instance.removeSocket(socket);
    }
}
