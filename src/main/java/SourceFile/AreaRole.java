package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * roles associated with evaluations of areas in configuration and project states.
 */
public enum AreaRole {

    /*
     * roles, mostly bypassing area boundaries
     */
    /**
     * coordination among departments
     */
    GLOBAL_COORDINATION(true, "coord", Messages.getString("arearole.globalcoordination", new Object[0]), null, null, true), AREA_COORDINATION(
            true,
            "area_coord",
            Messages.getString("arearole.areacoordination", new Object[0]), null, null, true),
    AUDIT(true, "audit", Messages.getString("arearole.audit", new Object[0]), Messages.getString("arearole.audit.short", new Object[0]),
            Feature.AUDIT_LOG, false),

    /*
     * role, limited to/depends on single evaluation
     */
    /**
     * general evaluation manager
     */
    MANAGE(false, "manage", Messages.getString("arearole.manage", new Object[0]), Messages.getString("arearole.manage.short", new Object[0]), null,
            true,
            SurveyType2.UNIZENSUS, SurveyType2.QUESTOR_PRO),
    /**
     * responsible for preparation of evaluations
     */
    PREPARE(false, "prepare", Messages.getString("arearole.prepare", new Object[0]), Messages.getString("arearole.prepare.short", new Object[0]),
            null,
            true, SurveyType2.UNIZENSUS),
    /** responsible for paper questionnaires. */
    PAPER_RECO(false, "paper_reco", Messages.getString("arearole.paperreco", new Object[0]),
            Messages.getString("arearole.paperreco.short", new Object[0]), Feature.PAPER_QUESTIONNAIRES, false, SurveyType2.UNIZENSUS,
            SurveyType2.QUESTOR_PRO),
    /** access to individual results */
    INDIVIDUAL_RESULTS(false, "indiv_result", Messages.getString("arearole.individualresults", new Object[0]),
            Messages.getString("arearole.individualresults.short", new Object[0]), null, true, SurveyType2.UNIZENSUS),
    /** access to aggregated results */
    AGGREGATED_RESULTS(false, "agg_result", Messages.getString("arearole.aggregatedresults", new Object[0]),
            Messages.getString("arearole.aggregatedresults.short", new Object[0]), null, false, SurveyType2.UNIZENSUS),
    /** special role if no matching roles */
    NOTHING(false, "nothing", Messages.getString("arearole.nothing", new Object[0]), Messages.getString("arearole.nothing.short", new Object[0]),
            null, true,
            SurveyType2.UNIZENSUS, SurveyType2.QUESTOR_PRO),

    /*
     * virtual roles
     */
    /**
     * virtual role combining the preparation and paper questionnaire roles
     */
    PREPARE_AND_PAPER(false, "prepare+paper", Messages.getString("arearole.prepare+paperreco", new Object[0]),
            Messages.getString("arearole.prepare+paperreco.short", new Object[0]), Feature.PAPER_QUESTIONNAIRES, true,
            SurveyType2.UNIZENSUS),
    /**
     * virtual role for user with paper questionnaire role and individual result role
     */
    PAPER_AND_INDIV_RES(false, "paper+indiv", Messages.getString("arearole.paperreco+individualresults", new Object[0]),
            Messages.getString("arearole.paperreco+individualresults.short", new Object[0]), Feature.PAPER_QUESTIONNAIRES, true,
            SurveyType2.UNIZENSUS),
    /**
     * virtual role for user with preparation role, paper questionnaire role and individual result role
     */
    PREPARE_AND_PAPER_AND_INDIV_RES(false,
            "prepare+paper+indiv",
            Messages.getString("arearole.prepare+paperreco+individualresults", new Object[0]),
            Messages.getString("arearole.prepare+paperreco+individualresults.short", new Object[0]), Feature.PAPER_QUESTIONNAIRES,
            true,
            SurveyType2.UNIZENSUS);

