package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Verwaltung und Bestimmung von Datentypen anhand von Dateiendungen.
 */
public class MimeTypes
{
	// region Felder

	// Dateiauswahlfilter, wird bei Bedarf erzeugt
	private static FileFilter fileFilter;

	// Bilddateien
	private static final String[][] webImageTypes = {
			{ "jpg", "image/jpeg" },
			{ "gif", "image/gif" },
			{ "png", "image/png" } };

	/**
	 * Single-entry table so that isPngMimeType and getPngExtensions accept PNG only.
	 */
	private static final String[][] pngTypes = {
			{ "png", "image/png" } };

	/**
	 * Both "jpg" and "jpeg" map to image/jpeg; the reverse lookup returns the first, "jpg".
	 */
	private static final String[][] imageTypes = {
			{ "jpg", "image/jpeg" },
			{ "jpeg", "image/jpeg" },
			{ "gif", "image/gif" },
			{ "tif", "image/tiff" },
			{ "tiff", "image/tiff" },
			{ "png", "image/png" } };

	/**
	 * Third column is the description returned by getDescription.
	 */
	private static final String[][] fontTypes = {
			{ "otf", "font/otf", "OpenType Font" },
			{ "ttf", "font/ttf", "TrueType Font" },
			{ "woff", "font/woff", "Web Open Font Format" },
			{ "woff2", "font/woff2", "Web Open Font Format 2" }
	};

	// Dokumentdateien
	private static final String[][] documentTypes = {
			{ "doc", "application/msword", "Word-Dokument" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Word-Dokument" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "PowerPoint-Dokument" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Excel-Tabelle" },
			{ "odc", "application/vnd.oasis.opendocument.chart", "OpenDocument-Diagramm" },
			{ "odf", "application/vnd.oasis.opendocument.formula", "OpenDocument-Formel" },
			{ "odg", "application/vnd.oasis.opendocument.graphics", "OpenDocument-Zeichnung" },
			{ "odi", "application/vnd.oasis.opendocument.image", "OpenDocument-Bild" },
			{ "odp", "application/vnd.oasis.opendocument.presentation", "OpenDocument-Präsentation" },
			{ "ods", "application/vnd.oasis.opendocument.spreadsheet", "OpenDocument-Tabellendokument" },
			{ "odt", "application/vnd.oasis.opendocument.text", "OpenDocument-Text" },
			{ "odm", "application/vnd.oasis.opendocument.text-master", "OpenDocument-Globaldokument" },
			{ "ps", "application/postscript", "Postscript-Dokument" },
			{ "pdf", "application/pdf", "PDF-Dokument" },
			{ "zip", "application/zip", "Zip-Archiv" },
			{ "txt", "text/plain", "ASCII-Text" },
			{ "html", "text/html", "HTML-Dokument" },
			{ "xml", "text/xml", "XML-Dokument" },
			{ "xls", "application/vnd.ms-excel", "Excel-Tabelle" },
			{ "csv", "text/csv", "CSV-Datei" },
			{ "ppt", "application/vnd.ms-powerpoint", "Powerpoint-Präsentation" },
			{ "jks", "application/keystore", "Java-Keystore" },
			{ "js", "text/javascript", "Javascript-Datei" },
			{ "destil", "application/octet-stream", "Daten-Destille-Datei" } };

	// endregion

	/**
	 * Liefert den Datentyp für eine Datei oder <code>null</code>, wenn er nicht festgestellt werden kann.
	 * @param file Datei, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>, wenn er nicht festgestellt werden kann.
	 */
	public static String getMimeType(File file)
	{
		// A null file yields null instead of failing on the extension lookup.
		if (file == null)
		{
			return null;
		}
		// ansonsten den Datentyp feststellen
		String extension = FileSelector.getFileExtension(file);
		// Images are checked before documents and fonts, so an extension present in several tables
		// resolves to the image type.
		String imageType = getImageMimeType(extension);
		if (imageType != null)
		{
			return imageType;
		}
		String documentType = getDocumentMimeType(extension);
		if (documentType != null)
		{
			return documentType;
		}
		// Null when no table knows the extension.
		return getFontMimeType(extension);
	}

	/**
	 * Liefert den Datentyp für eine Bilddatei oder <code>null</code>, wenn es sich nicht um ein Bild handelt.
	 * @param file Datei, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>, wenn es sich nicht um ein Bild handelt.
	 */
	public static String getImageMimeType(File file)
	{
		if (file == null)
		{
			return null;
		}

		// The extension comes from FileSelector; the lookup itself lowercases it.
		String extension = FileSelector.getFileExtension(file);
		return getImageMimeType(extension);
	}

	/**
	 * Liefert den Datentyp für eine Bilddateiendung.
	 * @param extension  Dateiendung, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>.
	 */
	public static String getImageMimeType(String extension)
	{
		return findMimeType(extension, imageTypes);
	}

