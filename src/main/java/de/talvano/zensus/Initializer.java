package de.talvano.zensus;

import SourceFile.AppFrame;
import SourceFile.Application;
import SourceFile.Area2;
import SourceFile.MathTextProcessor;
import SourceFile.CustomExtensions;
import SourceFile.DefaultFonts;
import SourceFile.Database;
import SourceFile.DatabaseConfig;
import SourceFile.DatabaseException;
import SourceFile.ErrorDialog;
import SourceFile.ErrorHandler;
import SourceFile.ErrorHandler2;
import SourceFile.ErrorLogger;
import SourceFile.ErrorReporter;
import SourceFile.Evaluation;
import SourceFile.ExtensionItem;
import SourceFile.FeatureOptions;
import SourceFile.FontFinder;
import SourceFile.FontProvider2;
import SourceFile.HikariConnectionPool;
import SourceFile.InitializedCondition;
import SourceFile.Licence;
import SourceFile.LogUtil;
import SourceFile.LookAndFeelInstaller;
import SourceFile.MathConverter;
import SourceFile.Messages;
import SourceFile.NotEnabledCondition;
import SourceFile.NotFlaggedCondition;
import SourceFile.NotInitializedCondition;
import SourceFile.PassThroughTextHandler;
import SourceFile.ProductInfo;
import SourceFile.RowCondition;
import SourceFile.ServerConnection;
import SourceFile.SqlDialect;
import SourceFile.SurveyType2;
import SourceFile.SwingHelpers;
import SourceFile.SystemSettings;
import SourceFile.UpdateType;
import SourceFile.ValueType;
import SourceFile.Config;
import SourceFile.Feature;

import de.talvano.common.Stuff;
import de.talvano.common.annotation.Keep;
import de.talvano.zensus.db.DatabaseSchema;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Zentrale Initialisierung der Anwendung: Properties, Lizenz, Vertriebstyp und Features.
 */
@Keep
public class Initializer
{
  private static final Logger log = Logger.getLogger(Initializer.class.getName());

  private static final Object extensionsLock = new Object();
  private static final Object distributionLock = new Object();
  private static final Object licenceLock = new Object();
  private static final Object rowCountBLock = new Object();
  private static final Object rowCountCLock = new Object();
  private static final Object dbmsLock = new Object();
  private static final Object versionLock = new Object();
  private static final Object rowCountDLock = new Object();

  private static String trashKeySuffix = "";

  private static Database dbmsConfig;
  private static Licence licence;
  private static String releaseVersion;
  private static String versionString;
  private static CustomExtensions extensions;
  private static ServerConnection configuration;

  private static int clientId = -1;

  private static Boolean licenceValid;

  private static boolean initialized;
  private static Boolean licenceChecked;

  private static SurveyType2 distributionType;
  private static SurveyType2 distributionTypeOverride;

  private static boolean cacheFlag = true;

  private static boolean restricted = false;
  private static final EnumSet<Feature> deniedFeatures = EnumSet.noneOf(Feature.class);
  private static final EnumSet<Feature> grantedFeatures = EnumSet.noneOf(Feature.class);

  public static String licenceKey;
  public static final RowCondition standardTextProvider = new NotInitializedCondition();
  public static final RowCondition compactTextProvider = new InitializedCondition();
  public static final RowCondition extendedTextProvider = new NotFlaggedCondition();
  public static final RowCondition legacyTextProvider = new NotEnabledCondition();
  private static int cachedRowCountD = -1;
  private static int cachedRowCountC = -1;
  private static int cachedRowCountB = -1;

  public static boolean isRestricted()
  {
    return restricted;
  }

  /**
   * Liefert den Template-Namen für eine Position.
   *
   * @param pos Position ab 1
   * @return Template-Name oder null
   */
  public static String getTemplateName(int pos)
  {
    return getExtensions().getTemplateName(pos);
  }

  /**
   * Gibt das Format-Pattern für eine Position zurück. Dieser Wert wird auch verwendet, um zu prüfen, ob Reihe D aktiv
   * ist. Siehe hierzu {@link #isActiveItem(int)}
   *
   * @param pos Position ab 1
   * @return null oder ein Pattern
   */
  public static String getFormatPattern(int pos)
  {
    return getExtensions().getFormatPattern(pos);
  }

  /**
   * Liefert die Feldbeschriftung für eine Position.
   *
   * @param pos Position ab 1
   */
  public static String getFieldLabel(int pos)
  {
    return getExtensions().getFieldLabel(pos);
  }

  /**
   * Liefert den Feldtyp für ein Feld pos (1..N).
   *
   * @param pos 1-n
   * @return ValueType
   */
  public static ValueType<?> getSetting(int pos)
  {
    return getExtensions().getSetting(pos);
  }

  public static boolean isActiveItem(int pos)
  {
    // A position counts as active only if a format pattern exists for it, whatever the extensions
    // report.
    return getFormatPattern(pos) != null && getExtensions().isActiveItem(pos);
  }

  public static boolean isVisibleItem(int pos)
  {
    // Visibility also requires a format pattern for the position.
    return getFormatPattern(pos) != null && getExtensions().isVisibleItem(pos);
  }

  /**
   * Ermittelt über {@link #getFieldLabel(int)} wie viele Reihen B vorhanden sind. Das Ergebnis wird gecacht.
   *
   * @return Anzahl
   */
  public static int countRowsB()
  {
    synchronized (rowCountBLock) {
      // The value -1 means not yet counted. Positions are probed from 1 up to the first null. With
      // labels at 1, 2 and 3, i stops at 4, so the count is 3. A gap ends the count early, and the
      // cached value is never reset.
      if (cachedRowCountB == -1) {
        int i = 1;
        while (getFieldLabel(i) != null) {
          i++;
        }
        cachedRowCountB = i - 1;
      }
      return cachedRowCountB;
    }
  }

  /**
   * Ermittelt über {@link #getTemplateName(int)} wie viele Reihen C vorhanden sind. Das Ergebnis wird gecacht.
   *
   * @return Anzahl
   */
  public static int countRowsC()
  {
    synchronized (rowCountCLock) {
      if (cachedRowCountC == -1) {
        int i = 1;
        while (getTemplateName(i) != null) {
          i++;
        }
        cachedRowCountC = i - 1;
      }
      return cachedRowCountC;
    }
  }

  /**
   * Ermittelt über {@link #getFormatPattern(int)} wie viele Reihen D vorhanden sind. Bei QuestorPro sind es immer 5.
   *
   * @return Anzahl
   */
  public static int countRowsD()
  {
    // In QuestorPro this returns 5 without probing any patterns and without filling the cache.
    if (isQuestorPro()) {
      return 5;
    }
    synchronized (rowCountDLock) {
      if (cachedRowCountD == -1) {
        int i = 1;
        while (getFormatPattern(i) != null) {
          i++;
        }
        cachedRowCountD = i - 1;
      }
      return cachedRowCountD;
    }
  }

