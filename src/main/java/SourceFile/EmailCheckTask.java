/*
 * Runs each EmailCheck in turn over all addresses, all of them sharing one sorted set that starts
 * with every address, and lets the caller fetch that set and show the collected errors. Progress
 * counts one step per address per check, and the task can be canceled between addresses.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class EmailCheckTask extends ActionTask {

    protected String[] addresses;
    protected List<EmailCheck> checks;
    /**
     * Sorted with the collator, so addresses it treats as equal are kept once.
     */
    private SortedSet<String> validAddresses;

    public EmailCheckTask(String[] addresses, List<EmailCheck> checks) {
        this.addresses = addresses;
        this.checks = checks;
    }

    @Override
    public void execute() throws DataException {
        // Without addresses, no check runs.
        if (addresses == null) {
            return;
        }
        // One step per address and check: 10 addresses and 2 checks give 20 steps.
        int total = addresses.length * checks.size();
        validAddresses = new TreeSet<>(Messages.getCollator());
        Collections.addAll(validAddresses, addresses);
        fireProgress(0, "E-Mail-Adressen prüfen", "");
        int offset = 0;
        for (EmailCheck c : checks) {
            c.checkAddresses(addresses, validAddresses, this, offset, total);
            // The offset moves on by one pass, so the second check reports from 10 on.
            offset += addresses.length;
        }
    }

    @Override
    public String getName() {
        return "E-Mail-Adressen prüfen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    /**
     * The shared set as it stands after the checks, as an array.
     */
    public String[] getValidAddresses() {
        return validAddresses.toArray(new String[validAddresses.size()]);
    }

    /**
     * Shows all errors in one dialog and returns true; false when no check found any.
     */
    public boolean hasErrors() {
        StringBuilder s = new StringBuilder();
        for (EmailCheck check : checks) {
            check.appendErrors(s);
        }
        if (s.length() > 0) {
            ComponentFactory.showTitledDialog("Fehler", s.toString());
            return true;
        }
        return false;
    }
}