	/**
	 * Liefert den Datentyp für eine Bilddateiendung von Bilddateien,
	 * die auch im Web verwendet werden können.
	 * @param extension  Dateiendung, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>.
	 */
	public static String getWebImageMimeType(String extension)
	{
		return findMimeType(extension, webImageTypes);
	}

	/**
	 * Liefert den Datentyp für eine Dokumentdatei oder <code>null</code>, wenn er nicht festgestellt werden kann.
	 * @param file Datei, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>, wenn er nicht festgestellt werden kann.
	 */
	public static String getDocumentMimeType(File file)
	{
		if (file == null)
		{
			return null;
		}
		// ansonsten den Datentyp feststellen
		String extension = FileSelector.getFileExtension(file);
		return getDocumentMimeType(extension);
	}

	/**
	 * Sucht Datentyp für eine Dateiendung in Tabelle von bekannten Endungen.
	 * @param extension Extension, nach der gesucht wird.
	 * @param types Tabelle, in der nach Dateiendung gesucht wird.
	 * @return Mimetyp oder {@code null}, wenn keiner gefunden wurde.
	 */
	private static String findMimeType(String extension, String[][] types)
	{
		// A null extension, such as a file without one, returns null.
		if (extension == null)
		{
			return null;
		}
		// Lowercased so "PNG" and "png" match the lowercase table keys.
		String lowExt = Messages.toLowerCaseLocale(extension);

		// auf jeden Fall die Endungen vergleichen:
		for (String[] type : types)
		{
			// The first matching row wins, so table order decides duplicates.
			if (Messages.equalsCollated(type[0], lowExt))
			{
				return type[1];
			}
		}

		// nichts erkannt
		return null;
	}

	/**
	 * Liefert den Datentyp für eine Dokumentdateiendung.
	 * @param extension  Dateiendung, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>.
	 */
	public static String getDocumentMimeType(String extension)
	{
		return findMimeType(extension, documentTypes);
	}

	/**
	 * Liefert den Datentyp für eine Schriftart-Dateiendung.
	 * @param extension  Dateiendung, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>.
	 */
	public static String getFontMimeType(String extension)
	{
		return findMimeType(extension, fontTypes);
	}

	/**
	 * Unlike getMimeType, documents are checked before images here.
	 */
	@Nullable
	public static String getAnyMimeType(String extension)
	{
		String mime = getDocumentMimeType(extension);
		if (mime == null)
		{
			mime = getImageMimeType(extension);
		}
		if (mime == null)
		{
			mime = getFontMimeType(extension);
		}
		return mime;
	}

	/**
	 * Liefert den Datentyp für eine Dateiendung, wie {@link #getAnyMimeType(String)}.
	 * @param fileType Dateiendung, für die der Datentyp bestimmt wird.
	 * @return Datentyp oder <code>null</code>.
	 */
	@Nullable
	public static String forFileType(String fileType)
	{
		return getAnyMimeType(fileType);
	}

	/**
	 * Liefert die Beschreibung der Bildformate für die Dateiauswahl, z.B. "Bilder (jpg, jpeg, gif, tif, tiff, png)".
	 * @return Beschreibung mit den Bildendungen.
	 */
	public static String getImageFormatDescription()
	{
		return "Bilder (" + StreamEx.of(imageTypes).map(type -> type[0]).joining(", ") + ")";
	}

	/**
	 * Liefert die Dateitypendung für einen Datentyp.
	 * @param mimeType Datentyp, für den die erste Dateitypendung geliefert wird.
	 * @return Endung für den Datentyp oder <code>null</code>, wenn keiner gefunden wurde.
	 */
	public static String getExtensionForMimeType(String mimeType)
	{
		// Returns the first extension listed for the type, e.g. "tif" for image/tiff and "jpg" for
		// image/jpeg.
		for (String[] type : imageTypes)
		{
			if (Messages.equalsCollated(type[1], mimeType))
			{
				return type[0];
			}
		}
		for (String[] type : documentTypes)
		{
			if (Messages.equalsCollated(type[1], mimeType))
			{
				return type[0];
			}
		}
		for (String[] type : fontTypes)
		{
			if (Messages.equalsCollated(type[1], mimeType))
			{
				return type[0];
			}
		}
		return null;
	}

	/**
	 * Liefert eine komma-separierte Liste erlaubter Dokumentendungen
	 * @return Liste der Dokumentendungen
	 */
	public static String getDocumentExtensions()
	{
		// Joined without spaces, e.g. "doc,docx,pptx,...", unlike the ", " separator of the other
		// lists.
		return StreamEx.of(documentTypes).map(type -> type[0]).joining(",");
	}