  /**
   * Ob Daten des Datenmodells gecacht werden sollen.
   *
   * @return true wenn gecached werden soll
   */
  public static boolean isModelCaching()
  {
    requireInitialized();
    final String pCache = Config.getProperty("model.caching"); // wenn gesetzt dann nimmt diesen
    if (pCache != null) {
      // Boolean.valueOf yields true only for "true", ignoring case. Any other value that is set
      // switches caching off.
      boolean interval = Boolean.valueOf(pCache);
      log.log(Level.FINE, "caching of data model (determined by property): " + interval);
      return interval;
    }
    log.log(Level.FINE, "caching of data model is enabled. (by default)");
    return true; // default
  }

  /**
   * Gibt an ob ohne Timeout gecacht wird. Das gilt nur, wenn das Modell-Caching aus ist und die Property
   * model.caching_without_timeout gesetzt ist.
   *
   * @return true wenn auch ohne timout gecached wird.
   */
  public static boolean isCachingWithoutTimeout()
  {
    requireInitialized();
    // Can be true only while model caching is off, so the property has no effect when caching is
    // on.
    return !isModelCaching() && Config.getBoolean("model.caching_without_timeout");
  }

  /**
   * Diese ID identifiziert den aktuellen Client. Sie wird beim ersten Aufruf zufällig erzeugt.
   *
   * @return eine konstante Client-ID
   */
  public static int getClientId()
  {
    requireInitialized();
    if (clientId == -1) {
      // nextInt(Integer.MAX_VALUE) + 1 gives 1 to Integer.MAX_VALUE, so the result never equals
      // the -1 "not yet generated" marker. The id is kept for the rest of the process.
      Random r = new Random(System.currentTimeMillis());
      clientId = r.nextInt(Integer.MAX_VALUE) + 1;
      if (log.isLoggable(Level.FINE)) {
        log.log(Level.FINE, "clientID: " + clientId);
      }
    }
    return clientId;
  }

  public static Database getDbmsConfig()
  {
    requireInitialized();
    synchronized (dbmsLock) {
      if (dbmsConfig == null) {
        // Created on first use. Afterwards every caller gets the same instance.
        dbmsConfig = new HikariConnectionPool();
      }
      return dbmsConfig;
    }
  }

  public static boolean hasDbmsConfig()
  {
    requireInitialized();
    // Unlike getDbmsConfig(), this only reports whether the config exists and never creates one.
    return dbmsConfig != null;
  }

  public static ServerConnection getConfiguration()
  {
    requireInitialized();
    return configuration;
  }

  public static void loadConfiguration(UpdateType updateType) throws IOException
  {
    requireInitialized();
    configuration = ServerConnection.getInstance(updateType);
  }

  public static void releaseConfiguration()
  {
    requireInitialized();
    ServerConnection.disconnect();
  }

  /**
   * Setzt alle Werte die ansonsten undefiniert sind.
   *
   * @return Standardwerte
   */
  private static HashMap<String, String> getDefaultProperties()
  {
    HashMap<String, String> p = new HashMap<>();
    p.put("user.autosave_interval", "10");
    p.put("user.autoopen.limit", "2");
    p.put("user.participants.per.document", String.valueOf(500));
    p.put("user.variant.fontsize", "10");
    p.put("cph.filename.pattern.indi",
          "Lehrenden_Indikator_Laengsschnitt_$$nachname$$_$$vorname$$_$$sekretariat$$");
    p.put("cph.filename.pattern.agg.indis", "Lehrenden_Indikatorueberblick");
    p.put("per.filename.pattern", "Lehrendenakte_$$nachname$$_$$vorname$$");
    p.put("mail.smtp.connectiontimeout", "20000");
    p.put("mail.smtp.timeout", "20000");
    p.put("user.column_delim", String.valueOf(';'));
    p.put("user.text_delim", String.valueOf('"'));
    p.put("pers.res.pub", String.valueOf(false));
    p.put("va.res.pub", String.valueOf(false));
    p.put("send.attachmant.filename.pattern", "$$nummer$$_$$veranstaltung$$_$$auswertungstyp$$");
    p.put("campusnet.readtimeout", String.valueOf(10));
    p.put("acp.translations.do.warn", String.valueOf(true));
    p.put("acp.blockvalidation.do.warn", String.valueOf(true));
    p.put("acp.filterformula.do.warn", String.valueOf(true));
    p.put("acp.formulaquestion.do.warn", String.valueOf(true));
    p.put("acp.mediatype.bad.filter.do.warn", String.valueOf(true));
    p.put("acp.mediatype.fully.disabled.do.warn", String.valueOf(true));
    p.put("caliPrntCS", String.valueOf(true));
    p.put("reco.mc.start.with.0", String.valueOf(false));
    p.put("klaus.generate.exam.id", String.valueOf(false));
    p.put("klops.text.wait", "Bitte warten.\nDie Pr\u00fcfung hat noch nicht begonnen.");
    p.put("klops.text.start", "Ihre Eingaben werden unmittelbar nach dem Klick bzw. dem Verlassen des Freitextfelds auf dem Server " +
          "gespeichert. Nach dem Abgeben der Pr\u00fcfung sind keine \u00C4nderungen der Antworten mehr m\u00F6glich. Sie k\u00F6nnen " +
          "nach der Abgabe eine PDF-Quittung mit Ihren Antworten herunterladen.\n\n" +
          "Sie m\u00fcssen die Bedingungen akzeptieren, um die Onlinepr\u00fcfung antreten zu k\u00f6nnen:\n\n" +
          "$$check$$Ich bin einverstanden, dass die Pr\u00fcfung online durchgef\u00fchrt wird\n\n" +
          "$$check$$Ich bin gesund und pr\u00fcfungsf\u00e4hig\n\n" +
          ">>Viel Erfolg!");
    p.put("klops.text.end", "Der Pr\u00fcfungsbogen ist abgegeben.\nSie k\u00f6nnen jetzt noch die PDF-Quittung Ihrer Antworten laden " +
          "und danach das Browserfenster schlie\u00dfen.\n" +
          "$$pdfquittungslink$$");
    p.put("klops.text.confirm", "Sie sind nun mit der Pr\u00fcfung fertig. Zur verbindlichen Abgabe klicken Sie nun auf " +
          "\"Pr\u00fcfung abgeben.\"\n\n" +
          "Ihre Antworten im \u00dcberblick: \n" +
          "$$zusammenfassung$$");

    return p;
  }

