/*
 * Builds, once per JVM, a list of yes/no settings that shows the state of paid features for the
 * current distribution type. isAvailable tests whether a given setting is in that list. getParams
 * fills the static cache on its first call. Later calls return a new array made from the cached
 * list, so changes to distribution or feature permissions after that first call are not reflected.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PaidFeatureParams extends ParamGroup2 {
    /**
     * These features are checked first, and their order sets the order of the first settings in
     * the list.
     */
    private static final Feature[] requiredFeatures = {Feature.PAPER_QUESTIONNAIRES, Feature.ONLINE_PORTAL, Feature.QUESTIONNAIRE_I18N, Feature.AUDIT_LOG, Feature.PARTI_VAR_QUEST, Feature.PLAUSI, Feature.PARKED_PAPER, Feature.BOARD_ELECTION, Feature.USER_DESIGNED_QUESTIONNAIRES};
    private static List<Setting2> cachedParams;
    private static PaidFeatureParams instance;

    public static synchronized PaidFeatureParams getInstance() {
        if (instance == null) {
            instance = new PaidFeatureParams();
        }
        return instance;
    }

    private PaidFeatureParams() {

    }

    public static boolean isAvailable(Setting2 param) {
        PaidFeatureParams i = PaidFeatureParams.getInstance();
        // Called only for its side effect of filling cachedParams before the lookup.
        i.getParams();
        return cachedParams.contains(param);
    }

    @Override
    public Setting2[] getParams() {
        if (cachedParams == null) {
            cachedParams = new ArrayList<>();
            for (Feature feature : requiredFeatures) {
                // A required feature is listed only when the distribution does not exclude it and
                // requires it. Its value is whether Initializer allows the feature.
                if (!feature.excludesProduct(Initializer.getDistributionType())) {
                    if (feature.requiresProduct(Initializer.getDistributionType())) {
                        cachedParams.add(new YesNoSetting2("dummy" + feature.getId(), feature.getTitle(), Initializer.isFeatureAllowed(feature), feature.describe(Initializer.getDistributionType())));
                    }
                }
            }

            // The second pass adds features that are not enabled but are allowed, not already
            // among the required features and not excluded for the distribution, always with the
            // value true.
            for (Feature feature : Feature.values()) {
                if (!feature.isEnabled()) {
                    if (Initializer.isFeatureAllowed(feature)) {
                        if (!ArrayUtils.contains(requiredFeatures, feature)) {
                            if (!feature.excludesProduct(Initializer.getDistributionType())) {
                                cachedParams.add(new YesNoSetting2("dummy" + feature.getId(), feature.getTitle(), true, (UsageProvider) evaluation -> feature.describe(Initializer.getDistributionType())));
                            }
                        }
                    }
                }

            }
            // The "custext" entry is added last, and only when the extensions supply a custom
            // text.
            String customText = Initializer.getExtensions().getCustomText();
            if (customText != null) {
                cachedParams.add(new YesNoSetting2("custext", "Spezialanpassung: Extra für Sie programmiert", true, customText));
            }
        }

        // Returns a new array on each call, so callers cannot change the cache through it.
        return cachedParams.toArray(new Setting2[0]);
    }

    @Override
    public String getDescription() {
        return "Zustand kostenpflichtiger Features";
    }

    @Override
    public String shortTitle() {
        return "Kostenpflichtige Features";
    }
}
