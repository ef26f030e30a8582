/*
 * Treats a user as inactive when there is no last login or when it lies before a threshold. The
 * threshold is computed once, at construction, from the current time and the given count via
 * Stuff.minusMonths.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.function.Predicate;

class InactiveAccountFilter implements Predicate<User> {
    private final Instant threshold;

    InactiveAccountFilter(int days) {
        Instant now = Instant.now();
        threshold = Stuff.minusMonths(now, days);
    }

    public boolean isInactive(User user) {
        Long lastLogin = user.getLastLogin();
        // A user who never logged in counts as inactive.
        if (lastLogin == null) {
            return true;
        }
        Instant lastLoginDate = Instant.ofEpochMilli(lastLogin);
        return threshold.isAfter(lastLoginDate);
    }

    @Override
    public boolean test(User user) {
        return isInactive(user);
    }
}
