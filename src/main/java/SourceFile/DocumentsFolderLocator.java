package SourceFile;

/**
 * Looks up the Windows documents folder by querying the registry.
 */
public class DocumentsFolderLocator
{

  public static String getDocumentsPath()
  {
    try
    {
      // Pfad der Eigenen Dokumente aus der Registry lesen
      String regCmd = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v Personal";
      Process proc=Runtime.getRuntime().exec(regCmd);
      // The output is read on its own thread so the process cannot block on a full pipe before
      // waitFor returns.
      StreamReaderThread stream = new StreamReaderThread(proc.getInputStream());
      stream.start();
      proc.waitFor();
      stream.join();
      String output = stream.getOutput();
      int idx = output.indexOf("REG_SZ");
      if (idx==-1)
      {
        return null;
      }
      // Everything after the REG_SZ marker, trimmed, is the path.
      return output.substring(idx+"REG_SZ".length()).trim();
    }
    catch (Throwable t)
    {
      // wir werten das hier nicht als Fehler
      return null;
    }
  }
}
