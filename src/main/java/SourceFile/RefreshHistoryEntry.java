package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Repräsentiert einen Eintrag in der History des Stud.IP-Auffrischens
 */
public class RefreshHistoryEntry {
    /**
     * Each entry is stored as "timestamp|persons|events", and entries are joined with "#".
     */
    private int changedPersons, changedEvents;
    private long timestamp;

    /**
     * Erzeugt eine Instanz
     *
     * @param changedPersons Anzahl der geänderten Personen
     * @param changedEvents  Anzahl der geänderten Veranstaltungen
     */
    private RefreshHistoryEntry(int changedPersons, int changedEvents) {
        timestamp = System.currentTimeMillis();
        this.changedPersons = changedPersons;
        this.changedEvents = changedEvents;

    }

    private RefreshHistoryEntry(String entry) {
        // Fewer than three fields yields an all-zero entry, while non-numeric fields throw
        // NumberFormatException.
        String[] fields = entry.split("\\|");
        if (fields.length < 3) {
            timestamp = 0;
            changedPersons = 0;
            changedEvents = 0;
        } else {
            timestamp = Long.parseLong(fields[0]);
            changedPersons = Integer.parseInt(fields[1]);
            changedEvents = Integer.parseInt(fields[2]);
        }
    }

    @NonNls
    private String serialize() {
        return String.valueOf(timestamp) + "|" + changedPersons + "|" + changedEvents;
    }

    /**
     * Gibt den Eintrag als String zurück
     *
     * @return Zeitpunkt/gändere Person/geänderte Veranstaltungen als String
     */
    @Override
    public String toString() {
        return "Zeitpunkt: " + Stuff.formatDateTime(new Date(timestamp)) + ", geänderte Personen: " + changedPersons + ", geänderte Veranstaltungen: " + changedEvents;
    }

    /**
     * Lädt die History für den angegebenen Zensus-Kontext
     *
     * @param area der Zensus-Kontext
     * @return eine Liste der History-Einträge
     */
    public static List<RefreshHistoryEntry> loadHistory(Area2 area) {
        List<RefreshHistoryEntry> history = new LinkedList<>();
        String serializedHistory = StudIpSettings.studIpRefreshInfo.getString(area.getUnpublishedEvaluations());
        if (serializedHistory.isEmpty()) {
            return history;
        }

        // Empty segments and the "0|0|0" placeholder are dropped, then only the first two entries
        // (the newest) are kept.
        for (String historyEntry : serializedHistory.split("#")) {
            if (historyEntry.isEmpty()) {
                continue;
            }
            if ("0|0|0".equals(historyEntry)) {
                continue;
            }
            RefreshHistoryEntry newEntry = new RefreshHistoryEntry(historyEntry);
            history.add(newEntry);

        }
        while (history.size() > 2) {
            history.remove(history.size() - 1);
        }
        return history;
    }

    /**
     * speichert einen neuen Eintrag in der History und schneidet ggf. den letzten weg
     *
     * @param area         der Kontext
     * @param changedPersons Anzahl der geänderten Personen
     * @param changedEvents  Anzahl der geänderten Veranstaltungen
     */
    static void addEntry(Area2 area, int changedPersons, int changedEvents) {
        List<RefreshHistoryEntry> entries = loadHistory(area);
        // The new entry goes to the front; with two stored entries this gives [new, e1, e2], and
        // only [new, e1] is written back.
        entries.add(0, new RefreshHistoryEntry(changedPersons, changedEvents));
        StringBuilder entriesString = new StringBuilder();
        for (int i = 0; i < 2 && i < entries.size(); i++) {
            RefreshHistoryEntry entry = entries.get(i);
            entriesString.append(entry.serialize());
            entriesString.append("#");
        }
        // Removes the trailing "#", for example "a#b#" becomes "a#b".
        if (entriesString.length() > 1) {
            entriesString.deleteCharAt(entriesString.length() - 1);
        }
        StudIpSettings.studIpRefreshInfo.setString(area.getUnpublishedEvaluations(), entriesString.toString());

    }
}
