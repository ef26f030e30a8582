/*
 * Models a planned server shutdown stored in the serverclosed table: start, optional estimated
 * stop, reason and contact. It also holds whether the shutdown has begun and how many whole
 * minutes are left, both computed against a database time given to the constructor. loadAll reads
 * the rows not yet performed in start order, and getNextShutdown returns the earliest. save
 * updates the row for a start time that a pending shutdown already has, or inserts a new one. The
 * database handle and the default contact are read from Initializer and Config when the class
 * loads.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class ServerShutdown {

    private static final Logger logger = Logger.getLogger(ServerShutdown.class.getName());

    /**
     * True for instances built from a row; only the protected no-argument constructor sets it
     * false.
     */
    private boolean valid = true;

    private Date startTime;
    private Date estimatedStopTime;
    @NonNls
    private String reason = "n/a";
    @NonNls
    private String contact = "n/a";

    /**
     * Whole minutes from the database's current time to the start, never negative.
     */
    private int minutesUntilStart;
    private boolean alreadyStarted;

    private static Database database = Initializer.getDbmsConfig();
    private static String defaultContact = Config.get("zensusserver.contact");
    private final static ServerShutdown placeholder = new ServerShutdown();

    protected ServerShutdown() {
        valid = false;
    }

    /**
     * @param now
     *            Datum/Uhrzeit bezogen auf die Datenbank
     * @param start
     *            Datum/Uhrzeit bezogen auf die Datenbank
     * @param stop
     *            Datum/Uhrzeit bezogen auf die Datenbank
     */
    public ServerShutdown(Timestamp now, Timestamp start, Timestamp stop,
            String reason, String contact) {
        // start is required, while a null stop leaves the estimated stop time null.
        this.startTime = new Date(start.getTime());

        this.estimatedStopTime = stop == null ? null : new Date(stop.getTime());

        // A blank reason or contact keeps the "n/a" default. reason must be non-null because it is
        // trimmed, while a null contact is allowed.
        if (reason.trim().length() > 0) {
            this.reason = reason;
        }
        if (contact != null && contact.trim().length() > 0) {
            this.contact = contact;
        }

        alreadyStarted = (start.getTime() <= now.getTime());
        // Milliseconds are divided down to whole minutes, truncating toward zero, and then
        // clamped. A start 90 seconds after now gives 1; a start two minutes before now gives -2
        // and then 0.
        minutesUntilStart = (int) ((start.getTime() - now.getTime()) / (1000 * 60));
        if (minutesUntilStart < 0) {
            minutesUntilStart = 0;
        }
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEstimatedStopTime() {
        return estimatedStopTime;
    }

    public String getReason() {
        return reason;
    }

    public String getContact() {
        return contact;
    }

    public int getMinutesUntilStart() {
        return Math.max(0, minutesUntilStart);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerShutdown)) {
            return false;
        }

        ServerShutdown other = (ServerShutdown) o;

        // Only contact, reason, start and estimated stop are compared. Two loads of the same row
        // at different moments are therefore equal even though their minutes until start differ.
        if (!contact.equals(other.contact)) {
            return false;
        }
        if (!reason.equals(other.reason)) {
            return false;
        }
        if (!startTime.equals(other.startTime)) {
            return false;
        }

        // The stop time may be absent, so it is compared null-safely.
        if (estimatedStopTime != null) {
            if (!estimatedStopTime.equals(other.estimatedStopTime)) {
                return false;
            }
        } else {
            if (other.estimatedStopTime != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Liefert geplantes ServerShutdown (falls vorhanden).
     * 
     * @return geplantes ServerShutdown
     */
    public static ServerShutdown getNextShutdown() {
        if (!database.isAvailable()) {
            return null;
        }

        // loadAll sorts by start time, so the first element is the earliest pending shutdown. A
        // null result covers both an unavailable database and no pending rows.
        ServerShutdown[] all = loadAll();
        if (all == null) {
            return null;
        }

        return all[0];
    }

    /**
     * Liefert alle geplanten ServerShutdowns (falls vorhanden).
     * 
     * @return array ServerShutdowns
     */
    public static ServerShutdown[] loadAll() {
        return query("SELECT starttime, estimatedstoptime, reason, contact FROM serverclosed "
                + "WHERE performed=?" + " ORDER BY starttime", Boolean.FALSE);
    }

    /**
     * @return ServerShutdown[] or <code>null</code> if none found
     */
    private static ServerShutdown[] query(@NonNls String sql, Boolean performed) {
        try (AbstractQuery stmt = database.prepare(sql)) {
            // The performed parameter is bound only when a value is given.
            if (performed != null) {
                stmt.setBoolean(1, performed);
            }

            ResultSetWrapper rs = stmt.executeQuery();

            ServerShutdown[] ssds = null;
            Vector vsd = new Vector();
            while (rs.next()) {
                Timestamp start = rs.getTimestamp(1);
                Timestamp stop = rs.getTimestamp(2);
                String reason = rs.getString(3);
                String contact = rs.getString(4);

                // The database clock is read for each row, so minutes until start are measured
                // against database time, not the client's.
                Timestamp now = database.getCurrentTimestamp();
                vsd.add(new ServerShutdown(now, start, stop, reason, contact));
            }
            // No rows gives null, not an empty array.
            if (!vsd.isEmpty()) {
                ssds = new ServerShutdown[vsd.size()];
                for (int i = 0; i < vsd.size(); i++) {
                    ssds[i] = (ServerShutdown) vsd.elementAt(i);
                }
            }

            return ssds;
        }
    }

    public static String formatDate(Date x) {
        return Stuff.formatDateTime(x);
    }

    @Override
    public String toString() {
        String from = formatDate(startTime);
        String to = "n/a";
        if (estimatedStopTime != null) {
            to = formatDate(estimatedStopTime);
        }

        // A missing stop time prints n/a in the second position, and the reason is quoted.
        return "shutdown: " + from + ", " + to + ", \"" + reason + "\", "
                + contact;
    }

    public static void save(Date from, Date to, String reason, String contact) {
        ServerShutdown[] all = loadAll();
        boolean found = false;
        if (all != null) {
            // A pending shutdown with exactly the same start, compared to the millisecond by
            // Date.equals, turns the save into an update.
            for (int i = 0; !found && i < all.length; i++) {
                if (all[i].getStartTime().equals(from)) {
                    // List already contains a shutdown at this time
                    found = true;
                }
            }
        }

        String sql;
        if (found) {
            sql = "UPDATE serverclosed SET "
                    + "starttime=?, "
                    + "   estimatedstoptime=?, "
                    + "   reason=?, "
                    + "   contact=? "
                    + "WHERE starttime=?";
        } else {
            sql = "INSERT INTO serverclosed "
                    + "(starttime, estimatedstoptime, reason, contact, performed) "
                    + "VALUES (?, ?, ?, ?, ?)";
        }

        // On update, the start is bound both as the new value and as the WHERE key, so the row
        // keeps its start time.
        try (AbstractQuery stmt = database.prepare(sql)) {
            stmt.setTimestamp(1, new Timestamp(from.getTime()));

            // A missing stop time is stored as SQL NULL.
            if (to != null) {
                stmt.setTimestamp(2, new Timestamp(to.getTime()));
            } else {
                stmt.setNull(2, Types.TIMESTAMP);
            }

            stmt.setString(3, reason);

            // The contact falls back to the configured default contact and then to SQL NULL.
            if (contact != null) {
                stmt.setString(4, contact);
            } else if (defaultContact != null) {
                stmt.setString(4, defaultContact);
            } else {
                stmt.setNull(4, Types.VARCHAR);
            }

            if (found) {
                stmt.setTimestamp(5, new Timestamp(from.getTime()));
            } else {
                // not performed yet (only possible on insert, not on update)
                stmt.setBoolean(5, false);
            }

            stmt.executeUpdate();
        }
    }

}
