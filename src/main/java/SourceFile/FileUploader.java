/*
 * Sends a file and optional form fields to a fixed upload server as one multipart/form-data POST,
 * reports progress while streaming, and returns the response with its head section removed. upload
 * first collects all field parts in one buffer. It then computes Content-Length from that buffer,
 * the file size and the closing boundary. After that it writes the buffer, the file bytes and the
 * footer in that order. The length is fixed before the body is sent, so the file must keep its
 * size while the upload runs. URL and I/O failures are logged and rethrown as DetailedException.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

public class FileUploader
{
  private final static Logger logger = Logger.getLogger(FileUploader.class.getName());

  /**
   * Fixed multipart boundary: each part starts with "--" plus this value, and the body ends with
   * "--" plus this value plus "--".
   */
  private static final String BOUNDARY = "----------------pMxPDd0Iih8dtZ4ordtUDk";

  /**
   * 
   * Uploads a whole file to the customer upload server
   * 
   * @param file file sent to the server, may be null to send only field-values
   * @param filename original filename. Should not contain any non-ascii chars
   * @param progress receives the upload progress, may be null
   * @param rangeLow
   * @param rangeHi
   * @param type upload-type identifier, "generic" if null
   * @param contactEmail if you need to reach the user via email set it here. May be null.
   * @param version a version descriptor e.g. for your client or your library or whatever you want. May be null.
   * @param fields additional fields to be uploaded; are not escaped in any way anymore!
   * @return the server response without its head section
   */
  public static String upload(File file, String filename, ProgressReporter2 progress, int rangeLow, int rangeHi, @NonNls String type, String contactEmail, String version, HashMap<String, String> fields)
      throws DetailedException
  {
    HttpURLConnection con = null;
    try
    {

      String url = "https://upload.example/kdupload/upload.php";

      String lang = "?lang=" + Language.getDefaultLanguage().getTwoLetterCode();

      con = (HttpURLConnection) TlsConnectionHelper.openConnection(new URL(url + lang), true);

      con.setDoInput(true);
      con.setDoOutput(true);
      con.setRequestMethod("POST");

      con.setRequestProperty("Connection", "Keep-Alive");

      con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

      StringBuilder headerAndMeta = new StringBuilder();

      if (type == null)
      {
        type = "generic";
      }

      appendFormField(headerAndMeta, "type", type);

      if (version != null)
      {
        appendFormField(headerAndMeta, "version", version);
      }

      if (contactEmail != null)
      {
        appendFormField(headerAndMeta, "email", contactEmail);
      }

      if (fields != null)
      {
        for (Map.Entry<String, String> e : fields.entrySet())
        {
          appendFormField(headerAndMeta, e.getKey(), e.getValue());
        }
      }

      String footer = null;
      long contentLength = 0;

      if (file != null)
      {

        headerAndMeta.append("--");
        headerAndMeta.append(BOUNDARY);
        headerAndMeta.append("\r\n");
        headerAndMeta.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
        headerAndMeta.append(StringEscapeUtils.escapeXml11(filename));
        headerAndMeta.append("\"");
        headerAndMeta.append("\r\n");
        headerAndMeta.append("\r\n");

        // With a file, the footer first ends the file content with CRLF and then closes the
        // multipart body.
        footer = "\r\n" + "--" + BOUNDARY + "--\r\n";
        contentLength = file.length();
      }
      else
      { // no file to upload
        // Without a file, the last field part already ends in CRLF, so the closing boundary
        // follows directly.
        footer = "--" + BOUNDARY + "--\r\n";
        contentLength = 0;
      }

      // Content-Length = header bytes + file length + footer bytes. Lengths are counted with
      // getBytes() while writeBytes emits one byte per char, so the two agree only when the text
      // uses one byte per character, which is why the filename and field values should stay ASCII.
      setContentLength(con, headerAndMeta, contentLength + footer.getBytes().length);

      TlsConnectionHelper.setBasicAuth(con, "kunde", Stuff.getInstance().decode("s8ivMhnzeDL7IkjWG0Nn+g=="));
      TlsConnectionHelper.applyProxyAuth(con);

      try (DataOutputStream dos = new DataOutputStream(con.getOutputStream()))
      {

        if (file != null)
        {

          dos.writeBytes(headerAndMeta.toString());

          try (FileInputStream fis = new FileInputStream(file))
          {

            // Each read takes at most 16 KiB and never more than available() reports.
            int maxSize = 16 * 1024;
            byte[] buffer = new byte[maxSize];
            int readBytes = fis.read(buffer, 0, Math.min(fis.available(), maxSize));

            long timestampFirstRead = System.currentTimeMillis();

            // The streaming phase is scaled to 0–90 percent; 99 is reported once the last chunk
            // has gone out.
            int expectedTotalPercent = 90;

            long lastRemaingTime = -1;
            long bytesReadTotal = 0;

            String title = Messages.getString("generic.upload.title.with.size", new Object[] { Stuff.formatGrouped(contentLength) });

            // the first few chunks are reported without the threshold check
            int logsWithoutThresholdCheck = 0;

            while (readBytes > 0)
            {

              if (progress != null)
              {
                progress.checkCanceled();

                bytesReadTotal += readBytes;

                long time = System.currentTimeMillis();

                // clock went backwards
                if (time < timestampFirstRead)
                {
                  timestampFirstRead = time;
                }

                long elapsedTimeMs = time - timestampFirstRead;
                // Example: 4 MB sent of 8 MB gives 4*90/8 = 45 percent. Values below 1 are raised
                // to 1 so that the estimate below never divides by zero.
                int currentPercent = (int) ((bytesReadTotal * expectedTotalPercent) / contentLength);

                if (currentPercent <= 0)
                {
                  currentPercent = 1;
                }

                // estimated remaining time in seconds

                long time2 = timestampFirstRead + (expectedTotalPercent * elapsedTimeMs) / currentPercent;
                // time2 first holds the projected finish time, which is the start plus elapsed
                // time scaled from currentPercent up to 90. Example: 45 percent after 10 s
                // projects 20 s in total, so subtracting now leaves 10 s, which is clamped at 0
                // and turned into whole seconds.
                time2 -= time;
                time2 = Math.max(time2, 0l);
                time2 = time2 / 1000l;

                // threshold
                if (lastRemaingTime == -1 || time2 < lastRemaingTime || (time2 > lastRemaingTime + 5 && time2 % 5 == 0) || logsWithoutThresholdCheck++ < 5)
                {
                  // Reached on the first estimate, when the estimate drops, when it rises by more
                  // than 5 s and lands on a multiple of 5, or during the first five times all of
                  // those fail. Because || stops at the first true test, the counter advances only
                  // in that last case.
                  lastRemaingTime = time2;

                  progress.fireProgress(currentPercent, 100, rangeLow, rangeHi, title, Messages.getString("generic.uploading", new Object[] { Stuff.formatGrouped(bytesReadTotal),
                      Stuff.formatDuration(time2) }));
                }
              }

              // Each chunk is written and flushed whether or not progress is tracked.
              dos.write(buffer, 0, readBytes);
              dos.flush();
              readBytes = fis.read(buffer, 0, Math.min(fis.available(), maxSize));
            }
            if (progress != null)
            {
              progress.fireProgress(99, 100, rangeLow, rangeHi, title, Messages.getString("generic.uploading", new Object[] { Stuff.formatGrouped(bytesReadTotal), Stuff.formatDuration(0l) }));
            }

          }
        }
        else
        {
          dos.writeBytes(headerAndMeta.toString());
        }
        dos.writeBytes(footer);
      }
      catch (NoSuchElementException nsee)
      {
        // A NoSuchElementException while writing is logged as a likely proxy misconfiguration and
        // turned into an IOException, which the outer catch then wraps in a DetailedException.
        logger.log(Level.SEVERE, "Probably wrong https-proxy settings", nsee);
        throw new IOException("Bitte \u00fcberpr\u00fcfen Sie die Netzwerkeinstellungen", nsee);
      }


      try (BufferedReader buffReader = new BufferedReader(new InputStreamReader(con.getInputStream())))
      {
        String line = null;

        StringBuilder headBuffer = new StringBuilder();

        // inHeader is true from a line that opens <head> without closing it until the line that
        // closes it, and the lines in between are dropped.
        boolean inHeader = false;

        while ((line = buffReader.readLine()) != null)
        {

          if (!inHeader)
          {
            if (line.contains("<head>"))
            {

              if (!line.contains("</head>"))
              {

                // Text from <head> to the end of the line is cut, and text before it is kept.
                line = line.replaceFirst(Pattern.quote("<head>") + ".*", "");

                inHeader = true;

              }
              else
              {
                line = line.replaceFirst(Pattern.quote("<head>") + ".*" + Pattern.quote("</head>"), "");
              }
            }
            headBuffer.append(line);
            headBuffer.append("\n");
          }
          else
          {
            if (line.contains("</head>"))
            {
              inHeader = false;
              // Only the text after </head> on the closing line is kept, and it is appended
              // without a newline.
              headBuffer.append(line.replaceFirst(".*" + Pattern.quote("</head>"), ""));
            }
          }
        }

        line = headBuffer.toString();

        // A second pass with DOTALL removes any head section that is still present. Because .* is
        // greedy, it cuts from the first <head> to the last </head>.
        Pattern p = Pattern.compile(Pattern.quote("<head>") + ".*" + Pattern.quote("</head>"), Pattern.MULTILINE | Pattern.DOTALL);

        String str = p.matcher(line).replaceFirst("");

        return str;
      }

    }
    catch (MalformedURLException e)
    {
      logger.log(Level.SEVERE, "bad url", e);
      throw new DetailedException(Messages.getString("upload.error.generic"), e);
    }
    catch (IOException e)
    {
      logger.log(Level.SEVERE, "i/o error", e);

      throw new DetailedException(Messages.getString("upload.error.generic"), e);
    }
    finally
    {
      // The connection is disconnected after success and after failure alike.
      if (con != null)
      {
        con.disconnect();
      }
    }
  }

  private static void setContentLength(HttpURLConnection con, StringBuilder headerAndMeta, long contentBytes)
  {
    con.setRequestProperty("Content-Length", String.valueOf(headerAndMeta.toString().getBytes().length + contentBytes));
  }

  private static void appendFormField(@NonNls StringBuilder sb, @NonNls String name, String value)
  {
    // A null name or value adds no part at all.
    if (name == null || value == null)
    {
      return;
    }

    sb.append("--");
    sb.append(BOUNDARY);
    sb.append("\r\n");
    sb.append("Content-Disposition: form-data; name=\"");
    // Only the name is XML-escaped; the value is written unchanged, as the upload doc notes.
    sb.append(StringEscapeUtils.escapeXml11(name));
    sb.append("\"");
    sb.append("\r\n");
    sb.append("\r\n");
    sb.append(value);
    sb.append("\r\n");
  }

}
