/*
 * A preference field backed by the application's Config. Its constructors forward category, key,
 * options, default, field type, description and an optional SaveHook to PreferenceField, together
 * with the application settings. Its readValue and writeValue hooks read and store the value
 * through Config's static accessors. Plain string choices are turned into Option entries whose two
 * arguments are the same string.
 */
package SourceFile;

/******************************************************************************
*                                                                             *
*                               S E L E C T   F I E L D                       *
*                                                                             *
******************************************************************************/

public class SelectField extends PreferenceField {

   /**
    * Passes only category, key and type; unlike the other constructors, it does not hand the
    * application settings to the superclass.
    */
   public SelectField(String category, String key, FieldType2 fieldType)
         {
         super(category,key,fieldType);
         }

   public SelectField(String category, String key, FieldType2 fieldType, String tooltip)
         {
         // The cast selects the Option[] constructor, because a bare null would be ambiguous
         // between the String[] and Option[] overloads. No options and no default are passed.
         this(category, key, (Option[])null, null, fieldType, tooltip);
         }

   public SelectField(String category, String key, String defaultValue, FieldType2 fieldType, String toolTip)
         {
         super(category, key, null, defaultValue, fieldType, toolTip, Application.getConfig().getSettings(), null);
         }

   public SelectField(String category, String key, FieldType2 fieldType, String toolTip, SaveHook saveHook)
         {
         super(category, key, null, null, fieldType, toolTip, Application.getConfig().getSettings(), saveHook);
         }

   public SelectField(String category, String key, String[] options, String defaultValue, FieldType2 fieldType, String description)
         {
         super(category, key, toOptions(options), defaultValue, fieldType, description, Application.getConfig().getSettings(), null);
         }

   public SelectField(String category, String key, Option[] options, String defaultValue, FieldType2 fieldType, String description)
         {
         super(category, key, options, defaultValue, fieldType, description, Application.getConfig().getSettings(), null);
         }

   public SelectField(String category, String key, String[] options, String defaultValue, FieldType2 fieldType, String description, SaveHook saveHook)
         {
         super(category, key, toOptions(options), defaultValue, fieldType, description, Application.getConfig().getSettings(), saveHook);
         }

   /******************************************************************************
    *                                                                             *
    *                             S U P E R                                       *
    *                                                                             *
    ******************************************************************************/

   @Override
   public String readValue(String key)
         {
         return (Config.getValue(key));
         }

   /***************************************/

   @Override
   public void writeValue(String key, String curKey, boolean backup)
         {
         Config.setValue(key,curKey,backup);
         }

   /******************************************************************************
    *                                                                             *
    *                             H E L P E R                                     *
    *                                                                             *
    ******************************************************************************/

   public static Option[] toOptions(String[] options)
         {
         // A null array maps to null, so the superclass receives no options rather than an empty
         // array.
         if (options == null) {return (null);}

         Option[] optionItems = new Option[options.length];
         for (int i = 0; i < options.length; i++) {
            String option = options[i];
            // Each string serves as both arguments of Option; for example, {"A","B"} becomes
            // Option("A","A") and Option("B","B").
            optionItems[i] = new Option(option,option);
            }
         return (optionItems);
         }
   }