  /**
   * Lädt die Properties, setzt Logging, Locale und ggf. das Look and Feel und prüft anschließend die Lizenz.
   *
   * @param propertiesFromPath Pfad zu einer zusätzlichen Properties-Datei oder null
   * @param fileSeparator      wird an die Konfiguration weitergegeben; wenn gesetzt, wird die Datei beim Beenden
   *                           gelöscht
   */
  public static void initialize(String propertiesFromPath, String fileSeparator)
  {
    // Sets the flag before anything else because the steps below reach methods that call
    // requireInitialized(), such as isDeveloperMode() through checkLicence(). Calling this again
    // clears the features granted or denied by hand.
    synchronized (initLock) {
      initialized = true;
      deniedFeatures.clear();
      grantedFeatures.clear();

      try {
        Properties defaultProperties = Config.loadDefaults();
        // These name the exam program; the survey program and its login server name themselves in
        // the resource named after their settings node, next to them.
        try (InputStream own = Stuff.class.getResourceAsStream(fileSeparator + ".properties")) {
          if (own != null) {
            defaultProperties.load(own);
          }
        }

        // The loaded defaults back this object, so keys the extra file lacks fall back to them on
        // lookup.
        Properties properties = new Properties(defaultProperties);
        if (propertiesFromPath != null) {
          File customProperties = new File(propertiesFromPath.trim());
          if (customProperties.exists()) {
            FileInputStream fileInput = new FileInputStream(customProperties);
            properties.load(fileInput);
            fileInput.close();
            if (fileSeparator != null) {
              // An extra properties file is removed when the JVM exits only if a fileSeparator is
              // passed; otherwise it stays on disk.
              customProperties.deleteOnExit();
            }
          }
        }

        Config.setProperties(properties, getDefaultProperties(), fileSeparator, false);
        LogUtil.applyLoggingProperties(properties);
        Messages.setLocale(Config.getProperty("locale.language"), Config.getProperty("locale.country"), Config.getProperty("locale.variant"));
        Config.save();
      } catch (IOException e) {
        log.log(Level.SEVERE, "Could not load properties, exiting.", e);
        // Without readable properties the application cannot go on, so the process ends with
        // status 1 rather than running on partial configuration.
        System.exit(1);
      }

      // Look and feel and the error dialog are installed only when there is a display and the mode
      // is not restricted. The same condition decides below whether licence problems appear as a
      // dialog or only in the log.
      if (!GraphicsEnvironment.isHeadless() && !restricted) {
        LookAndFeelInstaller.installLookAndFeel(Config.getBoolean("look_and_feel"));
        ErrorDialog.show(Application.getMainFrame());
      }

      ErrorReporter.register((ErrorHandler) ErrorLogger.getInstance());
      ErrorReporter.register((ErrorHandler2) ErrorLogger.getInstance());

      // Passing null makes checkLicence search for a licence in order: the licenceKey field, the
      // licence.key file, then the "licence" property.
      checkLicence(null, !GraphicsEnvironment.isHeadless() && !restricted);
    }
  }

  /**
   * Prüft eine Lizanz.
   * Es wird zunächst eine Lizenz validiert.
   * <p>
   * Wenn null oder zunächst Falsch und {@code showDialog} dann wird ein Dialog gezeigt oder im Fehlerfall nur das
   * Logging angekratzt.
   */
  public static void checkLicence(Licence newLicence, boolean showDialog)
  {
    synchronized (licenceLock) {
      // reset
      licenceChecked = null;
      licence = null;
      // When licences are not checked, licenceValid is false. Callers such as isDemoLicence()
      // still see no demo, because they test isLicenceActive() first.
      if (!isLicenceActive()) {
        // Lizenzen untwerden nicht verwendet
        licenceValid = false;
        return;
      }

      // lizenz vorgegeben
      if (newLicence != null) {
        licence = newLicence;
        String message = describeLicenceError(licence);
        if (message == null) {
          licenceValid = true;
        }
        else {
          licenceValid = false;
          if (showDialog) {
            SwingHelpers.createFrameDialog(
                Messages.getString("licence.er.ti.invalid"),
                message,
                true,
                AppFrame.getFrame()).setVisible(true);
          }
          else {
            log.log(Level.SEVERE, "Lizenz ungültig: " + message);
          }
        }
        return;
      }

      // lizenz via setter übertragen
      if (licenceKey != null) {
        // A key set through the public field is only validated: nothing is shown and nothing is
        // logged here, except what describeLicenceError logs itself.
        licence = new Licence(licenceKey);
        licenceValid = null == describeLicenceError(licence);
        return;
      }

      // lizenz aus der Datei laden
      File licenceFile = new File(Stuff.getConfigDir(), "licence.key");
      Licence licenceFromFile = null;
      String licenceError0 = null;
      // The file takes precedence over the property. A valid file licence returns at once and the
      // property is never read.
      if (licenceFile.exists() && licenceFile.isFile()) {
        licenceFromFile = new Licence(Licence.readLicenceFile(Stuff.getConfigDir()));
        licenceError0 = describeLicenceError(licenceFromFile);
        if (licenceError0 == null) {
          // valide
          licence = licenceFromFile;
          licenceValid = true;// ende
          return;
        }
      }

      // lizenz aus der Konfiguration
      Licence licenceFromProperty = null;
      String licenceError1 = null;
      String licenceString0 = Config.getProperty("licence");
      if (!Stuff.isBlank(licenceString0)) {
        licenceFromProperty = new Licence(licenceString0);
        licenceError1 = describeLicenceError(licenceFromProperty);
        if (licenceError1 == null) {
          // valide
          licence = licenceFromProperty;
          licenceValid = true;// ende
          return;
        }
      }

      // If neither source exists, the licence is quietly invalid, with no dialog and no log entry.
      if (licenceFromFile == null && licenceFromProperty == null) {
        licenceValid = false;
        return;
      }
      // ab hier ist keine (gültige) Lizenz vorhanden
      StringBuilder builder = new StringBuilder();
      if (licenceFromFile != null) {
        licence = licenceFromFile;
        builder.append(Messages.getString("licence.er.file.invalid", licenceFile.getAbsolutePath()));
        builder.append("\n");
        builder.append(licenceError0);
        builder.append("\n\n");
      }

      if (licenceFromProperty != null) {
        // When both sources are present and both invalid, the property licence is assigned last,
        // so getLicence() returns it.
        licence = licenceFromProperty;
        builder.append(Messages.getString("licence.er.prop.invalid"));
        builder.append("\n");
        builder.append(licenceError1);
        builder.append("\n\n");
      }

      // Hinweis auf den Demo-Modus
      builder.append(Messages.getString("licence.er.starts.as.demo"));
      licenceValid = false;// ende
      if (showDialog) {
        SwingHelpers.createFrameDialog(
            Messages.getString("licence.er.ti.invalid"),
            builder.toString(),
            true,
            AppFrame.getFrame()).setVisible(true);
      }
      else {
        // For the log the multi-line text is flattened. For example "X:\nY\n\n" becomes "X: Y; ".
        log.log(Level.SEVERE, "Lizenz ungültig: " + builder.toString()
            .replaceAll(":\\n", ": ")
            .replaceAll("\\n\\n", "; "));
      }

    }

  }

  /**
   * Für Papierkorb. Nimmt einen platzhalter um unterschiedliche werte zu verwenden.
   *
   * @return maximale Anzahl der Einträge, Standard 220
   */
  public static int getTrashItemLimit()
  {
    requireInitialized();
    // The key depends on the suffix set through setTrashKey. With the initial empty suffix the key
    // is "trash.items.". A value that is set but not numeric makes parseInt throw
    // NumberFormatException.
    String st = Config.getProperty("trash.items." + trashKeySuffix);
    if (Stuff.isBlank(st)) {
      st = "220";
    }
    return Integer.parseInt(st);
  }

  public static void setTrashKey(final @NonNls String template)
  {
    requireInitialized();
      trashKeySuffix = template;
  }

