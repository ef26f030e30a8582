/*
 * Starts the login server. main switches AWT to headless mode, initializes the program and then
 * blocks in serve. The constructor prepares everything before the first client: it connects the
 * server database, gives a new database its schema and first manager account, starts the job
 * runner and opens the TLS server socket from the key stores named in the class comment. serve
 * then accepts connections one after another, registering each socket with the pool before a
 * ClientHandler takes it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;

/**
 * The login server of the survey program: serves the protocol of {@link ServerConnection} to its
 * clients, one {@link ClientHandler} per connection, and runs the server jobs.
 * <p>
 * Settings (stored under the node of this class, see {@code de.talvano.common.UpdateFile}):
 * {@code zensusserver.port}, the database that {@code server.tellclient.database} names with its
 * {@code db.<name>.*} keys, and {@code zensusserver.admin.name} and
 * {@code zensusserver.admin.password}, the first manager account of a new database. The key
 * stores {@code srv_priv_store} and {@code cl_pub_store} are read from the class path.
 */
public class ZensusServer extends SocketPool {
    private static final Logger LOG = Logger.getLogger(ZensusServer.class.getName());

    private final SSLServerSocket serverSocket;

    public static void main(String[] args) throws Exception {
        // The headless property must be set before any AWT class is loaded, so it comes first; the
        // server then needs no display.
        System.setProperty("java.awt.headless", "true");
        Initializer.initialize(null, "zensusserver");
        new ZensusServer().serve();
    }

    /**
     * Connects the server database, creates the schema and the first manager account on an empty
     * one, starts the server jobs and opens the server socket, which requires client certificates.
     */
    public ZensusServer() throws IOException, SQLException, DatabaseException {
        Initializer.getDbmsConfig().connect(DatabaseFactory.getServerDatabase());
        // Only an empty database gets the schema, the ready step and the first account; on an
        // existing database these steps are skipped, so changing the admin settings later creates
        // no account.
        if (DatabaseSchema.isSchemaMissing()) {
            LOG.log(Level.INFO, "Creating the schema of a new server database");
            DatabaseSchema.createSchema(SurveyType2.QUESTOR_PRO);
            Initializer.onDatabaseReady();
            createFirstAccount(Config.get("zensusserver.admin.name"), Config.get("zensusserver.admin.password"));
        }
        JobFactoryRegistry.getInstance().startRunner();

        serverSocket = (SSLServerSocket) TlsContextFactory.createSslContext(
                "srv_priv_store", "KEYSTORE_PASSWORD".toCharArray(),
                "cl_pub_store", "KEYSTORE_PASSWORD".toCharArray())
                .getServerSocketFactory().createServerSocket(Config.getInt("zensusserver.port"));
        // With client authentication required, the TLS handshake fails for every client that
        // presents no certificate the client store accepts.
        serverSocket.setNeedClientAuth(true);
        // instance is assigned only after the database, the job runner and the socket are set up,
        // so it never refers to a server whose socket failed to open.
        instance = this;
    }

    /**
     * The first manager account, made as the exam program makes its user on a new database: past
     * the root area's id, with the global evaluations of the survey program, coordination of the
     * root area.
     */
    private static void createFirstAccount(String name, String password) {
        Initializer.getDbmsSettings().nextSequence("fachseq");
        GlobalEvaluation.loadAll(SurveyType2.QUESTOR_PRO);
        User user = User.create(name, password, false, AreaRole.MANAGE, "", "", "", null);
        user.updateFachs(List.of(Area2.getRoot()));
        user.save();
    }

    /**
     * Hands each accepted connection to a new {@link ClientHandler} until the server socket is
     * closed.
     */
    public void serve() throws IOException {
        LOG.log(Level.INFO, "Serving clients on port " + serverSocket.getLocalPort());
        while (!serverSocket.isClosed()) {
            // accept blocks until a client connects; closing the socket from another thread makes
            // it throw SocketException, which ends the loop through the exception rather than
            // through the isClosed test.
            Socket socket = serverSocket.accept();
            registerSocket(socket);
            new ClientHandler(socket);
        }
    }
}
