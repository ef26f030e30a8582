/*
 * Reads a text file line by line and hands each line to a consumer, reporting progress as it goes.
 * The list constructor collects lines into a given list; subclasses can supply their own consumer
 * and override detectEncoding to choose the charset.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Liest eine Textdatei zeilenweise ein und übergibt jede Zeile an den Consumer.
 */
public class ImportCsvTask extends ActionTask {
	private static final Logger LOG = Logger.getLogger(ImportCsvTask.class.getName());
	
	private final Consumer<String> lineConsumer;
	private final File file;
	@Nullable 
	private final TextEncoding encoding;
	
	private int processedChars;
	private long fileLength;

	public ImportCsvTask(@NotNull List<String> sink, File eingabe, @Nullable TextEncoding encoding) {
		this(sink::add, eingabe, encoding);
		// The list is emptied when the task is built, so it afterwards holds only lines read by
		// this task.
		sink.clear();
	}

	protected ImportCsvTask(Consumer<String> lineConsumer, File eingabe, @Nullable TextEncoding encoding) {
		this.lineConsumer = lineConsumer;
		file = eingabe;
		this.encoding = encoding;
	}

	@Override
	@SneakyThrows
	public void execute() {
		fileLength = file.length();
		processedChars = 0;
		final Path path = file.toPath();
		final TextEncoding textEncoding = detectEncoding(path, encoding);
		LOG.log(Level.FINE, "reading file with encoding: " + textEncoding.toString());
		try (InputStream inputStream = new BomSkippingInputStream(Files.newInputStream(path))) {
			LineIterator iterator = IOUtils.lineIterator(inputStream, textEncoding.getCharset());
			iterator.forEachRemaining(this::processLine);

		} 
		catch (IOException e) {
			throw new DataException(Messages.getString("importcvs.err.could.not.read.file") + e.getMessage());
		}
	}

	/**
	 * Returns the given encoding unchanged; subclasses override this to detect the charset from
	 * the file.
	 */
	@NotNull
	protected TextEncoding detectEncoding(Path path, @Nullable TextEncoding encoding) throws DataException{
		return encoding;
	}

	private void processLine(String line) {
		processedChars += line.length();
		lineConsumer.accept(line);
		// Fires progress when the integer percentage is a multiple of ten; characters read,
		// without line breaks, are compared with the file's byte length, so with 1000 bytes 205
		// characters give 20 and fire, while 215 give 21 and do not.
		if (processedChars*100 / fileLength %10 == 0)
			fireProgress(processedChars, fileLength, "", "Lese Datei...");
	}

	@Override
	public String getName() {
		return "Lese Daten";
	}
	
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
}
