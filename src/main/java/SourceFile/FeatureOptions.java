package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options for feature selection
 */
public class FeatureOptions extends ParamGroup2
{
	/**
	 * The arrays are built lazily and without locking. Only getInstance is synchronized.
	 */
	private static Setting2[] features;
	@Nullable
	private static Map<Feature, YesNoSetting2> featureSettings;
	private static TextSetting2 featureNotes;

	/**
	 * Gets the config key for a feature
	 * @param val feature
	 * @return key to search for
	 */
	public static String featureKey(Feature val)
	{
		return "feat" + val.getId();
	}
	
	/**
     * Gets the instance
     */
    public static synchronized FeatureOptions getInstance()
    {
        if(instance == null)
        {
            instance = new FeatureOptions();
        }
        return instance;
    }
    
    private FeatureOptions()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Setting2[] getParams()
    {
		if (features == null)
		{
			// HashMap order decides the order of the feature settings; the notes setting always
			// comes last.
			List<Setting2> orig = new ArrayList<>(getFeatureSettings().values());
			featureNotes = new TextSetting2("featurenotes", "Notizen", "", "", AcceptAllFilter.INSTANCE);
			orig.add(featureNotes);
			features = orig.toArray(new Setting2[0]);
		}
		return features;
	}

	@NotNull
	private static Map<Feature, YesNoSetting2> getFeatureSettings()
	{
		if (featureSettings == null)
		{
			featureSettings = new HashMap<>();

            final SurveyType2 product = Initializer.getProduct();
            // add settings for the enabled features that fit the product
            for (Feature feature : Feature.values())
            {
                // A feature gets a setting only if it is enabled and fits the product. Any other
                // feature reads as disabled in isFeatureEnabled.
                if(feature.isEnabled() &&
						feature.requiresProduct(product))
				{
					featureSettings.put(feature,
							new YesNoSetting2(
									featureKey(feature),
									feature.getTitle(),
									false,
									feature.describe(product)));
				}
            }
		}
		return featureSettings;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return "Features schalten";
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String shortTitle()
	{
		return "Features";
	}

	/**
	 * Checks if feature is currently enabled
	 *
	 * @param aPreview feature
	 * @return true if that is supposed
	 */
	public boolean isFeatureEnabled(final Feature aPreview)
	{
		final YesNoSetting2 setting = getFeatureSettings().get(aPreview);
		return setting != null && setting.getBoolean(getSettingsOwner());
	}

	/**
	 * Same as {@link #isFeatureEnabled(Feature)}.
	 */
	public boolean isEnabled(final Feature feature)
	{
		return isFeatureEnabled(feature);
	}

	public String getNote(final String aId)
	{
		final Map<String, String> notes = readNotes();
		// readNotes never returns null here, so an unknown id yields null from the map, not "".
		return notes != null ? notes.get(aId) : "";
	}

	public void setNote(String aId, String aNote)
	{
		final Map<String, String> notes = readNotes();
		if(notes != null)
		{
			notes.put(aId,aNote);

			final JSONObject json = new JSONObject(notes);
			final String note = json.toString();
			// featureNotes is only set once getParams has run, so setting a note before that would
			// fail.
			featureNotes.writeValue(getSettingsOwner(), note);
		}
	}

	@Nullable
	private Map<String, String> readNotes()
	{
		final String oldValue = featureNotes.readValue(getSettingsOwner());
		if (Stuff.isEmpty(oldValue))
		{
			return new HashMap<>();
		}
		else
		{
			final Json json = new Json();
			// The whole notes map is stored as one JSON string in the current evaluation.
			return json.fromJson(HashMap.class, oldValue);
		}
	}

	/**
	 * Gets the evaluation from which the settings are loaded, i.e. the current one
	 * @return eval
	 */
	public static Evaluation getSettingsOwner()
	{
		return Evaluation.getCurrent();
	}
	
    private static FeatureOptions instance;
}