    /**
     * These are shared formatters for showing roles as a full name or a short name. Non-role
     * elements fall back to toString.
     */
    public final static Formatter nameFormatter = new AreaRoleNameFormatter();
    public final static Formatter shortNameFormatter = new AreaRoleShortNameFormatter();

    private String dbId;
    private String displayName;
    private String shortName;
    /**
     * A null list means the role is available in every product. Constants declared without
     * editions get an empty varargs array, not null, so those roles match no product at all.
     */
    private List<SurveyType2> editions; // products in which the role is available
    /** cache of all roles that are available in the current product. */
    private static List<AreaRole> availableRolesCache;
    private Feature requiredFeature;
    private boolean restricted;
    private boolean assignable;

    private AreaRole(boolean restricted, @NonNls String dbId, String displayName, String shortName, Feature required,
                     boolean assignable,
                     SurveyType2... editions) {
        // The 20-character check is made while the enum class initialises. An overlong dbId makes
        // the class fail to load altogether.
        if (dbId.length() > 20) {
            throw new IllegalArgumentException("db id must not exceed 20 characters.");
        }
        // A varargs parameter is never null unless null is passed explicitly. The list is a
        // fixed-size view backed by the array.
        if (editions != null) {
            this.editions = Arrays.asList(editions);
        }
        this.assignable = assignable;
        this.restricted = restricted;
        this.requiredFeature = required;
        this.dbId = dbId;
        this.displayName = displayName;
        this.shortName = shortName;
    }

    public String getDbId() {
        return dbId;
    }

    /**
     * get the full display name of the role
     * 
     * @return the name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get shortname for tooltips or special layouts, e.g., in headers
     * 
     * @return Shortname
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * find the enum element for a role by its {@code dbId}. if the role requires a feature that is not allowed, the
     * enum element {@code NOTHING} is returned instead.
     * 
     * @param dbId
     *            the id to search
     * @return the area role with that id, {@code NOTHING} if no hit
     */
    public static AreaRole fromDbId(String dbId) {
        for (AreaRole role : values()) {
            // The match uses the collation equality from Messages, not String.equals.
            if (Messages.equalsCollated(role.dbId, dbId)) {
                // A known role whose required feature is not licensed is reported as NOTHING, the
                // same as an unknown id.
                if (role.requiredFeature != null && !Initializer.isFeatureAllowed(role.requiredFeature)) {
                    return NOTHING;
                }
                return role;
            }
        }
        return NOTHING;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * get a list of all unrestricted roles that are available in the local {@code product}. this depends on the
     * defined features and licensed products.
     * 
     * @return collection of supported roles. the returned collection must not be changed.
     */
    public synchronized static List<AreaRole> getAvailableRoles() {
        // This is synchronized so that only one thread builds the cache. Restricted roles, roles
        // not sold in the current distribution, and roles whose feature is not allowed are all
        // left out.
        if (availableRolesCache == null) {
            List<AreaRole> l = new ArrayList<AreaRole>(values().length);
            for (AreaRole role : values()) {
                if (!role.restricted) {
                    if (role.editions == null || role.editions.contains(Initializer.getDistributionType())) {
                        if (role.requiredFeature == null || Initializer.isFeatureAllowed(role.requiredFeature)) {
                            l.add(role);
                        }
                    }
                }
            }
            // The list is unmodifiable, so callers that try to change it get
            // UnsupportedOperationException.
            availableRolesCache = Collections.unmodifiableList(l);
        }
        return availableRolesCache;
    }

    public boolean isAssignable() {
        return assignable;
    }

    /**
     * Whether users of this role hold locks, whose locks in other areas are removed on a switch of
     * the project; the same as {@link #isAssignable()}.
     */
    public boolean usesLocks() {
        return isAssignable();
    }

    /**
     * Same as {@link #getAvailableRoles()}.
     */
    public static List<AreaRole> getAll() {
        return getAvailableRoles();
    }

    /**
     * Whether this is the role for users without any matching role.
     */
    public boolean isNone() {
        return this == NOTHING;
    }
}