  public static void setTrashItemLimit(int trashItemLimit)
  {
    requireInitialized();
    // Writes under the same suffix-dependent key that getTrashItemLimit reads.
    Config.putProperty("trash.items." + trashKeySuffix, "" + trashItemLimit);
  }

  /**
   * Zusammengesetzter identifier aus Gerätename und Version.
   *
   * @return device-version
   */
  public static String getAppIdentifier()
  {
    requireInitialized();
    return getDeviceName() + "-" + ProductInfo.getVersion();
  }

  /**
   * Initialisiert die Versions-String-Felder aus version.txt, falls noch nicht geschehen, und gibt den
   * Release-String zurück. Fehlt die Datei, wird der String aus den Produktinformationen gebildet.
   *
   * @return Release-String
   */
  public static String getReleaseVersion()
  {
    requireInitialized();
    synchronized (versionLock) {
      if (releaseVersion == null) {
        // The resource is looked up next to this class. Its first line is the release string and
        // its second line the version string. A missing line leaves the field null, and it is then
        // built below.
        try (InputStream resourceAsStream = Initializer.class.getResourceAsStream("version.txt")) {
          if (resourceAsStream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resourceAsStream))) {
              releaseVersion = reader.readLine();
              versionString = reader.readLine();
            }
          }
        } catch (IOException e) {
          // shit happens, do it on our own
        }
        if (releaseVersion == null) {
          log.log(Level.INFO, "No version.txt release String available. Building on my own.");
          // Built as "<base name> <version> <installation>", separated by single spaces.
          releaseVersion = String.format("%s %s %s", ProductInfo.getProductBaseName(), ProductInfo.getVersion(), ProductInfo.getInstallation());
        }
        if (versionString == null) {
          log.log(Level.INFO, "No version.txt version String available. Building on my own.");
          versionString = ProductInfo.getVersion() + " " + ProductInfo.getInstallation();
        }
      }
      return releaseVersion;
    }
  }

  /**
   * @return Wert der Property affirmative.device oder "deploy"
   */
  public static String getDeviceName()
  {
    requireInitialized();
    String s = Config.getProperty("affirmative.device");
    if (s == null) {
      return "deploy";
    }
    else {
      return s;
    }
  }

  public static boolean isTestMode()
  {
    requireInitialized();
    String s = Config.getProperty("affirmative.test");
    return s != null && s.equals("E3N0LaR8ioo");
  }

  /**
   * Sollte null liefern bis zum zeitpunkt wo verbindungsSession steht, denn zu bereist ist
   * die tabelle vermutlich noch nicht existent.
   */
  public static SurveyType2 getDistributionType()
  {
    requireInitialized();
    synchronized (distributionLock) {
      // A set override beats both the cached value and the database.
      if (distributionTypeOverride != null) {
        return distributionTypeOverride;
      }

      if (distributionType == null) {
        try {
          // Returns null without caching while the schema is missing or cannot be checked, so a
          // later call tries again once the tables exist.
          if (DatabaseSchema.isSchemaMissing()) {
            return null;
          }
        } catch (DatabaseException ex) {
          return null;
        }
        distributionType = SystemSettings.DISTRIBUTION_TYPE.getEnum(Evaluation.getStorage());
      }

      return distributionType;
    }
  }

  /**
   * Prüft ob ein Produkteigenschaft oder Lizenz-Merkmal (Feature) zu verfügung steht.
   * <p>
   * Vorgehen:
   * <ol>
   * <li>manuell abgelehnte Features</li>
   * <li>manuell freigegebene Features</li>
   * <li>Vertriebstyp, sofern bekannt</li>
   * <li>Feature-Optionen bei optionsabhängigen Features</li>
   * <li>aktuelle Lizenz</li>
   * <li>Property "affirmative.device.X"</li>
   * </ol>
   *
   * @see SystemSettings#DISTRIBUTION_TYPE
   */
  public static boolean isFeatureAllowed(Feature feature)
  {
    return isFeatureAllowedIn(feature, getDistributionType());
  }

  public static boolean isFeatureAllowedFor(Connection connection, Feature feature)
  {
    return isFeatureAllowedIn(feature, getDistributionType(connection));
  }

  /**
   * The order of checks matters. Manual denials beat manual grants, which beat the distribution
   * type. After that, optional features are decided by the feature options alone, then by the
   * licence, and last by the affirmative.device property.
   */
  public static boolean isFeatureAllowedIn(Feature feature, @Nullable SurveyType2 distributionType)
  {
    requireInitialized();

    synchronized (featureLock) {
      // manuell abgelehnte Features haben Vorrang
      if (deniedFeatures.contains(feature)) {
        return false;
      }
      // danach manuell freigegebene
      if (grantedFeatures.contains(feature)) {
        return true;
      }

      if (distributionType != null) {
        // A feature forced by the distribution type is allowed even without a licence. One that is
        // unavailable there is refused even if the licence contains it.
        if (feature.isForcedIn(distributionType)) {
          return true;
        }

        if (!feature.isAvailableIn(distributionType)) {
          return false;
        }
      }

      // For optional features neither the licence nor the device property is consulted.
      if (feature.isOptional()) {
        return FeatureOptions.getInstance().isEnabled(feature);
      }

      if (licence != null && licence.hasFeature(feature)) {
        return true;
      }

      // Wert aus der Konfiguration, 0 heißt nicht erlaubt
      int ranking = Config.getInt("affirmative.device." + feature.getKey());
      if (ranking == 0) {
        return false;
      }

      boolean allowed = Feature.isValidValue(feature.getKey(), ranking);
      if (!allowed) {
        log.log(Level.WARNING, "Ungültiger Wert '" + ranking + "' für affirmative.device: " + feature.getKey());
      }
      return allowed;
    }
  }

  /**
   * Wenn ein Projekt vorhanden ist wird nur dieses geprüft. Aktuell sind nur Feature.TOKEN_MAIL_LOG und
   * Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA erlaubt.
   */
  public static boolean isAreaFeatureAllowed(Feature feature)
  {
    requireInitialized();
    if (Application.hasProject()) {
      // Only these two features depend on the area. Any other feature throws while a project is
      // open, but is checked normally when no project is open.
      switch (feature) {
        case TOKEN_MAIL_LOG:
          return Application.getProject().isMailLogAllowed();
        case RAWDATA_EXPORT_DISALLOWED_PER_AREA:
          return Application.getProject().isRawdataExportDisallowed();
      }
      throw new IllegalArgumentException(
        "Not a area dependant Feature, use check() : " + feature);
    }
    else {
      return Initializer.isFeatureAllowed(feature);
    }
  }

  /**
   * Liefert die Einstellungen des Datenbankmanagementsystems.
   *
   * @return DBMS-Einstellungen
   */
  public static @NotNull
  SqlDialect getDbmsSettings()
  {
    requireInitialized();
    final DatabaseConfig cfg = getDbmsConfig().getConfig();
    if (cfg == null) {
      throw new IllegalStateException("No dbms config found");

    }
    return cfg.getSettings();
  }

  /**
   * Überprüft Lizensierung und liefert bei nicht valider Lizenz den Grund. Ein Fehler wird zusätzlich geloggt.
   */
  private static String describeLicenceError(Licence licence)
  {
    requireInitialized();

    // When licences are not checked, every licence is reported as free of errors.
    if (!isLicenceActive()) {
      return null;
    }
    if (!licence.isValid()) {
      return Messages.getString("licence.invalid");
    }
    String message = getLicenceError(licence);
    if (message == null) {
      return null;
    }
    log.log(Level.SEVERE, "Software: " + Messages.getString("licence.to.string",
        Config.getProperty("release.product.identifier"),
        Config.getInt("release.version.major"),
        null,
        "infinite"));
    // Writes the licence's toString() text to the log together with the reason.
    log.log(Level.SEVERE, "Lizenzschlüssel: " + licence.toString());
    log.log(Level.SEVERE, "Ursache: " + message);
    return message;
  }

  /**
   * Liefert eine Fehlermeldung für eine Lizenz.
   */
  public static String getLicenceError(Licence licence)
  {
    requireInitialized();
    if (!isLicenceActive()) {
      return null;
    }
    return Licence.checkCompatibility(
        licence,
        Config.getProperty("release.product.identifier"),
        Config.getInt("release.version.major"));
  }

  private static boolean isLicenceValid()
  {
    requireInitialized();
    // Reads the state left by the last checkLicence call.
    return isLicenceActive() && licenceValid;
  }

  /**
   * Ermittelt den Vertriebstyp zur Verbindung.
   *
   * @return Der Vertriebstyp
   * @throws IllegalStateException Wenn kein Vertriebstyp gesetzt ist oder ein SQL-Fehler auftritt.
   */
  @Nullable
  public static SurveyType2 getDistributionType(Connection connection)
  {
    // Cached or overridden values are used only after initialize(). Otherwise the value is always
    // read from the database through the given connection, and the result is not cached here.
    if (initialized) {
      if (distributionTypeOverride != null) {
        return distributionTypeOverride;
      }
      if (distributionType != null) {
        return distributionType;
      }
    }

    try {
      try (ResultSet rs = connection.createStatement().executeQuery(
        "SELECT value FROM resultparam WHERE keyrep='distributionType' AND evalid="
        + Evaluation.getStorageId(connection))) {
        if (rs.next()) {
          return SurveyType2.fromDbId(rs.getString(1));
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException("SQL error while looking for distribution type: " + e.getMessage());
    }

    // A missing row is an error here, unlike getDistributionType(), which returns null when the
    // schema is missing.
    throw new IllegalStateException("no distribution type set");
  }

  public static void requireDistributionType(Connection connection, SurveyType2... allowedTypes)
  {
    checkDistributionType(getDistributionType(connection), allowedTypes);
  }

  public static void requireDistributionTypeAny(SurveyType2... allowedTypes)
  {
    requireInitialized();
    checkDistributionType(getDistributionType(), allowedTypes);
  }

  private static void checkDistributionType(SurveyType2 actual, SurveyType2... allowedTypes)
  {
    for (SurveyType2 allowedType : allowedTypes) {
      // Compared by identity. An empty allowedTypes list always throws, and a null actual type
      // passes only if null is among the allowed types.
      if (actual == allowedType) {
        return;
      }
    }
    throw new IllegalStateException("Only permitted in " + StringUtils.join(allowedTypes, ", "));
  }

  /**
   * @return true im KLAUS-Betrieb
   */
  public static boolean isKlaus()
  {
    return getDistributionType() == SurveyType2.KLAUS;
  }

  public static boolean isKlausConnection(Connection connection)
  {
    return getDistributionType(connection) == SurveyType2.KLAUS;
  }

  /**
   * Entspricht KLOPS.
   *
   * @return true im KLOPS-Betrieb
   */
  public static boolean isKlops()
  {
    return getDistributionType() == SurveyType2.KLOPS;
  }

  public static boolean isFrida()
  {
    return getDistributionType() == SurveyType2.FRIDA;
  }

  /**
   * Entspricht KLOPS.
   *
   * @return true im KLOPS-Betrieb
   */
  public static boolean isKlopsConnection(Connection connection)
  {
    return getDistributionType(connection) == SurveyType2.KLOPS;
  }

  public static boolean isKlopsOrKlaus()
  {
    return isKlops() || isKlaus();
  }

  public static boolean isQuestorPro()
  {
    return getDistributionType() == SurveyType2.QUESTOR_PRO;
  }

  public static boolean isQuestorProConnection(Connection connection)
  {
    return getDistributionType(connection) == SurveyType2.QUESTOR_PRO;
  }

  public static boolean isUnizensus()
  {
    return getDistributionType() == SurveyType2.UNIZENSUS;
  }

  public static boolean isUnizensusConnection(Connection connection)
  {
    return getDistributionType(connection) == SurveyType2.UNIZENSUS;
  }

  private static void requireInitialized()
  {
    synchronized (initLock) {
      if (!initialized) {
        throw new IllegalStateException("Die Anwendung wurde nicht initialisiert. Der Aufruf kann nicht fortgeführt werden.");
      }
    }
  }

  public static Licence getLicence()
  {
    requireInitialized();
    return licence;
  }

  private static final Object initLock = new Object();

  /**
   * Ob Lizenzen geprüft werden: nur mit gesetztem Produktbezeichner und nicht im Developer Modus.
   */
  public static boolean isLicenceActive()
  {
    synchronized (licenceLock) {
      // The answer is cached until checkLicence resets it. A product identifier still holding its
      // unreplaced "@...@" placeholder counts the same as no identifier.
      if (licenceChecked == null) {
        licenceChecked = true;
        String productIdentifier = Config.getProperty("release.product.identifier");
        if (productIdentifier == null || productIdentifier.equals("@release.product.identifier@") || isDeveloperMode()) {
          licenceChecked = false;
        }
      }
      return licenceChecked;
    }
  }

  /**
   * Developer Modus ist an, wenn die Property developer-mode den erwarteten Wert hat.
   */
  public static boolean isDeveloperMode()
  {
    requireInitialized();
    String pp = Config.getProperty("developer-mode");
    return Messages.equalsCollated(pp, "EiU5hZ5oiscS2tx1B26A18");
  }

  public static boolean isDemoLicence()
  {
    // Demo means licences are checked and no valid licence was found.
    return isLicenceActive() && !isLicenceValid();
  }

  /**
   * Gibt an ob es sich um Unizensus oder QuestorPro handelt.
   */
  public static boolean isCompanyEdition()
  {
    return isUnizensus() || isQuestorPro();
  }

  public static boolean isInitialized()
  {
    return initialized;
  }

  /**
   * Liefert die zuletzt geöffneten Dateien, die noch vorhanden sind, ohne Duplikate.
   *
   * @param limit so viele Einträge werden gelesen
   * @return die Dateinamen
   */
  public static Vector<String> getLastOpenFiles(final int limit)
  {
    Vector<String> lastQFs = new Vector<String>();
    for (int i = 0; i < limit; i++) {
      String fn = Config.getProperty("last.open.file." + (i + 1));
      // Reads slots 1 to limit. Only entries whose file exists are kept, in slot order, and a name
      // that appears more than once is kept once.
      if (fn != null && Stuff.fileExists(new File(fn))) {
        if (!lastQFs.contains(fn)) {
          lastQFs.add(fn);
        }
      }
    }
    return lastQFs;
  }

  /**
   * Liefert nur den zuletzt geöffneten Dateinamen.
   *
   * @param limit so viele Einträge werden gelesen
   * @return dateipfad oder null
   */
  public static String getLastOpenFile(final int limit)
  {
    Vector<String> lastQFs = getLastOpenFiles(limit);
    return lastQFs.isEmpty() ? null : lastQFs.firstElement();
  }

  /**
   * Setzt eine Datei an den Anfang der Liste der zuletzt geöffneten Dateien.
   *
   * @param limit  aber nur soviele
   * @param pfname und diese
   */
  public static void addLastOpenFile(final int limit, final String pfname)
  {
    Vector<String> lastQFs = getLastOpenFiles(limit);
    // Earlier entries equal to the new name, compared with Messages.equalsCollated, are removed
    // before it is put first, so the name appears only once.
    lastQFs.removeIf(fileName -> Messages.equalsCollated(fileName, pfname));
    lastQFs.insertElementAt(pfname, 0);
    // Writes at most limit slots. Slots beyond the length of the list keep their old values.
    for (int i = 0; i < lastQFs.size() && i < limit; i++) {
      String fnames = lastQFs.elementAt(i);
      Config.setProperty("last.open.file." + (i + 1), fnames, false);
    }
    Config.save();
  }

  /**
   * Schaltet ein Feature ab. Das hat Vorrang vor allen anderen Prüfungen.
   *
   * @param feature das Feature
   */
  public static void denyFeature(Feature feature)
  {
    synchronized (featureLock) {
      // Removing any earlier grant keeps the two sets disjoint, so a later denial always wins.
      deniedFeatures.add(feature);
      grantedFeatures.remove(feature);
    }
  }

  private static final Object featureLock = new Object();

  /**
   * The customer extensions in force for this installation, see {@link #getExtensions()}.
   */
  public static CustomExtensions getCurrent()
  {
    return getExtensions();
  }

  /**
   * Liefert die kundenspezifischen Erweiterungen. Die Klasse wird über die Property customer.extensions.classname
   * festgelegt und braucht einen Konstruktor ohne Argumente. Fehlt sie oder lässt sie sich nicht laden, wird die
   * Standardimplementierung verwendet.
   */
  public static CustomExtensions getExtensions()
  {
    synchronized (extensionsLock) {
      if (extensions == null) {
        String propertyIdentifier = "customer.extensions.classname";
        String property = Config.getProperty(propertyIdentifier);

        // A blank property, or one still holding its "@...@" placeholder, selects the default
        // implementation.
        if (Stuff.isEmpty(property, true) || property.equals("@" + propertyIdentifier + "@")) {
          extensions = new CustomExtensions();
        }
        else {
          try {
            Class<?> extensionClass = Class.forName(property);
            extensions = (CustomExtensions) extensionClass.getConstructor().newInstance();

          } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException |
                   IllegalAccessException | InvocationTargetException e) {
            reportExtensionError(e, property);
            // A class that fails to load is reported and the default implementation is used
            // instead. The result is cached, so loading is not tried again.
            extensions = new CustomExtensions();
          }
        }
      }
      return extensions;
    }
  }

  private static void reportExtensionError(Exception e, String property)
  {
    ErrorReporter.report("Could not load customer extensions class: "
        + property, e, false, null, Initializer.class);
  }

  public static boolean isUnizensusMode()
  {
    return isUnizensus();
  }

  /**
   * Liefert das Erweiterungselement für eine Position.
   */
  public static ExtensionItem getExtensionItem(int pos)
  {
    return getExtensions().getExtensionItem(pos);
  }

  /**
   * Gibt den Anzeigenamen der Lizenz zurück. Im KLAUS-Betrieb werden die bekannten Kennungen übersetzt,
   * sonst wird die Kennung unverändert geliefert.
   *
   * @param licence Lizenz
   * @return der Name der Lizenz
   */
  public static String getLicenceDisplayName(Licence licence)
  {
    String lc = licence.getProduct();

    // Ids are translated only in KLAUS mode. Unknown ids, and all ids in other modes, are returned
    // unchanged.
    if (isKlaus()) {
      if (lc.equals("klaus")) {
        return "Klaus Basis";
      }
      if (lc.equals("klaus-i")) {
        return "Klaus Profi";
      }
      if (lc.equals("klaus-m")) {
        return "Klaus IMS";
      }
    }
    return lc;
  }

  /**
   * Liefert den Lizenznehmer, oder null im Demo-Modus oder ohne Lizenzprüfung.
   */
  public static @Nullable String getLicenceHolder()
  {
    // Returns null when no holder should be shown: with a demo licence or when licences are not
    // checked.
    if (isDemoLicence() || !isLicenceActive()) {
      return null;
    }
    return Stuff.trimToNull(getLicence().getExtra("OK"), true);
  }

  public static MathTextProcessor getModelProvider()
  {
    // KLOPS, KLAUS and FRIDA get the pass-through handler; every other type, including an unknown
    // one, gets MathConverter.
    if (!isKlopsOrKlaus() && !isFrida()) {
      return MathConverter.getInstance();
    }
    else {
      return PassThroughTextHandler.getInstance();
    }
  }

  public static FontProvider2 getFontProvider()
  {
    // The use.local.fonts property wins over the edition; only QuestorPro and Unizensus register
    // font files.
    if ("true".equals(Config.getProperty("use.local.fonts"))) {
      return DefaultFonts.getDefault();
    }
    else if (isQuestorPro() || isUnizensus()) {
      return FontFinder.registerFontFiles();
    }
    else {
      return DefaultFonts.getDefault();
    }
  }

  /**
   * The database of the running program; the same instance as {@link #getDbmsConfig()}.
   */
  public static Database getDatabase()
  {
    return getDbmsConfig();
  }

  /**
   * The SQL dialect of the current database session.
   */
  public static SqlDialect getSqlDialect()
  {
    return getDatabase().getSession().getDialect();
  }

  public static SqlDialect getDialect()
  {
    return getSqlDialect();
  }

  public static boolean isEnabled(Feature feature)
  {
    return isFeatureAllowed(feature);
  }

  public static boolean hasFeature(Feature feature)
  {
    return isFeatureAllowed(feature);
  }

  public static boolean isFeatureEnabled(Feature feature)
  {
    return isFeatureAllowed(feature);
  }

  public static boolean allowed(Feature feature)
  {
    return isFeatureAllowed(feature);
  }

  public static boolean isProEdition()
  {
    return isQuestorPro();
  }

  /**
   * @return true im KLAUS-Betrieb, dem Klausurprogramm
   */
  public static boolean isExamMode()
  {
    return isKlaus();
  }

  public static boolean isExamEdition()
  {
    return isKlaus();
  }

  public static boolean isUniversityMode()
  {
    return isUnizensusMode();
  }

  public static boolean isUniversityEdition()
  {
    return isUnizensus();
  }

  public static boolean isZensusDatabase(Connection connection)
  {
    return isUnizensusConnection(connection);
  }

  /**
   * In Klaus number questions are matriculation fields.
   */
  public static boolean isMatrikelMode()
  {
    return isKlaus();
  }

  /**
   * Called once the database session stands: the distribution type cached before is dropped, so
   * that the next {@link #getDistributionType()} reads it from this database.
   */
  public static void onDatabaseReady()
  {
    requireInitialized();
    synchronized (distributionLock) {
      distributionType = null;
    }
  }

  /**
   * K-Prim questions belong to the exam products.
   */
  public static boolean allowsKPrim()
  {
    return isLimitedEdition();
  }

  /**
   * The exam products KLAUS, KLOPS, FRED and FRIDA: a questionnaire import keeps only what an exam
   * holds, and weights are points in thousandths.
   */
  public static boolean isLimitedEdition()
  {
    return isExamType(getDistributionType());
  }

  /**
   * Whether the database behind the connection belongs to an exam product, see
   * {@link #isLimitedEdition()}.
   */
  public static boolean isExamDatabase(Connection connection)
  {
    return isExamType(getDistributionType(connection));
  }

  private static boolean isExamType(SurveyType2 type)
  {
    return type == SurveyType2.KLAUS || type == SurveyType2.KLOPS || type == SurveyType2.FRED || type == SurveyType2.FRIDA;
  }

  /**
   * QuestorPro, the only product with every question type (polarity profiles, rankings ...).
   */
  public static boolean isFullEdition()
  {
    return isQuestorPro();
  }

  /**
   * Whether questionnaires are answered online: the online portal feature, as in
   * {@code KlausMain.isOnline()}.
   */
  public static boolean isOnlineSurvey()
  {
    return isFeatureAllowed(Feature.ONLINE_PORTAL);
  }

  /**
   * Exam mode: KLAUS, see {@link #isKlaus()}.
   */
  public static boolean isKlausurFragat()
  {
    return isKlaus();
  }

  public static boolean isQuestor()
  {
    return isQuestorPro();
  }

  /**
   * QuestorPro organises its surveys in projects.
   */
  public static boolean isProjectEdition()
  {
    return isQuestorPro();
  }

  /**
   * The database of the running program, see {@link #getDbmsConfig()}.
   */
  public static Database getInstance()
  {
    return getDbmsConfig();
  }

  /**
   * The database of the running program, see {@link #getDbmsConfig()}.
   */
  public static Database getConnection()
  {
    return getDbmsConfig();
  }

  /**
   * The customer extensions, which also name the custom report items, see {@link #getExtensions()}.
   */
  public static CustomExtensions getReportConfig()
  {
    return getExtensions();
  }

  /**
   * The database's sequences are read and set through its SQL dialect, see {@link #getDbmsSettings()}.
   */
  public static SqlDialect getSequenceStore()
  {
    return getDbmsSettings();
  }

  /**
   * Same as {@link #getDbmsSettings()}.
   */
  public static SqlDialect getDatabaseSettings()
  {
    return getDbmsSettings();
  }

  /**
   * Number of the survey's free fields; see {@link #countRowsD()}, which is 5 in QuestorPro.
   */
  public static int getSurveyFreeFieldCount()
  {
    return countRowsD();
  }

  /**
   * Number of the courses' free attributes, whose titles are the format patterns, see
   * {@link #countRowsD()}.
   */
  public static int getAttributeCount()
  {
    return countRowsD();
  }

  /**
   * Same as {@link #getAttributeCount()}: the id columns show the free attributes.
   */
  public static int getIdColumnCount()
  {
    return getAttributeCount();
  }

  /**
   * The key columns are the survey's free fields, see {@link #getSurveyFreeFieldCount()}.
   */
  public static int getKeyColumnCount()
  {
    return getSurveyFreeFieldCount();
  }

  /**
   * Image upload questions: besides QuestorPro also in FRIDA, the online exam.
   */
  public static boolean allowsImageQuestions()
  {
    return isQuestorPro() || isFrida();
  }

  /**
   * The product that runs, see {@link #getDistributionType()}.
   */
  public static SurveyType2 getProduct()
  {
    return getDistributionType();
  }

  /**
   * The product of the database behind the connection, see {@link #getDistributionType(Connection)}.
   */
  public static SurveyType2 getSurveyType(Connection connection)
  {
    return getDistributionType(connection);
  }

  /**
   * The custom web layouts (qpWeb...) that the custom html migrations move belong to QuestorPro.
   */
  public static boolean isSupportedConnection(Connection connection)
  {
    return isQuestorProConnection(connection);
  }

  /**
   * The QuestorPro web colors that are converted to the Q4 colors.
   */
  public static boolean isQ4Connection(Connection connection)
  {
    return isQuestorProConnection(connection);
  }

  /**
   * KLAUS stored its PDF forms as custom questionnaires (type 5) before they got their own type.
   */
  public static boolean storesPdfFormsAsCustomType(Connection connection)
  {
    return isKlausConnection(connection);
  }

  /**
   * Whether the database holds exam questions (vignettes, free text points), see
   * {@link #isExamDatabase(Connection)}.
   */
  public static boolean isQuestionDatabase(Connection connection)
  {
    return isExamDatabase(connection);
  }

  /**
   * Whether the database holds the timed exam participants of KLAUS.
   */
  public static boolean isParticipantDatabase(Connection connection)
  {
    return isKlausConnection(connection);
  }

  /**
   * Exam variants: the per-course orders of blocks and questions belong to KLAUS.
   */
  public static boolean usesQuestionPermutations()
  {
    return isKlaus();
  }

  /**
   * Exam variants: the per-course orders of the answers belong to KLAUS.
   */
  public static boolean usesAnswerPermutations()
  {
    return isKlaus();
  }

  /**
   * QuestorPro names its access tokens "QP tokens".
   */
  public static boolean usesQpTokens()
  {
    return isQuestorPro();
  }

  /**
   * Settings apply to the current project in QuestorPro and to the current evaluation elsewhere,
   * see {@link #isProjectEdition()}.
   */
  public static boolean isProjectMode()
  {
    return isProjectEdition();
  }

  /**
   * Answers coded with A, B, C ... on the sheets exist only in the exam products, see
   * {@link #isLimitedEdition()}.
   */
  public static boolean disablesCodedAnswers()
  {
    return !isLimitedEdition();
  }

  /**
   * QuestorPro, where catalogs set their own marking size and courses carry their own term name,
   * see {@link #isFullEdition()}.
   */
  public static boolean isAdvancedEdition()
  {
    return isFullEdition();
  }

  /**
   * The name under which clients of this installation identify themselves, the first part of
   * {@link #getAppIdentifier()}.
   */
  public static String getCustomerName()
  {
    return getDeviceName();
  }

  public static String getProductName()
  {
    return ProductInfo.getProductName();
  }

  /**
   * The number of the courses' free attributes, see {@link #getAttributeCount()}.
   */
  public static int getFreeAttributeCount()
  {
    return getAttributeCount();
  }

  /**
   * Outside QuestorPro an evaluation lists its courses (events); QuestorPro lists the returns of
   * its surveys, see {@link #isProjectEdition()}.
   */
  public static boolean isEventListMode()
  {
    return !isProjectEdition();
  }

  /**
   * A server runs without a display and without a desktop user.
   */
  public static boolean isServerMode()
  {
    return GraphicsEnvironment.isHeadless();
  }

  /**
   * The exam sheets of KLAUS carry a Code 128 barcode.
   */
  public static boolean usesBarcode128()
  {
    return isKlaus();
  }

  /**
   * QuestorPro files its questionnaires in project folders, whose path the calibration sheet
   * shows, see {@link #isProjectEdition()}.
   */
  public static boolean showsProjectPath()
  {
    return isProjectEdition();
  }

  /**
   * Whether the online portal runs: the online portal feature, see {@link #isOnlineSurvey()}.
   */
  public static boolean isPortalRunning()
  {
    return isOnlineSurvey();
  }

  /**
   * The number of the free columns, whose names {@code Evaluation.getFreeColumnName(int)} reads,
   * see {@link #getSurveyFreeFieldCount()}.
   */
  public static int getFreeColumnCount()
  {
    return getSurveyFreeFieldCount();
  }

  /**
   * The settings of the installation are those of its customer extensions (notes fields and the
   * like), see {@link #getExtensions()}.
   */
  public static CustomExtensions getSettings()
  {
    return getExtensions();
  }

  /**
   * Expert mode: the start sets it as the suppressed dialogs (Main, KlausMain's expert start).
   */
  public static boolean isExpertMode()
  {
    return SwingHelpers.getSuppressDialogs();
  }

  /**
   * The server edition is the program running as a server, see {@link #isServerMode()}.
   */
  public static boolean isServerEdition()
  {
    return isServerMode();
  }

  /**
   * The alternate edition is KLOPS, for which CreateAreaDialog picks the AlternativeAreaEditor.
   */
  public static boolean isAlternateEdition()
  {
    return isKlops();
  }

  /**
   * KLOPS, the online exam, runs a portal (its settings carry the "Portallogo").
   */
  public static boolean isPortalEdition()
  {
    return isKlops();
  }

  /**
   * Participant groups belong to QuestorPro (see DeleteEvalTokens and ReportCondition).
   */
  public static boolean isGroupMode()
  {
    return isQuestorPro();
  }

  /**
   * Same as {@link #isGroupMode()}.
   */
  public static boolean groupsEnabled()
  {
    return isGroupMode();
  }

  /**
   * Lecturers are rated outside QuestorPro (there the lecturer details are plain "Detail").
   */
  public static boolean isLecturersEnabled()
  {
    return !isQuestorPro();
  }

  /**
   * Whether the installation divides its evaluations into areas below the root area.
   */
  public static boolean isAreasEnabled()
  {
    return !Area2.getDescendants(Area2.getRoot()).isEmpty();
  }

  /**
   * A main (root) area above other areas exists, see {@link #isAreasEnabled()}.
   */
  public static boolean hasMainArea()
  {
    return isAreasEnabled();
  }

  /**
   * Persons belong to several institutions (areas), so a cover page names the person's area, see
   * {@link #isAreasEnabled()}.
   */
  public static boolean isMultiInstitution()
  {
    return isAreasEnabled();
  }

  /**
   * Extended paper settings: several pages per sheet setting and no prefilled fill-out instruction.
   */
  public static boolean isExtendedMode()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("extended.mode", false);
  }

  /**
   * Whether question catalogs can be linked to several evaluations (table linkedcatalogs).
   */
  public static boolean isLinkingEnabled()
  {
    // No feature or edition names this; a normal function, so on unless switched off.
    return Config.getBoolean("linking.enabled", true);
  }

  /**
   * Whether the recognition panel lists the questions of a page without its question blocks.
   */
  public static boolean isQuestionsOnly()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("questions.only", false);
  }

  /**
   * Whether calibration sheets are made without an installation's questionnaire (the standalone calibration).
   */
  public static boolean isStandalone()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("standalone", false);
  }

  /**
   * Whether evaluations may use their own fonts and colours in the online questionnaire.
   */
  public static boolean isCustomStylingAvailable()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("custom.styling.available", false);
  }

  /**
   * Whether cover pages draw the dashed divider line.
   */
  public static boolean isDividerEnabled()
  {
    // No feature or edition names this; a normal function, so on unless switched off.
    return Config.getBoolean("divider.enabled", true);
  }

  /**
   * Whether timestamps are kept to the second instead of to the day.
   */
  public static boolean isExtendedEdition()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("extended.edition", false);
  }

  /**
   * Whether raw data exports carry the timestamp columns.
   */
  public static boolean isExtendedExport()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("extended.export", false);
  }

  /**
   * Whether the online questionnaire draws borders without rounded corners.
   */
  public static boolean isFlatStyle()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("flat.style", false);
  }

  /**
   * Whether a catalog export carries the images of its free text questions.
   */
  public static boolean isImageExportEnabled()
  {
    // No feature or edition names this; a normal function, so on unless switched off.
    return Config.getBoolean("image.export.enabled", true);
  }

  /**
   * Whether distribution labels are looked up through the question's answers (magic labels).
   */
  public static boolean isLabelLookupEnabled()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("label.lookup.enabled", false);
  }

  /**
   * Whether the data matrix codes of the sheets use layout B.
   */
  public static boolean isLayoutBActive()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("layout.b.active", false);
  }

  /**
   * Whether the data matrix codes must be read in layout B.
   */
  public static boolean isLayoutBRequired()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("layout.b.required", false);
  }

  /**
   * Whether indicators can be filtered by their levels.
   */
  public static boolean isLevelsEnabled()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("levels.enabled", false);
  }

  /**
   * Whether a multi question block gets a page of its own in the online questionnaire.
   */
  public static boolean isMultiQuestionPaging()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("multi.question.paging", false);
  }

  /**
   * Whether questions offer a 'no answer' value, so that test data may give it.
   */
  public static boolean isNoAnswerOptionActive()
  {
    // No feature or edition names this; a normal function, so on unless switched off.
    return Config.getBoolean("no.answer.option.active", true);
  }

  /**
   * Whether imported questionnaires keep all headings in the root block.
   */
  public static boolean isSingleBlockMode()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("single.block.mode", false);
  }

  /**
   * Whether recognition takes every question except free text and the special ids.
   */
  public static boolean isSpecialEdition()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("special.edition", false);
  }

  /**
   * Whether an empty row of a matrix digit question needs no correction.
   */
  public static boolean isSpecialVariant()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("special.variant", false);
  }

  /**
   * Whether manual page breaks may not be copied.
   */
  public static boolean isStrictMode()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("strict.mode", false);
  }

  /**
   * Whether free text answers are stored as votes instead of comments.
   */
  public static boolean storesFreetextAsVotes()
  {
    // No feature or edition names this; an extra, so off unless switched on.
    return Config.getBoolean("freetext.as.votes", false);
  }

}
