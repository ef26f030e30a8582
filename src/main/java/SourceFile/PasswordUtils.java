/*
 * Builds and classifies access passwords for an evaluation, each kept as an AccessToken whose text
 * starts with the evaluation id and an underscore: evaluation 12 gives "12_" plus the rest. The
 * mode comes from the tokenPractice project setting only for ANONYMOUS_NOGROUPS evaluations, and
 * every other participant type gets GLOBAL_TOKEN. setPasswordMode also removes what the previous
 * mode left behind. The fixed-password helpers add or strip the id prefix on the universal token's
 * text.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PasswordUtils {

    @NonNls
    public static String previewPrefix(int projectId) {
        return prefixFor(projectId) + "vorschau";
    }

    public static boolean isPreviewPassword(@Nullable AccessToken token, @NotNull Evaluation proj) {
        // A missing token is never a preview password.
        if (token == null) {
            return false;
        }
        return Messages.equalsCollated(token.getTextrep(), previewPrefix(proj.getId()));
    }

    public static boolean hasNoPassword(Evaluation ev) {
        return getPasswordMode(ev) == PracticeTokenMode.NO_PASS;
    }

    public static boolean hasFixedPassword(Evaluation ev) {
        return getPasswordMode(ev) == PracticeTokenMode.FIXED_PASS;
    }

    public static boolean hasGlobalToken(Evaluation ev) {
        return getPasswordMode(ev) == PracticeTokenMode.GLOBAL_TOKEN;
    }

    public static PracticeTokenMode getPasswordMode(Evaluation ev) {
        // Only anonymous evaluations without groups read the stored setting; all others report
        // GLOBAL_TOKEN whatever is stored.
        if (ev.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
            return defaultPasswordMode();
        }
        return ProjectSettings.tokenPractice.getMode(ev);
    }

    public static AccessToken newPasswordEntry(Evaluation ev) {
        String prefix = prefixFor(ev.getId());

        // The token text is the prefix plus ten random characters, so evaluation 12 gets "12_"
        // followed by ten characters.
        String rand = RandomUtil.randomString(10);
        return AccessToken.findOrCreateUniversal(ev, prefix + rand, null);
    }

    public static List<AccessToken> getPasswordEntries(Evaluation ev) {
        return AccessToken.findPushedFor(ev);
    }

    public static List<AccessToken> getAllTokenEntries(Evaluation ev) {
        return AccessToken.findPendingFor(ev);
    }

    public static List<AccessToken> getPasswordEntriesFor(Course t) {
        return AccessToken.findAvailableFor(t);
    }

    public static String prefixFor(Integer projectId) {
        // Plain string concatenation, so a null id gives "null_".
        return projectId + "_";
    }

    /**
     * Only one leading run of digits plus underscore is removed: "12_3_x" becomes "3_x", and a
     * string without such a start comes back unchanged.
     */
    @NotNull
    public static String stripPrefix(String s) {
        // remove a leading project prefix such as "12_"
        return s.replaceFirst("^\\d+_", "");
    }

    public static void setPasswordMode(Evaluation ev, PracticeTokenMode mode) {
        // Reads the stored setting directly rather than through getPasswordMode, so the
        // participant-type fallback does not apply here.
        PracticeTokenMode currentMode = ProjectSettings.tokenPractice.getMode(ev);
        // Setting the same mode again returns before any write or deletion.
        if (currentMode == mode) {
            return;
        }

        ProjectSettings.tokenPractice.setMode(ev, mode);

        // Leaving NO_PASS deletes the login shortlink of the universal token.
        if (currentMode == PracticeTokenMode.NO_PASS) {
            ShortlinkService.deleteShortlink(AccessToken.findUniversal(ev), ShortlinkTarget.QUESTOR_LOGIN, ev.getId());
        }

        // Leaving GLOBAL_TOKEN deletes the evaluation's tokens in EVAL scope.
        if (currentMode == PracticeTokenMode.GLOBAL_TOKEN) {
            AccessToken.deleteFor(ev, CodeplanScope.EVAL);
        }
    }

    public static String getFixedPassword(Evaluation ev) {
        String s = newPasswordEntry(ev).getTextrep();
        String prefix = prefixFor(ev.getId());
        // For evaluation 12 and token text "12_abc" the result is "abc"; text that lacks "12_"
        // throws.
        if (s.startsWith(prefix)) {
            return s.substring(prefix.length());
        }
        throw new IllegalStateException("bad fixed pw: it does not start with project prefix.");
    }

    public static void setFixedPassword(Evaluation ev, @NonNls String fixedPassword) {
        String oldPassword = newPasswordEntry(ev).getTextrep();
        // Renames the token text to prefix plus the given password, so "abc" for evaluation 12 is
        // stored as "12_abc".
        AccessToken.renameUniversal(oldPassword, prefixFor(ev.getId()) + fixedPassword);
    }

    public static void setExpiry(Evaluation ev, PracticeTokenMode mode) {
        long expires = System.currentTimeMillis();
        // GLOBAL_TOKEN tokens expire at the current time; other modes get five 365-day years
        // added.
        if (mode != PracticeTokenMode.GLOBAL_TOKEN) {
            // The L suffix keeps the product in long arithmetic: 157,680,000,000 ms would overflow
            // an int.
            expires += 1000L * 60 * 60 * 24 * 365 * 5;
        }
        newPasswordEntry(ev).setExpires(expires);
    }

    public static PracticeTokenMode defaultPasswordMode() {
        return PracticeTokenMode.GLOBAL_TOKEN;
    }

    public static String getLoginUrl(@NotNull Evaluation ev, @Nullable AccessToken token) {
        return ShortlinkService.resolveShortlinkUrl(ShortlinkTarget.QUESTOR_LOGIN, token, ev.getId());
    }

    public static String getPracticeUrl(@NotNull Evaluation ev) {
        // The practice URL is the login URL without a token, a slash, and the previewFlag value.
        return getLoginUrl(ev, null) + "/" + RequestParams.previewFlag.getValue();
    }
}
