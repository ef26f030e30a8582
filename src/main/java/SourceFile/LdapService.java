/*
 * Connects to the configured directory through JNDI, looks up users and groups, checks passwords
 * and copies directory data into local user accounts and area memberships. openContext binds with
 * the stored service account; findUser and findGroup then run a subtree search below a DN built by
 * toOuDn and accept a result only when exactly one entry matches. Passwords are checked by a
 * second, short-lived bind as the found entry's DN in authenticate. Every setting is read afresh
 * from the current evaluation, and the public methods that open a context close it through
 * closeContext before returning on the shown paths.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LdapService {
    private static final Logger logger = Logger.getLogger(LdapService.class.getName());

    /**
     * Binds with the configured service login and password and logs failures; returns null when
     * the bind fails, and callers own the returned context and must pass it to closeContext.
     */
    @Nullable
    public static DirContext openContext() {
        Evaluation eval = Evaluation.getCurrent();
        return createContext(
                LdapConfig.serverLogin.readValue(eval),
                LdapConfig.serverPassword.readValue(eval), true
        );
    }

    /**
     * Builds the JNDI environment step by step: provider URL, TLS and a custom socket factory for
     * "ldaps:" URLs, an authentication mechanism only when configured, and principal and
     * credentials only when a login is given. Returns null instead of throwing on failure;
     * authenticate passes logErrors false so that a rejected user password does not appear as a
     * context error in the log.
     */
    @Nullable
    private static DirContext createContext(String login, String password, boolean logErrors) {
        Evaluation eval = Evaluation.getCurrent();
        var context = new Hashtable<>();
        context.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String serverAddress = LdapConfig.serverAddress.readValue(eval);
        context.put(Context.PROVIDER_URL, serverAddress);
        if (serverAddress.startsWith("ldaps:")) {
            context.put(Context.SECURITY_PROTOCOL, "tls");
            context.put("java.naming.ldap.factory.socket", "de.talvano.zensus.exchange.ldap.LdapSSLSocketFactory");
        }
        String serverAuth = LdapConfig.serverAuth.readValue(eval);
        // Leaving the mechanism unset lets JNDI choose "none" without a principal and "simple"
        // with one.
        if (!Stuff.isEmpty(serverAuth)) {
            context.put(Context.SECURITY_AUTHENTICATION, serverAuth);
        }
        // The password is nested under the login check, so a password without a login is never
        // sent.
        if (!Stuff.isEmpty(login)) {
            context.put(Context.SECURITY_PRINCIPAL, login);
            if (!Stuff.isEmpty(password)) {
                context.put(Context.SECURITY_CREDENTIALS, password);
            }
        }
        try {
            return new InitialDirContext(context);
        } catch (NamingException e) {
            if (logErrors) {
                logger.log(Level.SEVERE, "error creating LDAP context", e);
            }
            return null;
        }
    }

    /**
     * Accepts null, so callers may call it in finally blocks whether or not a context was opened;
     * a failure while closing is logged and not rethrown.
     */
    public static void closeContext(DirContext context) {
        try {
            if (context != null) {
                context.close();
            }
        } catch (NamingException e) {
            logger.log(Level.SEVERE, "while closing LDAP context", e);
        }
    }

    /**
     * Builds a search DN from an OU name and the configured search base; with base "dc=x", "Staff"
     * gives "ou=Staff,dc=x", "OU=Staff" gives "OU=Staff,dc=x", and null or empty gives "dc=x".
     */
    @NotNull
    private static String toOuDn(@Nullable @NonNls String ouName) {
        Evaluation eval = Evaluation.getCurrent();
        String searchBase = LdapConfig.searchBase.readValue(eval);
        if (Stuff.isEmpty(ouName)) {
            return searchBase;
        }
        // The lower-case comparison lets "OU=" and "ou=" prefixes and full relative paths pass
        // through unchanged.
        if (ouName.toLowerCase().startsWith("ou=")) {
            return ouName + "," + searchBase;
        }
        return "ou=" + ouName + "," + searchBase;
    }

    // escapes the special characters of RFC 4515 in a filter value
    private static String escapeFilterValue(String value) {
        // Replaces each of the five filter metacharacters with a backslash and its two hex digits,
        // so the login "a*b" becomes "a\2ab" and matches only a literal asterisk instead of acting
        // as a wildcard.
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Returns null for a null context or login without querying; otherwise searches below the user
     * OU for the login attribute, for example "(uid=abc)", and returns the single match or null.
     */
    @Nullable
    public static SearchResult findUser(DirContext context, String login) throws NamingException {
        if (context == null || login == null) return null;
        Evaluation eval = Evaluation.getCurrent();
        String baseDn = LdapConfig.userKey.readValue(eval);
        String key = LdapConfig.userNameKey.readValue(eval);
        return search(context, toOuDn(baseDn), "(" + key + "=" + escapeFilterValue(login) + ")");
    }

    /**
     * Same lookup as findUser, but below the group OU and on the group name attribute.
     */
    @Nullable
    public static SearchResult findGroup(DirContext context, String group) throws NamingException {
        if (context == null || group == null) return null;
        Evaluation eval = Evaluation.getCurrent();
        String baseDn = LdapConfig.groupKey.readValue(eval);
        String key = LdapConfig.groupNameKey.readValue(eval);
        return search(context, toOuDn(baseDn), "(" + key + "=" + escapeFilterValue(group) + ")");
    }

    /**
     * The three getters return an empty string, never null, when the result is null or lacks the
     * configured attribute.
     */
    @NotNull
    public static String getMail(SearchResult result) throws NamingException {
        return getAttribute(result, LdapConfig.userMailKey);
    }

    @NotNull
    public static String getTel(SearchResult result) throws NamingException {
        return getAttribute(result, LdapConfig.userTelKey);
    }

    @NotNull
    public static String getFullName(SearchResult result) throws NamingException {
        return getAttribute(result, LdapConfig.userFullNameKey);
    }

    /**
     * Resolves the attribute name from the given setting, takes only the first value and passes it
     * through Stuff.normalize; later values of a multi-valued attribute are ignored.
     */
    @NotNull
    private static String getAttribute(SearchResult result, TextSetting2 key) throws NamingException {
        if (result == null) return "";
        Evaluation eval = Evaluation.getCurrent();
        String field = key.readValue(eval);
        Attribute attr = result.getAttributes().get(field);
        if (attr == null) return "";
        NamingEnumeration<?> attribs = attr.getAll();
        if (attribs.hasMoreElements()) {
            return Stuff.normalize((String)attribs.nextElement());
        }
        return "";
    }

    /**
     * Returns null when there is no result or no member attribute, which callers treat as no
     * membership; an attribute that exists but holds no values gives an empty list. Values that
     * are not strings are logged and skipped.
     */
    @Nullable
    public static List<String> getGroupMembers(SearchResult result) throws NamingException {
        if (result == null) return null;
        Evaluation eval = Evaluation.getCurrent();
        String memberKey = LdapConfig.groupMemberKey.readValue(eval);
        Attribute memberAttr = result.getAttributes().get(memberKey);
        if (memberAttr == null) return null;
        List<String> retval = new LinkedList<>();
        NamingEnumeration<?> members = memberAttr.getAll();
        while(members.hasMoreElements()) {
            Object mem = members.nextElement();
            if (mem instanceof String) {
                retval.add((String)mem);
            } else {
                logger.log(Level.SEVERE, "found unexpected object type (non String) as group member: " + mem);
            }
        }
        return retval;
    }

    /**
     * Matches if either name appears among the members, so groups listing plain logins and groups
     * listing full DNs both work; the comparison is exact and case-sensitive through
     * List.contains. Empty names are never matched.
     */
    public static boolean isMember(SearchResult group, String accountName, String userName) throws NamingException {
        if (group == null || (Stuff.isEmpty(accountName) && Stuff.isEmpty(userName))) return false;
        List<String> members = getGroupMembers(group);
        if (members == null) return false;
        return (!Stuff.isEmpty(accountName) && members.contains(accountName))
                || (!Stuff.isEmpty(userName) && members.contains(userName));
    }

    /**
     * Splits the comma-separated group list, trims each name and stops at the first group
     * containing the user; "staff, admins" is checked as "staff" then "admins". A lookup error on
     * one group is logged and the next group is tried. A blank list or no match logs the rejection
     * and returns false.
     */
    public static boolean checkGroupLogin(DirContext context, String reqGroups, String accountName, String userName) {
        boolean memberFound = false;
        if (!Stuff.isBlank(reqGroups, true)) {
            String[] groups = reqGroups.split(",");
            for (String group : groups) {
                group = group.trim();
                try {
                    var ldapGroup = findGroup(context, group);
                    if (isMember(ldapGroup, accountName, userName)) {
                        memberFound = true;
                        break;
                    }
                } catch (NamingException e) {
                    logger.log(Level.SEVERE, "while validating membership: user \"" + accountName
                            + "\" for group \"" + group + "\"", e);
                }
            }
        }
        if (!memberFound) {
            logger.log(Level.SEVERE, "bad LDAP login for user \"" + accountName + "\": not in group(s): \""
                    + reqGroups + "\"");
            return false;
        }
        return true;
    }

    /**
     * The user counts as authenticated when a new context bound as the entry's full DN with the
     * given password can be created; that context is closed right away and only the outcome is
     * kept.
     */
    public static boolean authenticate(SearchResult user, String password) {
        // an empty password would lead to an unauthenticated bind
        if (user == null || password == null || password.isEmpty()) return false;
        DirContext context = null;
        try {
            context = createContext(user.getNameInNamespace(), password, false);
            if (context == null) {
                logger.log(Level.SEVERE, "LDAP Login failed for " + user.getName());
                return false;
            }
        } finally {
            closeContext(context);
        }
        return true;
    }

    /**
     * Runs a subtree search and returns a result only when exactly one entry matches: no entry
     * gives null, and two or more are logged and give null. Search errors are logged at FINE level
     * and rethrown to the caller.
     */
    @Nullable
    private static SearchResult search(DirContext context, @NonNls String base, @NonNls String query) throws NamingException {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        logger.log(Level.FINE, "sending LDAP search request: " + describeQuery(base, query));
        NamingEnumeration<SearchResult> results = null;
        try {
            results = context.search(base, query, searchControls);
        } catch(NamingException e) {
            logger.log(Level.FINE, "while querying LDAP", e);
            throw e;
        }
        SearchResult result = null;
        if (results.hasMoreElements()) {
            result = results.nextElement();
            logger.log(Level.FINE, "first query result: " + result);
            // an ambiguous search counts as no match
            if (results.hasMoreElements()) {
                logger.log(Level.SEVERE, "Matched multiple items for search request: "
                        + describeQuery(base, query));
                return null;
            }
        } else {
            logger.log(Level.FINE, "query did not return any results");
        }
        return result;
    }

    /**
     * Formats base and filter for the log messages above.
     */
    @NonNls
    private static String describeQuery(String base, String query) {
        return "base=\"" + base + "\"; query=\"" + query + "\"";
    }

    /**
     * Overwrites full name, mail and phone with the directory values and saves; if the login is
     * not found, result is null and all three fields are saved as empty strings. Does nothing when
     * no context can be opened.
     */
    public static void syncUser(@NotNull User user) {
        DirContext context = LdapService.openContext();
        if (context != null) {
            try {
                SearchResult result = LdapService.findUser(context, user.getLoginName());
                user.setFullName(LdapService.getFullName(result));
                user.setEmail(LdapService.getMail(result));
                user.setPhone(LdapService.getTel(result));
                user.save();
            } catch (NamingException e) {
                logger.log(Level.SEVERE, "", e);
            } finally {
                closeContext(context);
            }
        }
    }

    /**
     * Only runs in Unizensus mode. After resolving the user's DN it walks the non-archived areas
     * below the root and, for each area with a configured group, grants or revokes access so it
     * matches membership by login or DN.
     */
    public static void syncUserGroups(@NotNull User user) {
        if (!Initializer.isUnizensusMode()) return;
        DirContext context = LdapService.openContext();
        if (context == null) return;
        String dn;
        try {
            final SearchResult u = LdapService.findUser(context, user.getLoginName());
            // The context is closed on each early return, since the final closeContext below is
            // not reached from here.
            if (u == null) {
                logger.log(Level.SEVERE, "User \"" + user.getLoginName() + "\" not found in LDAP");
                closeContext(context);
                return;
            }
            dn = u.getNameInNamespace();
        } catch (NamingException e) {
            logger.log(Level.SEVERE, "User \"" + user.getLoginName() + "\" not found in LDAP", e);
            closeContext(context);
            return;
        }
        var allAreas = Area2.getDescendants(Area2.getRoot(), true, ArchiveFilterMode.NON_ARCHIVED);
        for (var area : allAreas) {
            String ldapGroupName = area.getLdapGroup();
            // Areas without a group name are left as they are; only linked areas are synchronised.
            if (ldapGroupName == null) continue;
            boolean isMember = false;
            try {
                SearchResult ldapGroup = LdapService.findGroup(context, ldapGroupName);
                if (ldapGroup != null) {
                    isMember = LdapService.isMember(ldapGroup, user.getLoginName(), dn);
                }
            } catch (NamingException e) {
                logger.log(Level.SEVERE, "while validating user's LDAP group", e);
            }
            // A failed lookup, a missing group or an ambiguous group name leaves isMember false,
            // so a user who already has access to that area loses it here.
            if (user.hasFach(area) && !isMember) {
                logger.log(Level.INFO, "User \"" + user.getLoginName() + "\" not in group \"" + ldapGroupName
                        + "\". Removing access to area \"" + area.getAreaName() + "\".");
                user.removeFach(area);
            } else if (!user.hasFach(area) && isMember) {
                logger.log(Level.INFO, "User \"" + user.getLoginName() + "\" is in group \"" + ldapGroupName
                        + "\". Adding access to area \"" + area.getAreaName() + "\".");
                user.addFach(area);
            }
        }
        // The context is closed before saving, and the membership changes are only persisted by
        // this save.
        closeContext(context);
        user.save();
    }

    /**
     * The password arrives encoded and is decoded before the bind. The service context opened here
     * is closed before this method returns.
     */
    public static boolean checkLogin(String userName, String password) {
        // Order matters: the user entry is found with the service context, the password is checked
        // by a separate bind in authenticate, and only then are the access groups checked, passing
        // both login and DN. A null user fails in authenticate, so getNameInNamespace below is
        // only reached for a found user.
        DirContext context = openContext();
        if (context == null) return false;

        try {
            SearchResult user = null;
            try {
                user = findUser(context, userName);
            } catch (NamingException e) {
                return false;
            }
            if (!authenticate(user, Stuff.getInstance().decode(password))) return false;
            Evaluation eval = Evaluation.getCurrent();
            // With userAccAll set, every successfully bound user is accepted and no group is
            // checked.
            if (LdapConfig.userAccAll.getBoolean(eval)) return true;
            String reqGroups = LdapConfig.userAccGroups.readValue(eval);
            return checkGroupLogin(context, reqGroups, userName, user.getNameInNamespace());
        } finally {
            closeContext(context);
        }
    }

    /**
     * Creates a local account only when auto-creation is enabled and checkLogin accepts the
     * credentials; checkLogin opens and closes its own context, so a second one is opened here to
     * read the entry. Returns null when a step fails.
     */
    @Nullable
    public static User createUserFromLdap(String name, String password) {
        Evaluation eval = Evaluation.getCurrent();
        if (!LdapConfig.userAutoCreate.getBoolean(eval)) return null;
        if (!checkLogin(name, password)) return null;

        DirContext context = LdapService.openContext();
        if (context != null) {
            try {
                SearchResult ldapUser = LdapService.findUser(context, name);

                String userRole = LdapConfig.userRole.readValue(eval);
                var role = AreaRole.fromDbId(userRole);

                // The account gets the login name, the configured role, directory name, mail and
                // phone, and a note stating that it was created automatically for an LDAP login,
                // followed by the current date.
                User newUser = User.createFrom(new MailRecipient(name,
                        false, role, LdapService.getFullName(ldapUser),
                        LdapService.getMail(ldapUser), LdapService.getTel(ldapUser),
                        "automatisch angelegt für LDAP-Login: " + Stuff.formatDate(new Date()),
                        true));
                // Collects the areas for the new account: its own area first, if enabled and the
                // name is free, then the configured shared area; updateFachs is called even when
                // the list is empty.
                List<Area2> areas = new LinkedList<>();
                if (LdapConfig.userAreaAutoCreate.getBoolean(eval)) {
                    Area2 alreadyExisting = Area2.findByName(name);
                    if (alreadyExisting != null) {
                        LdapService.logger.log(Level.SEVERE, "already existing area NOT assigned to new user " + name);
                    } else {
                        Area2 area = createArea(name);
                        if (area != null) {
                            areas.add(area);
                        }
                    }
                }

                int autoAssign = LdapConfig.userAreaAutoAssign.getInt(eval);
                if (autoAssign > 0) {
                    Area2 userArea = Area2.getById(autoAssign);
                    // A missing area is detected by a null number on the returned object rather
                    // than by a null object.
                    if (userArea.getNumber() == null) {
                        LdapService.logger.log(Level.SEVERE, "configured area to assign to new users does not exist anymore" +
                                " - no area automatically assigned to new user " + name);
                    } else {
                        areas.add(userArea);
                    }
                }
                newUser.updateFachs(areas);
                newUser.save();
                return newUser;

            } catch (NamingException e) {
                logger.log(Level.SEVERE, "", e);
            } finally {
                closeContext(context);
            }
        }
        return null;
    }

    /**
     * Refuses and returns null when the instance's area limit is reached. The parent is the root
     * for setting 0, otherwise the configured area, and the root again if that area no longer
     * exists; the flags are then copied only when the product mode or feature allows them.
     */
    @Nullable
    private static Area2 createArea(String name) {
        Evaluation eval = Evaluation.getCurrent();
        if (!Area2.isWithinInstanceLimit()) {
            logger.log(Level.SEVERE, CreateAreaDialog.getMessage());
            logger.log(Level.SEVERE, "no area created for user " + name);
            return null;
        }
        Area2 parent = null;
        int autoAssign = LdapConfig.userAreaParentArea.getInt(eval);
        if (autoAssign == 0) {
            parent = Area2.getRoot();
        } else {
            parent = Area2.getById(autoAssign);
        }
        if (parent.getNumber() == null) {
            logger.log(Level.SEVERE, "configured parent area NOT does not exist anymore" +
                    " - defaulting back to global area as parent");
            parent = Area2.getRoot();
        }

        Area2 area = Area2.create(name, parent);
        if (Initializer.isQuestorPro()) {
            // The new area is hidden only when the setting is on and the parent is hidden too.
            area.setHidden(LdapConfig.userAreaKnownParti.getBoolean(eval) && parent.isHidden());
        }
        if (Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
            area.setMailLog(LdapConfig.userAreaMailLogging.getBoolean(eval) && parent.isMailLogAllowed());
        }
        if (Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA)) {
            // Stored inverted: the setting allows export, while the area records whether export is
            // disallowed.
            area.setRawDataExportDisallowed(!LdapConfig.userAreaRawExport.getBoolean(eval));
        }
        area.save();
        return area;
    }
}
