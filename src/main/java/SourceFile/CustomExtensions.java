package SourceFile;

import com.sanityinc.jargs.CmdLineParser;

import de.talvano.common.CommandLine;
import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementations of the customizable extension points.
 * Subclasses override only the methods whose behaviour they want to change.
 */
public class CustomExtensions
{
    private static final HashMap<ExternalIdType, SettingValue> settingsByKey = new HashMap<>(1);
    private IdentitySourceHolder identitySource;

    /**
     * Returns a notice about the customer specific adaptations, naming the first four
     * characters of the simple class name of the subclass.
     *
     * @return the notice, or null if this is the default implementation
     */
    @Nullable
    public String getCustomizationNotice()
    {
        // Only an exact CustomExtensions instance counts as the default; any subclass, even one
        // overriding nothing, gets a notice.
        if (getClass().equals(CustomExtensions.class))
        {
            return null;
        }
        String name = getClass().getName();
        // The class name must have at least four characters after the last dot, otherwise
        // substring(0, 4) throws StringIndexOutOfBoundsException.
        return "Wir haben unter dem Kürzel \"" + name.substring(name.lastIndexOf('.') + 1).substring(0, 4) + "\" spezielle Anpassungen für Sie programmiert. Details hierzu finden Sie in einem Leitfaden im Kundenbereich.";
    }

    /**
     * @return created instance
     */
    public List<ResultProvider> getResultProviders()
    {
        // Each call returns a fresh mutable list, so callers may add to it.
        return new LinkedList<>();
    }

    /**
     * @return created instance
     */
    public List<CustomItem> getCustomItems()
    {
        return new LinkedList<>();
    }

    /**
     * @return created instance
     */
    public List<ValidatableOption> getValidatableOptions()
    {
        return new LinkedList<>();
    }

    /**
     * @param course to query
     * @return label for the course, or null for none
     */
    @Nullable
    public String getCourseLabel(Course course)
    {
        return null;
    }

    @Nullable
    public String getCourseFreeName(int num)
    {
        String label = Config.getValue("veranstaltung.free" + num + ".name");
        // A value still equal to its "@key@" form is treated as unset, just like an empty or blank
        // value, so callers get null.
        return Stuff.isEmpty(label, true) || label.equals("@veranstaltung.free" + num + ".name@")
                ? null : label;
    }

    public ValueType<?> getCourseFreeType(int num)
    {
        String label = Config.getValue("veranstaltung.free" + num + ".kind");
        // An unset or placeholder kind falls back to the empty type name rather than null, so
        // forTypeName always gets a string.
        if (Stuff.isEmpty(label, true) || label.equals("@veranstaltung.free" + num + ".kind@"))
        {
            label = "";
        }
        return ValueType.forTypeName(label);
    }

    public ExtensionItem getCourseFreeItem(int num)
    {
        return ExtensionItem.UNKNOWN;
    }

    public boolean isCourseFreeVisible(int num)
    {
        return true;
    }

    public boolean isCourseFreeEditable(int num)
    {
        return true;
    }

    @Nullable
    public String getPersonFreeName(int num)
    {
        String label = Config.getValue("person.free" + num + ".name");
        // Same rule as the course labels: empty or "@person.freeN.name@" means no label.
        return Stuff.isEmpty(label, true) || label.equals("@person.free" + num + ".name@")
                ? null : label;
    }

    public String getCategoryFreeName(int num)
    {
        String label = Config.getValue("category.free" + num + ".name");
        // Same rule as the course labels: empty or "@category.freeN.name@" gives null, although
        // this method is not marked @Nullable.
        return Stuff.isEmpty(label, true) || label.equals("@category.free" + num + ".name@")
                ? null : label;
    }

    @Nullable
    public <T> List<ObservableTab<T>> createTabs(Class<?> screen, SelectionSource<T> source)
    {
        return null;
    }

    public String getFreeName(int index)
    {
        return "free" + index;
    }

