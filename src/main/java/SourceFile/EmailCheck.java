package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Email addresses can be checked against different criteria.
 * This class provides the general means to define a check as well as a set of
 * predefined checks.
 */
public abstract class EmailCheck {

    /**
     * Addresses rejected in the most recent run, sorted with the message collator; null before the
     * first run.
     */
    protected SortedSet<String> invalidAddresses;

    /**
     * Checks run in list order: invalid addresses are filtered before duplicates are looked for.
     */
    @NotNull
    public static List<EmailCheck> createChecks() {
        List<EmailCheck> checks = new ArrayList<>();
        checks.add(new InvalidEmailFilter());
        checks.add(new DuplicateEmailChecker());
        return checks;
    }

    /**
     * Check the address against some criterion.
     *
     * @param address the address to be checked
     * @param rest    the addresses currently considered valid
     * @return {@code false} if the address was identified as invalid.
     */
    protected abstract boolean checkAddress(String address, Set<String> rest);

    protected abstract String getCheckName();

    /**
     * Adds nothing when no address failed; otherwise the check name, one address per line and a
     * blank line.
     */
    protected void appendErrors(StringBuilder s) {
        if (invalidAddresses == null || invalidAddresses.isEmpty()) {
            return;
        }
        String cn = getCheckName();
        if (cn != null) {
            s.append(cn);
        }
        for (String a : invalidAddresses) {
            s.append('\n').append(a);
        }
        s.append("\n\n");
    }

    /**
     * Progress continues from progressCount so several checks share one bar; cancellation is
     * tested before every address.
     */
    public void checkAddresses(String[] addresses, Set<String> rest, ProgressReporter2 pr, int progressCount, int progressTotal) throws DataException {
        // Reset on every run so errors from an earlier run are not reported again.
        invalidAddresses = new TreeSet<>(Messages.getCollator());
        int i = progressCount;
        for (String a : addresses) {
            pr.checkCanceled();
            pr.fireProgress(i++, progressTotal, "E-Mail-Adressen prüfen", "Prüfe " + a);
            if (!checkAddress(a, rest)) {
                invalidAddresses.add(a);
            }
        }
    }

}
