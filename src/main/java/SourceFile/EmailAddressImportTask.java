/*
 * Reads a text file of e-mail addresses, one per line, in the chosen encoding. execute trims each
 * line, skips blank ones, keeps valid addresses and records each invalid one with its line number;
 * too many invalid lines abort with a DetailedException. getEmailAddresses, getEmailList and
 * getErrorLines return the results once execute has finished.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailAddressImportTask extends ActionTask {

	private static final Logger LOGGER = Logger.getLogger(EmailAddressImportTask.class.getName());
	private File file;
	private String[] emails;
	Vector<String> errorLines;
	private TextEncoding encoding = TextEncoding.getDefault();

	public EmailAddressImportTask(File file) {
		this.file = file;
	}

	@Override
	public void execute() throws DataException {
		if(file != null && file.isFile()) {
			BufferedReader fis;
			errorLines = new Vector<>();
			int lineCount = 1;
			long flen = file.length();
			int charCount = 0;
			Vector<String> lines;

			try {
				fis = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding.getCharsetName()));

				lines = new Vector<>();

				String s = fis.readLine();
				fireProgress(0, "E-Mail-Adressen importieren", "Datei einlesen");
				// Reading stops as soon as an eleventh invalid line is recorded; for example, a
				// file with 11 bad lines among 500 stops at the 11th bad line and then fails
				// below.
				while(s != null && errorLines.size() <= 10) {
					checkCanceled("Import abgebrochen");
					charCount += s.length();
					s = s.trim();
					int len = s.length();
					
					if(!s.isEmpty()) {
						if(Stuff.isValidEmail(s)) {
							lines.add(s);
							LOGGER.log(Level.FINE,"Valid address: "+s);
						} else {
							StringBuilder sb = new StringBuilder();
							sb.append(lineCount);
							sb.append(": ");
							// Long lines are shortened for the report: a 30-character line becomes
							// its first 20 characters plus "...", while lines of up to 23
							// characters are kept whole.
							if(len > 23) {
								sb.append(s.substring(0, 20));
								sb.append("...");
							} else{
								sb.append(s);
							}
							errorLines.add(sb.toString());
						}
					}
					// Scales the characters read against the file's byte length onto 0–98, leaving
					// 99 and 100 for copying the results; flen is nonzero once a line has been
					// read.
					fireProgress((int) (charCount * 98 / flen), "E-Mail-Adressen importieren", "Datei einlesen");
					lineCount++;
					s = fis.readLine();
				}
				fis.close();
				if(errorLines.size() > 10) {
					StringBuffer sb = new StringBuffer();
					sb.append("Vermutlich falsches Dateiformat.\n\n");
					sb.append("Ungültige Zeilen:");
					for(int i = 0; i < errorLines.size(); i++) {
						String string = errorLines.elementAt(i);
						sb.append('\n');
						sb.append(string);
					}
					throw new DetailedException("Zu viele ungültige Zeilen gelesen.", sb.toString());
				}

			} catch(IOException ex) {
				throw new DataException("Fehler beim Lesen der E-Mail-Adressen.");
			}

			fireProgress(99, "E-Mail-Adressen importieren", "Datei einlesen");
			emails = new String[lines.size()];
			for(int i = 0; i < emails.length; i++) {
				emails[i] = lines.elementAt(i);
			}

			fireProgress(100, "E-Mail-Adressen importieren", "Datei einlesen");

		} else{
			throw new DataException("Datei nicht lesbar.");
		}

	}

	public String[] getEmailAddresses() {
		return emails;
	}

	public Vector<String> getErrorLines() {
		return errorLines;
	}

	@Override
	public String getName() {
		return "E-Mail-Adressen importieren";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}

	/**
	 * Requires a finished execute, since emails is assigned only there.
	 */
	public Vector<String> getEmailList() {
		Vector<String> vec = new Vector<>();
		for(String email:emails) { 
			vec.add(email);
		}
		return vec;
	}

	public void setEncoding(TextEncoding encoding) {
		this.encoding = encoding;
	}
}
