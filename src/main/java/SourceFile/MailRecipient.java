/*
 * Holds an account's login name, full name, email, role, flags and password data, together with a
 * bounded history of password hashes. setKey hashes a new password and appends it to that history,
 * and matchesKey checks a password against every stored hash. setTokens and joinTokens convert the
 * history to and from a comma-separated string. Equality goes by id, and ordering by collated
 * login name.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailRecipient
                           implements Serializable, Cloneable, Comparable {
    Integer id;
    String name;
    private String encodedKey;
    boolean active;
    AreaRole type;
    String displayName;
    String note;
    String address;
    Long createdAt;
    Long sentAt;
    Integer sortOrder;
    String title;
    boolean confirmed;
    List<String> tokens;
    Instant validUntil;

    public MailRecipient(String name, boolean active,
                               AreaRole type,
                               String displayName, String address,
                               String note, String title,
                               boolean confirmed) {
           // The login name is stored lower-cased by Messages.toLowerCaseLocale, the id stays null
           // and the hash history starts empty.
           this.active = active;
           this.type = type;
           this.name = Messages.toLowerCaseLocale(name);
           this.note = note;
           this.address = address;
           this.displayName = displayName;
           this.title = title;
           this.createdAt = null;
           this.sortOrder = null;
           this.confirmed = confirmed;
           this.tokens = new ArrayList<String>(0);
       }

    /**
     * Leaves tokens null, so setTokens must run before setKey, matchesKey or joinTokens.
     */
    MailRecipient() {

    }

    @Override
    protected Object clone() {
        MailRecipient clone;
        try {
            // Shallow copy, except that the id is cleared, so the copy equals nothing but itself,
            // and the token list is copied, so its changes stay apart. It returns null if cloning
            // is refused.
            clone = (MailRecipient)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        clone.id = null;
        if (tokens != null) {
            clone.tokens = new ArrayList<String>(tokens);
        }
        return clone;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getName() {
        return name;
    }

    /**
     * The full name, or the login name where no full name is set.
     */
    public String getPasswordHashValue() {
        if (!Stuff.isBlank(displayName)) {
            return displayName;
        } else {
            return name;
        }
    }

    public String getPasswordHash() {
        return encodedKey;
    }

    /**
     * True for an account whose password is the LDAP directory's (the ldap flag), not a local one.
     */
    public boolean usesLdap() {
        return confirmed;
    }

    public void setKey(String key, boolean encode) {
        if (encode) {
            // A fresh salt is used for each hash, and sentAt is stamped with the change time. With
            // encode false the key is stored as given and the history is left alone.
            encodedKey = PasswordHasher.hash(key, PasswordHasher.newSalt());
            sentAt = Instant.now().toEpochMilli();
            addToken(encodedKey);
        } else {
            encodedKey = key;
        }
    }

    private void addToken(String token) {
        int max = getMaxTokens();
        // A limit of zero turns the history off. At the limit only the oldest entry is removed, so
        // with limit 3, [a,b,c] plus d becomes [b,c,d].
        if (max == 0) {
            return;
        }

        if (tokens.size() >= max) {
            tokens.remove(0);
        }
        tokens.add(token);
    }

    boolean matchesKey(char[] password) {
        String pw = new String(password);
        // Checks the history, not encodedKey; an empty history matches nothing.
        return StreamEx.of(tokens)
                .anyMatch(token -> PasswordHasher.matches(pw, token));
    }

    public static int getMaxTokens() {
        return SystemSettings.PASSWORD_HISTORY_SIZE
                .getValue(Evaluation.getCurrentContext());
    }

    void setTokens(@Nullable String list) {
        // A null or empty string gives an empty list; "h1,h2" gives [h1,h2].
        if (list == null || list.isEmpty()) {
            tokens = new ArrayList<String>(0);
        } else {
            tokens = StreamEx
                    .split(list, ",")
                    .toList();
        }
    }

    @Nullable
    String joinTokens() {
        // An empty history gives null rather than "".
        if (tokens.isEmpty()) {
            return null;
        }
        return StreamEx.of(tokens).joining(",");
    }

    public String getFullName() {
        return displayName;
    }

    public String getEmail() {
        return address;
    }

    public String getPhone() {
        return note;
    }

    public @NotNull String getDisplayAddress(boolean html) {
        // Full name, or login name when blank, followed by the email in angle brackets; with html
        // true the brackets become &lt; and &gt;.
        String plain = getPasswordHashValue() + " <" + getEmail() + ">";
        if (!html) {
            return plain;
        } else {
            return StringEscapeUtils.escapeHtml4(plain);
        }
    }

    public String getNote() {
        return title;
    }

    public int compareByName(@NotNull MailRecipient o) {
        return Messages.compareCollated(getName(), o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailRecipient)) {
            return false;
        }
        // An instance without an id equals only itself, and its hashCode is 0.
        if (id == null) {
            return false;
        }
        MailRecipient rhs = (MailRecipient)obj;
        if (!id.equals(rhs.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public Long getLastLogin() {
        return createdAt;
    }

    public Long getPasswordDate() {
        return sentAt;
    }

    @Nullable
    public Instant getValidUntil() {
        return validUntil;
    }

    public boolean isFachCoordination() {
        return active;
    }

    public AreaRole getRole() {
        return type;
    }

    public void clearAccess() {
        sortOrder = 0;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareByName((MailRecipient)o);
    }

    public void markSent() {
        // Stamps createdAt, the value getLastLogin returns.
        createdAt = Instant.now().toEpochMilli();
    }
}
