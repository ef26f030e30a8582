package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Storage that stores settings in a config, with internationalization
 */
public class LocalizedSettingsStore implements TextStore
{
	/** Config key prefix */
	private String prefix;
	/** Scope of the config */
	private Evaluation scope;
	
	/** Cached list of configured languages */
	private List<Language> languages;
	
	/**
	 * Creates a new store with the given prefix. The prefix is the key in the config
	 * where the settings of this store are located. Shall be globally unique.
	 * @param aPrefix prefix to use for the settings; a dot is appended to it
	 */
	public LocalizedSettingsStore(String aPrefix, Evaluation aScope)
	{
		// The dot is appended for setting keys. The "-langs" and "-lastlang" keys strip it again,
		// so they become for example "abc-langs" for the prefix "abc".
		this.prefix = aPrefix + '.';
		this.scope = aScope;

		languages = new ArrayList<>();
		
		
		// With nothing stored, the default language is added, which also writes the list to config
		// at once.
		String langS = Config.get(aPrefix + "-langs");
		if(langS == null)
		{ // not yet anything stored
			// add lang as configured
			addLanguage(Language.getDefaultLanguage());
		}
		else
		{ // something configured: load

            String[] parts = langS.split(",");
            for (String part : parts)
            {
                // Stored codes are added without a duplicate check, unlike addLanguage.
                languages.add(Language.getLanguage(part));
            }
		}
		
		
	}
	
	/**
     * Adds the language to list of known languages, if not yet there
     * @param aLang language to add
     */
    private void addLanguage(Language aLang)
	{
	    // Every new language rewrites the whole comma-separated list to config.
	    if(!languages.contains(aLang))
		{
			languages.add(aLang);
			// store in config
			Config.put(prefix.substring(0, prefix.length()-1) + "-langs", Stuff.join(languages, ",",
				obj -> ((Language) obj).getTwoLetterCode()));
		}
	}
	
	/**
	 * Memorizes the given language as last used by user
	 * @param aLang last selected language
	 */
	public void setLastLanguage(Language aLang)
	{
		if(aLang == null)
		{ // not defined
			return;
		}
		addLanguage(aLang);
		Config.put(prefix.substring(0, prefix.length()-1) + "-lastlang", aLang.getTwoLetterCode());
	}
	
	/**
	 * Retrieves the last chosen language
	 * @return last language or default language if none selected
	 */
	public Language getLastLanguage()
	{
		String lastS = Config.get(prefix.substring(0, prefix.length()-1) + "-lastlang");
		if(Stuff.isEmpty(lastS))
		{
			return Language.getDefaultLanguage();
		}
		return Language.getLanguage(lastS);
	}

	/**
     * Loads the requested text for the given parameter from the config.
     * @param aParam parameter to load text for
     * @param aIdx idx in case of a "list" (not yet implemented))
     * @return stored value as string, or the default value if none set yet
     */
	@Override
	public String getText(Setting2 aParam, Language aLang, int aIdx)
	{
	    requireNoList(aIdx);
	    
	    String key = getKey(aParam, aLang);

	    // special handling for chosen types
	    String ret;
	    // Integer and boolean values go through their typed config accessors; everything else is
	    // kept as raw text, with the parameter's own text as the default.
	    switch (aParam.getType().getKind())
		{
			case INTEGER:
				ret = getIntegerValue((IntegerSetting2) aParam, key);
				break;
			case BOOLEAN:
                ret = getBooleanValue((YesNoSetting2) aParam, key);
                break;
            default:
                { // read or use default

					String val = Config.get(key);
					if(val == null)
					{ // default text
						val = aParam.getText(scope, aLang);
					}
					ret = val; // just as string
				}
		}
	    return ret;
	}

	@NotNull
	private String getKey(Setting2 aParam, Language aLang)
	{
		String key = prefix + aParam.getShortKey();
		// Only internationalized settings get a ".xx" suffix, and reading one also registers its
		// language as known.
		if(aParam.isInternationalized())
		{ // separate key
			addLanguage(aLang);
			key += "." + aLang.getTwoLetterCode();
		}
		return key;
	}

	private String getBooleanValue(YesNoSetting2 aParam, String key)
	{
		// default is in specific language
		boolean defaultValue = aParam.isYesInDefaultLanguage(scope);
		boolean value = Config.getBoolean(key, defaultValue);
		return YesNoSetting2.toYesNo(value);
	}

	private String getIntegerValue(IntegerSetting2 aParam, String key)
	{
		Integer val = Config.getInteger(key);
		if(val == null)
		{ // default text
			val = aParam.getInt2(scope);
		}
		return IntegerSetting2.intToString(val);
	}

