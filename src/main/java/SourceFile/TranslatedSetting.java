/*
 * A read-only per-language setting whose texts are computed, not stored: the first call builds one
 * default text per available language and caches the result for the instance.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class TranslatedSetting extends DefaultableSetting {

  private Map<Language,String> translations;
  
  public TranslatedSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText, RowCondition condition) {
    super(key,name,defaultValue,ParamType.SHORT_STRING, displayText,  condition);
   
  }


  @Override
  public synchronized Map<Language,String> getStringValues3(TextStore reportContext) {
    // Built once under the method's lock; later calls return the same map, even for a store with
    // another evaluation.
    if (translations == null) {
      translations = new HashMap<>(2);
      for (Language language : Messages.getAvailableLanguages()) {
        translations.put(language, getDefaultText(reportContext.getEvaluation(), language));
      }
    }
    return translations;
  }
  
  @Override
  public String readValue(TextStore reportContext, Language language) {
    
    // Reads the cache with the raw language, without the parent's mapping; a language missing from
    // the available list yields null.
    return getStringValues3(reportContext).get(language);
    
  }
  
  @Override
  public void writeValue(TextStore reportContext, Language language, int index, String value) {
    //Writing not supported
  }

  @Override
  public void setStringValues(TextStore reportContext, int index, Map<Language,String> data) {
    //Writing not supported
  }


 
  

}
