package SourceFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Base task detecting the text encoding of the import file
 *
 */
public abstract class AbstractFileReadStep
		extends ImportCsvTask
{
	protected AbstractFileReadStep(Consumer<String> model, File selectedFile, TextEncoding forceEncoding)
	{
		super(model, selectedFile, forceEncoding);
	}

	/**
	 * Detects the text encoding of the selected files
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	protected final TextEncoding detectEncoding(Path importPath, TextEncoding externalTextEncoding)
			throws DataException
	{
		// IOException is wrapped in DataException, which is the only checked exception this method
		// declares.
		try
		{
			return resolveEncoding(importPath, externalTextEncoding);
		}
		catch (IOException e)
		{
			throw new DataException(e);
		}
	}

	/**
	 * Check if the configured encoding should be kept.
	 *
	 * @return true if the configured encoding is used without comparing it to the detected one
	 */
	protected abstract boolean shouldKeepEncoding();

	/**
	 * Resolve the text encoding in a suitable way
	 *
	 * @param importPath
	 * 		The file path to the import source
	 * @param externalTextEncoding
	 * 		The externally set text encoding in configuration
	 * @return the encoding automatically detected or the predefined one
	 * @throws IOException
	 * 		if any I/O error occurs
	 */
	private TextEncoding resolveEncoding(Path importPath, TextEncoding externalTextEncoding) throws IOException
	{
		CharsetDetector detector  = new CharsetDetector(importPath);
		TextEncoding      encoding = detector.detect();

		// A byte order mark decides the encoding before any configured setting, including keep
		// mode.
		if(detector.hasBom())
		{
			onBomFound(encoding);
			return encoding;
		}
		// Don't even check for type conflicts
		if(shouldKeepEncoding())
		{
			return externalTextEncoding;
		}
		// detected and configured encoding match
		else if(externalTextEncoding == encoding)
		{
			return externalTextEncoding;
		}
		// no encoding configured
		else if(externalTextEncoding == null)
		{
			onEncodingDetected(encoding);
			return encoding;
		}
		// configured and detected encoding differ
		else
		{
			// Reached only when both encodings are set and differ; the subclass picks one.
			return resolveConflict(externalTextEncoding, encoding);
		}
	}

	/**
	 * Called when the file starts with a byte order mark
	 *
	 * @param encoding
	 * 		The encoding given by the byte order mark
	 */
	protected abstract void onBomFound(@NotNull TextEncoding encoding);

	/**
	 * Called when no encoding was configured and the encoding was detected from the file.
	 *
	 * @param fileEncoding
	 * 		The detected file encoding
	 */
	protected abstract void onEncodingDetected(@NotNull TextEncoding fileEncoding);

	/**
	 * Check the conflict detected in text encoding during import
	 *
	 * @param externalTextEncoding
	 * 		The external provider from UI
	 * @param detectedTextEncoding
	 * 		The text encoding detected from the text file
	 * @return the encoding to use
	 */
	protected abstract TextEncoding resolveConflict(@NotNull TextEncoding externalTextEncoding, @NotNull TextEncoding detectedTextEncoding);
}