	/**
     * Gets a general text value for each language as map
     * @param aParam parameter to get texts for
     * @param aIdx idx for text, only 0 implemented
     * @return map
     */
	@Override
	public Map<Language, String> getTexts(Setting2 aParam, int aIdx)
	{
		if(aParam.isInternationalized())
		{
			// iterate over languages
			Map<Language, String> map = new HashMap<>();
			for (Language language : languages)
			{
				map.put(language, getText(aParam, language, aIdx));
			}
			return map;
		}
		else
		{ // only default
			Language lang = Language.getDefaultLanguage();
			return Map.of(lang, getText(aParam, lang, aIdx));
		}
	}

	/**
     * Sets a general text value for a language. Overwrites existing entries, if one exists.
     * @param aParam parameter to set
     * @param aIdx idx, only 0 implemented
     * @param aText text to store
     * @throws UnsupportedOperationException for idx != 0
     */
	@Override
	public void setText(Setting2 aParam, Language aLang, int aIdx, String aText)
	{
	    requireNoList(aIdx);
	    
	    String key = getKey(aParam, aLang);
	    switch (aParam.getType().getKind())
        {
            case BOOLEAN:
                Config.put(key, YesNoSetting2.resolveOption(aText));
                break;
            case INTEGER:
		    	Config.putInteger(key, IntegerSetting2.stringToInt(aText));
                break;
            default:
                {
			    	Config.put(key, aText);
                }
        }
	}

	/**
     * Bulk setting for all languages, if param allows/wants it
     * @param aParam param
     * @param aIdx idx, unused
     * @param aTexts texts for languages
     */
	@Override
	public void setTexts(Setting2 aParam, int aIdx, Map<Language, String> aTexts)
	{
		if(aParam.isInternationalized())
		{
			// Texts for languages not yet configured are dropped silently and are not added.
			Set<Language> languages = aTexts.keySet();
			for (Language lang : languages)
			{
				if(this.languages.contains(lang))
				{ // only accept texts for configured languages

					setText(aParam, lang, aIdx, aTexts.get(lang));
				}
			}
		}
		else
		{
		    // only default
		    Language lang = Language.getDefaultLanguage();
		    // For non-internationalized settings only the default language's entry is used; other
		    // map keys are ignored.
		    setText(aParam, lang, aIdx, aTexts.get(lang));
		}
	}

	/**
     * Looks up a general file parameter and returns an according File, if one is found somewhere.
     * @param aParam param to look for
     * @param aLang language to check
     * @param aIdx idx in case of a list (not yet supported)
     * @return File instance to load or null, if not found
     * @throws UnsupportedOperationException in any case
     */
	@Override
	public File getFile(Setting2 aParam, Language aLang, int aIdx)
	{
		throw new UnsupportedOperationException();
	}

	/**
     * Stores a general file parameter
     * @param aParam param to look for
     * @param aLang language to check
     * @param aIdx idx in case of a list (not yet supported)
     * @param rawImage image file
     * @param filename original filename
     * @param mimeType original file type ("mime type")
     * @return true if it worked
     * @see #getFile(Setting2, Language, int)
     * @throws UnsupportedOperationException in any case
     */
	@Override
	public boolean setFile(Setting2 aParam, Language aLang, int aIdx, File rawImage, String filename, String mimeType)
	{
		throw new UnsupportedOperationException();
	}

	/**
     * Gets the evaluation bound to this store
     * @return eval
     */
	@Override
	public Evaluation getEvaluation()
	{
		return scope;
	}

	/**
     * Checks if the given image parameter is applicable in the current context
     * @param aImageParam image parameter to check
     * @return true if it fits
     * @throws UnsupportedOperationException in any case
     */
	@Override
	public boolean isApplicable(ImageParameter aImageParam)
	{
		throw new UnsupportedOperationException();
	}
	
	/**
     * Retrieves mime type for given setting
     * @param aParam param to look for
     * @param aLang language to check
     * @param aIdx idx in case of a list (not yet supported)
     * @return string or null
     * @throws UnsupportedOperationException in any case
     */
    @Override
    public String getMimeType(Setting2 aParam, Language aLang, int aIdx)
    {
        throw new UnsupportedOperationException();
    }

	/**
     * Lists cannot be stored (yet)
     * @param aIdx idx, unused
     */
    private void requireNoList(int aIdx)
    {
        if (aIdx != 0)
        {
            throw new UnsupportedOperationException("no lists yet");
        }
    }

}
