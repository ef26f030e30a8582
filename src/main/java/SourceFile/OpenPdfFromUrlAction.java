/*
 * Downloads a file over an authenticated connection into a temporary .pdf file and opens it with
 * Stuff.openFile. The URL comes from the constructor or, when that is null, from the single
 * selected GuideEntry; check and validateSelection accept exactly one selected entry. The
 * connection is kept in a field so that the finally block can disconnect it on every path.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Downloads a pdf from an url and opens it in the default viewer.
 */
public class OpenPdfFromUrlAction extends ParameterizedAction
{
	private static final Logger logger = Logger.getLogger(HelpPerspectivePage.class.getName());
	private static final String failureReason = Messages.getString("openpdffromurlaction.er.reason");
	private final
	@Nullable
	String url;
	private HttpURLConnection connection;

	/**
	 * Creates action with a specific URL or using the url of selected item.
	 *
	 * @param url url to fetch or <code>null</code>
	 */
	public OpenPdfFromUrlAction(@Nullable String url)
	{
		this.url = url;
	}

	public OpenPdfFromUrlAction()
	{
		this(null);
	}

	@Override
	public void execute() throws DataException
	{
		try
		{
			// With no fixed URL, getSingleSelection throws IllegalStateException unless value
			// holds exactly one entry.
			String downloadLink = (url == null? getSingleSelection().getDownloadUrl(): url);

			// The connection is opened with a value that Hmac.hmac computes from the download link
			// itself.
			connection = TlsConnectionHelper.openAuthenticatedConnection(new URL(downloadLink), true, "dorie", Hmac.hmac("", downloadLink));

			// make sure the server did not refuse
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// Any status other than 200 stops the method before a temporary file is created.
				throw new DataException("URL kann nicht aufgerufen werden");
			}
			// copy file to temp directory
			File tmp;
			try
			{
				tmp = TempFiles.createTempFile("tmp", ".pdf");
			}
			catch(IOException e)
			{
				throw new DataException("Die temporäre Datei konnte nicht erstellt werden", e);
			}
			// Retrieve the stream and save it in a temporary file
			try(FileOutputStream pdfFileStream = new FileOutputStream(tmp); )
			{
				// Copies the response in chunks of at most 1024 bytes until read returns -1.
				byte[] buffer = new byte[1024];
				int read;
				while((read = connection.getInputStream().read(buffer)) != -1)
				{
					pdfFileStream.write(buffer, 0, read);
				}
			}
			catch(IOException e)
			{
				// A partly written file is deleted on a write failure; a failed delete is only
				// logged, and then the DataException is thrown.
				if(!tmp.delete())
				{
					logger.log(Level.SEVERE, "Die temporäre Datei \"" + tmp + "\" konnte nicht gelöscht werden.");
				}
				throw new DataException("Die temporäre Datei konnte nicht erstellt werden", e);
			}

			// Open the temporary file in the default viewer
			Stuff.openFile(tmp.getAbsolutePath());
		}
		catch(MalformedURLException e)
		{
			// A malformed URL and other I/O failures are logged here, and the method returns
			// normally without opening anything.
			logger.log(Level.SEVERE, "Ungültige URL", e);
		}
		catch(IOException e)
		{
			logger.log(Level.SEVERE, "URL kann nicht aufgerufen werden", e);
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}
		}
	}

	@Override
	public String getName()
	{
		return Messages.getString("openpdffromurlaction.name");
	}

	@Override
	public String getImageIconName()
	{
		return "tb_open";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}

	@Override
	public String getDescription()
	{
		return Messages.getString("openpdffromurlaction.tt");
	}

	@Nullable
	public String validateSelection(List<GuideEntry> projects)
	{
		if(projects.size() != 1)
		{
			return failureReason;
		}
		return null;
	}

	private GuideEntry getSingleSelection()
	{
		if(((List) value).size() != 1)
		{
			throw new IllegalStateException(failureReason);

		}
		else
		{
			return (GuideEntry) ((List) value).get(0);
		}
	}

	@Nullable
	@Override
	public String check(Object o)
	{
		return validateSelection((List<GuideEntry>) o);
	}

}
