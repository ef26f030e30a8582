/*
 * Tests whether the given charset round-trips text. On Linux it writes a line of umlauts and ß to
 * a temp file, reads it back with the same charset and sets compatible when the line matches.
 * Other systems skip the test and count as compatible. The temp file is deleted afterwards, and
 * I/O errors become a DataException.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class CharsetCheckTask extends ActionTask{

	private boolean compatible = false;
	private Charset charset;


	public CharsetCheckTask(Charset charset) {
		this.charset = charset;
	}
	
	@Override
	public void execute() throws DataException {
		if(DesktopIntegration.isLinux() == false){
			compatible = true;
			return;
		}
		File testFile = null;
		try {
			testFile = TempFiles.createTempFile("charset", "tst");
			String text;
			try(PrintWriter out = new PrintWriter(testFile, charset.name())) {
				text = "ÄößÜü"; 
				out.println(text);
			}
			String readString;
			try(BufferedReader br = Stuff.newReader(testFile, charset)) {
				readString = br.readLine();
			}
			// Only an exact match of the first line read back sets compatible; any changed
			// character leaves it false.
			compatible = readString.equals(text);
			
		} catch(IOException e) {
			throw new DataException("Anlegen der Prüfdatei fehlgeschlagen.", e);
		}	
		finally {
			if(testFile != null)
				testFile.delete();
		}
	}


	@Override
	public String getName() {
		return "Zeichensatzkompatibilitätsprüfung";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}


}