    @Nullable
    public String getFreeLabel(int index)
    {
        return null;
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Whether evaluations may be deleted from the archive; the same condition under which the
     * project view offers the deletion, see {@link #isEnabled()}.
     */
    public boolean isDeletionAllowed()
    {
        return isEnabled();
    }

    /**
     * Whether a valid licence is loaded; only then do rankings offer the anonym condition. Refuses
     * while licences are not checked or no valid licence was found (demo).
     */
    public boolean getLicence()
    {
        return Initializer.isLicenceActive() && !Initializer.isDemoLicence() && Initializer.getLicence() != null;
    }

    public List<? extends LoadableEntity<Course, ?>> getCourseAttributes(Course course)
    {
        return List.of();
    }

    public List<? extends LoadableEntity<Person, ?>> getPersonAttributes(Person person)
    {
        return List.of();
    }

    public List<? extends LoadableEntity<Area2, ?>> getAreaAttributes(Area2 area)
    {
        return List.of();
    }

    public List<? extends LoadableEntity<Participant, ?>> getParticipantAttributes(Participant participant)
    {
        return List.of();
    }

    @Nullable
    public ChoiceSource getChoiceSource(Area2 area)
    {
        return null;
    }

    public void configureOptions(LinkedHashMap<CmdLineParser.Option<?>, String> options)
    {
    }

    public HashMap<String, HashMap<String, String>> processCommandLine(CommandLine cmd, HashMap<String, HashMap<String, String>> values)
    {
        return values;
    }

    public void afterUserAssigned(Area2 area, User user, String appendix, HashMap<String, String> values)
    {
    }

    @Nullable
    public String getAdditionalInfo()
    {
        return null;
    }

    public Migration[] getMigrations()
    {
        return new Migration[0];
    }

    public void adjustImportColumns(List<ImportColumn<Participant, ActionKind>> columns, String[] values)
    {
    }

    public void prepareImport(@NotNull Participant participant, @NotNull List<ImportColumn<Participant, ActionKind>> columns, @NotNull ActionKind kind)
    {
    }

    @NotNull
    public Map<String, String> getParticipantExtras(@NotNull Participant participant)
    {
        return Map.of();
    }

    public Map<EvaluationOption, SettingValue> getCustomFields()
    {
        return Collections.emptyMap();
    }

    @Nullable
    public Integer getIndicatorOrder(Indicator indicator)
    {
        return null;
    }

    @Nullable
    public Integer getIndicatorSortKey(Indicator indicator)
    {
        return null;
    }

    public Map<Locale, Map<String, String>> getTranslations()
    {
        return new HashMap<>();
    }

    public ResultFilters getResultFilters()
    {
        return NoResultFilters.INSTANCE;
    }

    public final boolean hasResultFilters()
    {
        // Compares by identity, so a subclass signals "no filters" only by returning
        // NoResultFilters.INSTANCE itself.
        return getResultFilters() != NoResultFilters.INSTANCE;
    }

    public List<CustomFlag> getCustomFlags()
    {
        return new LinkedList<>();
    }

    @Nullable
    public QuestionRule getQuestionRule(Class<?> caller, int question)
    {
        return null;
    }

    public <T extends ActionDialog> List<T> registerSection(Class<?> screen, String title, @Nullable List<T> entries)
    {
        return entries;
    }

    public void extend(ArrayList<TableColumn2<?>> columns, AbstractDataTableModel<?> model, Class<?> holder)
    {
    }

    public void addNames(@NonNls List<String> names, Class<?> type)
    {
    }

    public void onEvaluationSelected(Evaluation selected)
    {
    }

    public boolean isAlternativeLayout()
    {
        return false;
    }

    /**
     * Whether PDF documents put the web box text into the header instead of the body. The standard
     * layout keeps it in the body; a customization may override this.
     */
    public boolean isWebBoxInHeader()
    {
        return false;
    }

    public boolean isStudIpEnabled()
    {
        return Initializer.isFeatureAllowed(Feature.STUD_IP);
    }

    public boolean isOverrideAllowed()
    {
        return true;
    }

    public Map<String, String> getExtraSettings(Class<?> type)
    {
        return Collections.emptyMap();
    }

    public String formatKey(String key, Object nonNull)
    {
        return key;
    }

    public ImportRecord2 adjustRecord(ImportRecord2 record)
    {
        return record;
    }

    public final IdentitySourceHolder getIdentitySource()
    {
        // Created lazily on first use and then cached; there is no synchronization, so concurrent
        // first calls may each create an instance.
        if (identitySource == null)
        {
            identitySource = createIdentitySource();
        }
        return identitySource;
    }

    /**
     * Override point for getIdentitySource, which calls it at most once per instance under
     * single-threaded use.
     */
    protected IdentitySourceHolder createIdentitySource()
    {
        return new IdentitySourceHolder();
    }

    public void prepareExport(List<Course> list, List<ExportColumn> models, TextFormatter formatter)
    {
    }

    public List filterPanels(Class<? extends Application> screen, ScreenType type, List<AbstractTilePanel> TilePanels)
    {
        return TilePanels;
    }

    public void onIndicatorsLoaded(List<Indicator> load)
    {
    }

    public void onResultTypesLoaded(List<EvalResultType> load)
    {
    }

    @Nullable
    public String getWelcomeText()
    {
        return null;
    }

    @Nullable
    public String getAreaLabel(Area2 area, String key)
    {
        return null;
    }


    public AccessType getAccountType(String type)
    {
        // The default defines no account types, so any stored type reaching this method is an
        // error.
        throw new IllegalStateException("No custom portal account types defined, yet found in the DB");
    }

    public AccessType[] getAccountTypes()
    {
        return new AccessType[]{AccessType.RESULTS};
    }

    public AbstractView[][] arrangeSections(Class<? extends MainScreenPage> type, AbstractView[][] structure)
    {
        return structure;
    }

    public List<Feature> getFeatures()
    {
        return new ArrayList<>();
    }

    public ArrowRenderer createArrowRenderer(SettingsMap settings)
    {
        return new PointerShape(settings);
    }

    /**
     * @param scale passed on to the shape
     * @return custom shape instance
     */
    public ArrowRenderer createArrowRenderer(SettingsMap settings, float scale)
    {
        return new PointerShape(settings, scale);
    }

    /**
     * Allow to prepare and adjust the dataset for the chart.
     *
     * @param model to adjust
     * @return adjusted version of the model
     */
    public ModelStatistics adjustModel(ModelStatistics model)
    {
        return model;
    }

    @Nullable
    public Map<Language, Map<ScaleAnswer, String>> getScaleLabels(AnswerRange minMaxValue)
    {
        return null;
    }

    @NotNull
    public List<JobFactory> getJobTypes()
    {
        return new ArrayList<>();
    }

    public void registerJobTypes(Class<?> type, List<Class<? extends JobFactory>> types)
    {
    }

    public MailSender adjustMailSender(MailSender sender)
    {
        return sender;
    }

    public List<EventScope> filterScopes(List<EventScope> scopes)
    {
        // Mutates and returns the caller's list, so an immutable list makes this throw
        // UnsupportedOperationException.
        scopes.remove(EventScope.OTHER_EVAL);
        return scopes;
    }

    public boolean hasCustomLogin()
    {
        return false;
    }

    public List<MailSettingConfig> getMailSettings()
    {
        return new ArrayList<>();
    }

    @NotNull
    public List<CommandDescriptor> getCommands()
    {
        return List.of();
    }

    public boolean isCustomSetup()
    {
        return false;
    }

    public boolean isCustomDefault()
    {
        return false;
    }

    /*
     * The names under which the model, import, export and start code call the extension points
     * above; each does what the extension point of the same meaning does.
     */

    public List<? extends LoadableEntity<Course, ?>> getChildren(Course course)
    {
        return getCourseAttributes(course);
    }

    public List<? extends LoadableEntity<Person, ?>> collectAll(Person person)
    {
        return getPersonAttributes(person);
    }

    public List<? extends LoadableEntity<Area2, ?>> getChildLoaders(Area2 area)
    {
        return getAreaAttributes(area);
    }

    public List<? extends LoadableEntity<Participant, ?>> getLoadablesFor(Participant participant)
    {
        return getParticipantAttributes(participant);
    }

    public void registerOptions(LinkedHashMap<CmdLineParser.Option<?>, String> options)
    {
        configureOptions(options);
    }

    public HashMap<String, HashMap<String, String>> parseCommandActions(CommandLine cmd, HashMap<String, HashMap<String, String>> values)
    {
        return processCommandLine(cmd, values);
    }

    public void runCommandAction(Area2 area, User user, String appendix, HashMap<String, String> values)
    {
        afterUserAssigned(area, user, appendix, values);
    }

    public void applyPreviewRow(List<ImportColumn<Participant, ActionKind>> columns, String[] values)
    {
        adjustImportColumns(columns, values);
    }

    public void process(@NotNull Participant participant, @NotNull List<ImportColumn<Participant, ActionKind>> columns, @NotNull ActionKind kind)
    {
        prepareImport(participant, columns, kind);
    }

    @NotNull
    public Map<String, String> getFieldValues(@NotNull Participant participant)
    {
        return getParticipantExtras(participant);
    }

    public QuestionRule buildRule(Class<?> caller, int question)
    {
        return getQuestionRule(caller, question);
    }

    public QuestionRule getRule(Class<?> caller, int question)
    {
        return getQuestionRule(caller, question);
    }

    public void evaluationOpened(Evaluation selected)
    {
        onEvaluationSelected(selected);
    }

    public void filterIndicators(List<Indicator> load)
    {
        onIndicatorsLoaded(load);
    }

    public void adjustResultTypes(List<EvalResultType> load)
    {
        onResultTypesLoaded(load);
    }

    public void addExtensionColumns(List<Course> list, List<ExportColumn> models, TextFormatter formatter)
    {
        prepareExport(list, models, formatter);
    }

    public List applyExtensions(Class<? extends Application> screen, ScreenType type, List<AbstractTilePanel> tilePanels)
    {
        return filterPanels(screen, type, tilePanels);
    }

    /**
     * The view groups of a perspective; like {@link #arrangeSections} for the main screens, the
     * default keeps them as they are.
     */
    public AbstractView[][] extendViewGroups(Class<?> type, AbstractView[][] structure)
    {
        return structure;
    }

    public MailSender customize(MailSender sender)
    {
        return adjustMailSender(sender);
    }

    public ImportRecord2 customizeRecord(ImportRecord2 record)
    {
        return adjustRecord(record);
    }

    public AccessType getAccessType(String type)
    {
        return getAccountType(type);
    }

    public AccessType[] getAccessTypes()
    {
        return getAccountTypes();
    }

    public ModelStatistics loadStatistics(ModelStatistics model)
    {
        return adjustModel(model);
    }

    public void register(Class<?> type, List<Class<? extends JobFactory>> types)
    {
        registerJobTypes(type, types);
    }

    public final IdentitySourceHolder getIdentitySourceHolder()
    {
        return getIdentitySource();
    }

    public final boolean isActive()
    {
        return hasResultFilters();
    }

    public final boolean hasRowFilters()
    {
        return hasResultFilters();
    }

    public List<ValidatableOption> getSettings()
    {
        return getValidatableOptions();
    }

    public Map<String, String> getVariableDescriptions(Class<?> type)
    {
        return getExtraSettings(type);
    }

    public String fillVariables(String text, Course course)
    {
        return formatKey(text, course);
    }

    public String fillSummaryVariables(String text, EvaluationSummary summary)
    {
        return formatKey(text, summary);
    }

    public List<MailSettingConfig> getConfigs()
    {
        return getMailSettings();
    }

    @NotNull
    public List<CommandDescriptor> getApiActions()
    {
        return getCommands();
    }

    public void addDeleteStatements(@NonNls List<String> statements, Class<?> type)
    {
        addNames(statements, type);
    }

    public void registerAll(@NonNls List<String> statements, Class<?> type)
    {
        addNames(statements, type);
    }

    public <T> List<ObservableTab<T>> getExtensionTabs(Class<?> screen, SelectionSource<T> source)
    {
        return createTabs(screen, source);
    }

    public String getFreeTagName(int index)
    {
        return getFreeName(index);
    }

    @Nullable
    public String getFreeFieldKey(int index)
    {
        return getFreeLabel(index);
    }

    @Nullable
    public String getFieldLabel(int num)
    {
        return getCourseFreeName(num);
    }

    public ValueType<?> getSetting(int num)
    {
        return getCourseFreeType(num);
    }

    public ExtensionItem getExtensionItem(int num)
    {
        return getCourseFreeItem(num);
    }

    public boolean isVisibleItem(int num)
    {
        return isCourseFreeVisible(num);
    }

    public boolean isActiveItem(int num)
    {
        return isCourseFreeEditable(num);
    }

    /**
     * @return the label of the Moodle id field of an area, or null if areas have no such field
     */
    @Nullable
    public String getMoodleIdLabel()
    {
        return null;
    }

    /**
     * @return the label of the area's assignment boxes; the second box prefixes it with "2. "
     */
    public String getAssignmentLabel()
    {
        return "Zuordnung";
    }

    /**
     * @return the title of the area column for the first free value, or null for no such column
     */
    @Nullable
    public String getFreeValue1Label()
    {
        return null;
    }

    /**
     * @return an error text for the first free value of the area, or null if the input is valid
     */
    @Nullable
    public String validateFreeValue1(Area2 area, String input)
    {
        return null;
    }

    /**
     * @return an error text for the Moodle id entered for the area, or null if it is valid
     */
    @Nullable
    public String validateMoodleId(Area2 area, String moodleId)
    {
        return null;
    }

    /**
     * @return the title of the area column that shows the choice of {@link #getChoiceSource(Area2)}
     */
    public String getChoicesLabel()
    {
        return "Auswahl";
    }

    /**
     * @return true if LDAP first and last names are read from separate attributes
     */
    public boolean hasSeparateNameFields()
    {
        return false;
    }

    /**
     * @return true if explanations offer a notes field when they are edited
     */
    public boolean isNotesEnabled()
    {
        return false;
    }

    /**
     * @param course the course to ask for, or null for none
     * @return the person logged in through the extension, or null if nobody is
     */
    @Nullable
    public User getCurrentUser(@Nullable Course course)
    {
        return null;
    }

    /**
     * @return the features that the start denies in addition to the licensed ones
     */
    public List<Feature> getDisabledFeatures()
    {
        return new ArrayList<>();
    }

    /**
     * @return the response count of the indicator, or null to count from the results
     */
    @Nullable
    public Integer getResponseCount(Indicator indicator)
    {
        return null;
    }

    /**
     * @return the count of valid answers of the indicator, or null to count from the results
     */
    @Nullable
    public Integer getValidCount(Indicator indicator)
    {
        return null;
    }

    /**
     * @param pos position from 1
     * @return the template name for the position, or null
     */
    @Nullable
    public String getTemplateName(int pos)
    {
        return null;
    }

    /**
     * @param pos position from 1
     * @return the format pattern for the position, or null if the position is not active
     */
    @Nullable
    public String getFormatPattern(int pos)
    {
        return null;
    }

    /**
     * @return a text about the customer specific programming, or null if there is none
     */
    @Nullable
    public String getCustomText()
    {
        return getCustomizationNotice();
    }
}