	public static boolean isDocumentMimeType(String mimetype)
	{
		for (String[] type : documentTypes)
		{
			if (Messages.equalsCollated(type[1], mimetype))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Prüft, ob der Datentyp einer der bekannten Bild-, Dokument- oder Schriftdatentypen ist.
	 * @param mimeType Datentyp.
	 * @return <code>true</code>, wenn für den Datentyp eine Dateiendung bekannt ist.
	 */
	public static boolean isValidContent(String mimeType)
	{
		return mimeType != null && getExtensionForMimeType(mimeType) != null;
	}

	public static boolean isFontMimeType(String mimetype)
	{
		for (String[] type : fontTypes)
		{
			if (Messages.equalsCollated(type[1], mimetype))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The image description is built from the first extension, e.g. "Bild (jpg)".
	 */
	private static String describeImage(String type)
	{
		for (String[] imageType : imageTypes)
		{
			if (Messages.equalsCollated(imageType[1], type))
			{
				return "Bild (" + imageType[0] + ")";
			}
		}
		return null;
	}

	/**
	 * Images first, then documents, then fonts; an unknown type yields an empty string, never
	 * null.
	 */
	public static String getDescription(String mimeType)
	{
		String imageDescription = describeImage(mimeType);
		if (imageDescription != null)
		{
			return imageDescription;
		}
		for (String[] documentType : documentTypes)
		{
			if (Messages.equalsCollated(documentType[1], mimeType))
			{
				return documentType[2];
			}
		}
		for (String[] fontType : fontTypes)
		{
			if (Messages.equalsCollated(fontType[1], mimeType))
			{
				return fontType[2];
			}
		}
		return "";
	}

	/**
	 * Unlike the other checks, a null mimeType is not handled here.
	 */
	public static boolean isPdfMimeType(String mimeType)
	{
		return mimeType.equals("application/pdf");
	}

	/**
	 * Prüft ob der als String angegebene Mime-Type ein Web-Bildformat beschreibt.
	 * @param mimeType Mime-Type.
	 * @return <code>true</code>, wenn Mime-Type Web-Bildformat ist.
	 */
	public static boolean isWebImageMimeType(String mimeType)
	{
		if (mimeType == null)
		{
			return false;
		}
		for (String[] type : webImageTypes)
		{
			if (Messages.equalsCollated(type[1], mimeType))
			{
				return true;
			}
		}

		return false;
	}

	public static boolean isPngMimeType(String mimeType)
	{
		if (mimeType == null)
		{
			return false;
		}
		for (String[] type : pngTypes)
		{
			if (Messages.equalsCollated(type[1], mimeType))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Prüft ob die Datei ein Bildformat für das Web hat.
	 * @param file Datei.
	 * @return <code>true</code>, wenn Datei ein Web-Bildformat ist.
	 */
	public static boolean isWebImage(File file)
	{
		// The file's type is found through the full image table, then tested against the web
		// subset, so tiff fails.
		return file != null && isWebImageMimeType(getImageMimeType(FileSelector.getFileExtension(file)));
	}

	/**
	 * Prüft ob die Datei ein PNG-Bildformat ist.
	 * @param file Datei.
	 * @return <code>true</code>, wenn Datei ein PNG-Bildformat ist.
	 */
	public static boolean isPng(File file)
	{
		return file != null && isPngMimeType(getImageMimeType(FileSelector.getFileExtension(file)));
	}

	/**
	 * Liefert den Dateiauswahlfilter.
	 * @return Dateiauswahlfilter.
	 */
	public static FileFilter getFileFilter()
	{
		// Created once on first call and then reused.
		if (fileFilter == null)
		{
			fileFilter = new MimeTypeFileFilter();
		}
		return fileFilter;
	}

	/**
	 * Liefert eine aufzählende Liste der Endungen für Web-Bilddateien.
	 * @return Aufzählende Liste von Bildendungen.
	 */
	public static String getWebImageExtensions()
	{
		// Separated by ", ", e.g. "jpg, gif, png".
		return StreamEx.of(webImageTypes).map(type -> type[0]).joining(", ");
	}

	/**
	 * Liefert eine aufzählende Liste der Endungen für Schriftdateien.
	 * @return Aufzählende Liste von Schriftendungen.
	 */
	public static String getFontExtensions()
	{
		return StreamEx.of(fontTypes).map(type -> type[0]).joining(", ");
	}

	/**
	 * Liefert eine aufzählende Liste der Endungen für PNG-Bilddateien.
	 * @return Aufzählende Liste von PNG-Formatendungen.
	 */
	public static String getPngExtensions()
	{
		return StreamEx.of(pngTypes).map(type -> type[0]).joining(", ");
	}

	public static boolean isPdf(File file)
	{
		String mimeType = getDocumentMimeType(file);
		// False for a null file and for any non-PDF extension.
		return mimeType != null && mimeType.equals("application/pdf");
	}
}
