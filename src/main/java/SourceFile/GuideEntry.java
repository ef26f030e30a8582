package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hält die Daten für einen Leitfaden bzw. Whitepaper
 */
public class GuideEntry implements Serializable
	{
	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(GuideEntry.class.getName());
	private final Integer aspectId;
	private final String  fileName;
	private final String  headline;
	private final String  longName;
	private final String  description;
	private final String  downloadUrl;
	private final String  type;
	private final String  date;

	/**
	 * Standardkonstruktor
	 * @param fileName     Dateiname
	 * @param headlineDisplay headline
	 * @param longName    langer Name
	 * @param description Beschreibung
	 * @param downloadUrl    online URL
	 */
	public GuideEntry(Integer aspectId, String fileName, String headlineDisplay, String longName, String description, String type, String date, String downloadUrl)
		{
		this.aspectId = aspectId;
		this.fileName = fileName;
		this.headline = headlineDisplay == null ? "" : headlineDisplay;
		this.longName = longName;
		this.description = description;
		this.type = type;
		this.date = date;
		this.downloadUrl = downloadUrl;
		}

	/**
	 * @return Dateiname
	 */
	public String getFileName()
		{
		return this.fileName;
		}

	/**
	 * @return langer Name
	 */
	public String getLongName()
		{
		return this.longName;
		}

	/**
	 * @return Beschreibung
	 */
	public String getDescription()
		{
		return this.description;
		}

	/**
	 * @return url
	 */
	public String getDownloadUrl()
		{
		return this.downloadUrl;
		}

	/**
	 * @return Leitfaden/Whitepaper
	 */
	public String getType()
		{
		return this.type;
		}

	/**
	 * @return Hochladedatum
	 */
	public String getDate()
		{
		return this.date;
		}

	public String getHeadline()
		{
		return headline;
		}

	/**
	 * @return Name des Aspekts, zu dem die Datei gehört
	 */
	public String getAspect()
		{
		return this.longName;
		}

	/**
	 * @return Rubrik, die Überschrift des Aspekts
	 */
	public String getCategory()
		{
		return this.headline;
		}

	/**
	 * @return Hochladedatum, siehe {@link #getDate()}
	 */
	public String getLastChanged()
		{
		return this.date;
		}

	/**
	 * Dateien online suchen
	 * @param errorList Liste zum Übergeben von Fehlermeldungen
	 * @return Liste der auf dem Server gefundenen Leitfäden
	 */
	public static List<GuideEntry> fetchGuides(List<String> errorList)
		{
		List<GuideEntry> list = new ArrayList<>();
		HttpURLConnection connection = null;
		try
			{
			String customer = ProductInfo.getInstallation();
			String version = ProductInfo.getVersion();
			String product = getDistributionName(errorList);
			URL url = buildUrl(product, customer, version);
			connection = TlsConnectionHelper.openAuthenticatedConnection(url, true, customer, Hmac.hmac("", product + "" + customer + "" + version));
			int returnCode = connection.getResponseCode();
			StringBuilder response = new StringBuilder();

			// Fehlermeldung aus dem Stream gewinnen, wenn gesetzt
			InputStream errorStream = connection.getErrorStream();
			if (errorStream == null)
				{
				errorStream = connection.getInputStream();
				}
			if (errorStream != null)
				{
				try (BufferedReader in = new BufferedReader(new InputStreamReader(errorStream)))
					{
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						{
						response.append(inputLine);
						}
					}
				}

			if (returnCode == HttpURLConnection.HTTP_OK)
				{
				parseGuides(response.toString(), list);
				}
			else
				{
				LOGGER.log(Level.SEVERE, "Serverantwort (HTTP-RC=" + returnCode + ":\n" + response);
				errorList.add(Messages.getString("leitfaden.er.httprc", returnCode));
				}
			}
		catch (MalformedURLException e)
			{
			LOGGER.log(Level.SEVERE, "Ungültige URL", e);
			}
		catch (IOException e)
			{
			LOGGER.log(Level.SEVERE, "URL kann nicht aufgerufen werden", e);
			errorList.add(Messages.getString("leitfaden.er.network", e.getMessage()));
			}
		finally
			{
			if (connection != null)
				{
				connection.disconnect();
				}
			}
		return list;
		}

	/**
	 * Übersetzt JSON in passende Liste von Leitfäden
	 * @param jsonString zu übersetzender JSON-String
	 * @param list Liste, die mit den Leitfäden gefüllt wird
	 */
	private static void parseGuides(String jsonString, List<GuideEntry> list)
		{
		if (Stuff.isEmpty(jsonString))
			{
			return;
			}
		try
			{
			// Parsing:
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int n = 0; n < jsonArray.length(); n++)
				{
				JSONObject jo = jsonArray.getJSONObject(n);

				// Einträge nur hinzufügen, wenn nicht explizit ausgeschlossen
				if (!isExcluded(jo))
					{
					int    aspectId = jo.getInt("aspect_id");
					String fileName = jo.getString("fname");
					String headline = jo.getString("aspect_headline0");
					String longName = jo.getString("aspect_longname");
					String description = jo.getString("aspect_description");
					String type = jo.getString("ftype");
					String date = Stuff.left(jo.getString("fdate"), 10);
					String downloadUrl = Stuff.replace(jo.getString("dl_url"), "\\", "");

					list.add(new GuideEntry(aspectId, fileName, headline, longName, description, type, date, downloadUrl));
					}
				}
			}
		catch (JSONException e)
			{
			LOGGER.log(Level.SEVERE, "Konnte JSON nicht laden", e);
			}
		}

	/**
	 * Betrachtet einen JSON Eintrag und entscheidet, ob man ihn anzeigen darf oder nicht
	 * @param jo zu untersuchendes Objekt
	 * @return true = ausschließen
	 */
	private static boolean isExcluded(JSONObject jo)
		{
		// Arbeitshilfen ausfiltern:
		if (!jo.getString("ftype").equals("Leitfaden")
				&& !jo.getString("ftype").equals("Whitepaper"))
			{
			return true;
			}

		// Coordination-Dokumente ausfiltern, wenn nicht Application:
		if (!Application.isAvailable()
				&& jo.getString("aspect_visible_for").equals("coordination"))
			{
			return true;
			}

		if (Stuff.isEmpty(jo.getString("aspect_propid")))
			{
			return false;
			}
		// Feature-Dokumente ausfiltern, wenn nicht verfuegbar:
		int propertyId;
		try
			{
			propertyId = Integer.parseInt(jo.getString("aspect_propid"));
			}
		catch (NumberFormatException e)
			{
			return true;
			}
		if (Feature.fromId(propertyId) == null)
			{
			return true;
			}

		return !Initializer.isFeatureAllowed(Feature.fromId(propertyId));
		}

	/**
	 * @param errorList Liste, in der Fehlermeldungen eingetragen werden können
	 * @return Name der Distribution oder leer, wenn ein Fehler aufgetreten ist
	 */
	private static String getDistributionName(List<String> errorList)
		{
		SurveyType2 type = Initializer.getDistributionType();
		if (type == SurveyType2.QUESTOR_PRO)
			{
			return "questor";
			}
		if (type == SurveyType2.UNIZENSUS)
			{
			return "zensus";
			}
		if (type == SurveyType2.FRIDA)
			{
			return "fred";
			}
		if (type == SurveyType2.KLAUS)
			{
			return "klaus";
			}
		if (type == null)
			{
			errorList.add("Kein Distributionstyp vorhanden");
			}
		else
			{
			errorList.add("Ungültiger Distributionstyp: " + type);
			}
		return "";
		}

	/**
	 * Baut die URL zum Herunterladen einer Datenliste
	 * @param product passendes Produkt
	 * @param customer Kunde
	 * @param version passende Version
	 * @return erzeugte URL
	 * @throws MalformedURLException bei ungültiger URL
	 */
	private static URL buildUrl(String product, String customer, String version) throws MalformedURLException
		{
		String base = "https://guides.example/fachanwendungen/retoo/aspects/dl/json/family/" + product
				+ "/customers/" + customer
				+ "/version/" + version;
		return new URL(base);
		}

	/**
	 * Download the file located at the GuideEntry's downloadURL to a new file at storagePath.
	 * @param selectedGuide File to download
	 * @param storagePath Desired file path for download location
	 * @throws DataException if the URL cannot be called or the file cannot be written
	 */
	public static void download(GuideEntry selectedGuide, File storagePath) throws DataException
		{
		HttpURLConnection connection = null;

		try
			{
			URL url = new URL(selectedGuide.getDownloadUrl());

			connection = TlsConnectionHelper.openAuthenticatedConnection(url, true, "guide-user", Hmac.hmac("", selectedGuide.getDownloadUrl()));
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
				{
				try (FileOutputStream fo = new FileOutputStream(storagePath))
					{
					byte[] buffer = new byte[1024];
					int read;

					while ((read = connection.getInputStream().read(buffer)) != -1)
						{
						fo.write(buffer, 0, read);
						}
					}
				catch (IOException e)
					{
					throw new DataException("Die Datei konnte nicht erstellt werden", e);
					}
				}
			else
				{
				throw new DataException("URL kann nicht aufgerufen werden");
				}
			}
		catch (MalformedURLException e)
			{
			LOGGER.log(Level.SEVERE, "Ungültige URL", e);
			}
		catch (IOException e)
			{
			throw new DataException("URL kann nicht aufgerufen werden", e);
			}
		finally
			{
			if (connection != null)
				{
				connection.disconnect();
				}
			}
		}
	}
