/*
 * Exports report results as Word documents by implementing ExportBase's hooks with docx4j
 * rendering. writeResult either starts a new document from the configured template or, when a
 * template package is already set, writes into that package with the cover page placed first. It
 * then lets generateWithCreators run the sections, which call back into handleQuestion,
 * prepareCreator and finishCreator, each forwarding to the section together with the current
 * document.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jetbrains.annotations.NonNls;

public class DocxExporter extends ExportBase
{
	private static final Logger logger18 = Logger.getLogger( DocxExporter.class.getName() );
	/**
	 * When non-null, writeResult writes into this package and neither saves nor deletes any file.
	 */
	private WordprocessingMLPackage template;
	/**
	 * Package being filled by the current writeResult call; all three rendering hooks use it.
	 */
	private WordprocessingMLPackage document;
	/**
	 * ORed with every call's success, so it stays true once any report has produced output.
	 */
	private boolean hasOutput;
	private CoverPageReport coverPage;
	
	@Override
	@SneakyThrows
    protected void writeResult( ReportType reportType, Person addressee, String sfile, @NonNls Language language )
	{
		// Unless skipFiles is set, createFile creates the target file empty up front, and an
		// IOException from it is ignored.
		if (!skipFiles)
			createFile(sfile);
		
		boolean success = false;
		document = null;
		try
		{
			TextStore settings = getSettings();
			ReportSection[] sections = reportType.resolveItems( settings, language, dataSource );
			
			// open Dateien
			fireProgress( 0, "Generiere Ergebnis", "Öffne Datei" );
			if (template == null)
			{
				document = DocxUtils.loadTemplate( EvalMode.DOCX_TEMPLATE.resolve( settings ));
				String watermark = null;
				EvaluationState runState = evaluation.getRunState();
				// A watermark is set only while the run is neither FINISHED nor OFFLINE and at
				// least one ONLINE or PENDING response is counted.
				if (runState != EvaluationState.FINISHED && runState != EvaluationState.OFFLINE)
				{
					if (evaluation.countByStatus( ResponseCountType.ONLINE ) > 0 || evaluation.countByStatus( ResponseCountType.PENDING ) > 0)
						watermark = Stuff.formatText( EvalMode.INTERMEDIATE_RESULTS_WATERMARK.getText( settings, language ), true );
				}
				sections[0].beginDocx( document, evaluation, addressee, watermark );
			}
			else 
			{
				document = template;
				
				if (coverPage != null)
				{
					// Shifts the sections up by one to put the cover page first. For example,
					// three sections become four, with coverPage at index 0.
					ReportSection[] newSections = new ReportSection[sections.length + 1];
					System.arraycopy( sections, 0, newSections, 1, sections.length );
					newSections[0] = coverPage;
					
					sections = newSections;
				}
			}
			
			setLanguage( language );
			
			success = generateWithCreators( sections, reportType.shortTitle(), addressee );
		}
		catch( Docx4JException ex )
		{
			logger18.log( Level.SEVERE, "while generating", ex );
			throw new ImportException( "Fehler in der Worddatei-Generierung" );
		}
		catch( DataException2 qrEx )
		{
			throw new ImportException( qrEx.getMessage() );
		}
		finally
		{
			// A document loaded here is saved even when generation failed, then deleted if success
			// is false. A save error is rethrown only after that cleanup.
			if (template == null && document != null)
			{
				Docx4JException ex = null;
				File file = new File( sfile );
				try
				{
					DocxUtils.saveDocument(document, file);
				}
				catch( Docx4JException e )
				{
					logger18.log( Level.SEVERE, "While saving docx", e );
					ex = e;
				}
				
				if (!success)
				{
					if (file.exists())
					{
						if (logger18.isLoggable( Level.FINE ))
							logger18.log( Level.FINE, "no output done! killing " + sfile );
						file.delete();						
					}
				}
				
				if (ex != null)
				{
					throw new ImportException( ex.getMessage() );
				}
			}
		}

		
		// An unsuccessful report is still recorded, with null passed as its result.
		if (! success)
		{
			storeResult( reportType, addressee, null );
		}
		
		hasOutput |= success;
	}
	
	private void createFile( String sfile ) throws DetailedException
	{
		try {
			Stuff.openOutput( sfile ).close();
		} catch (IOException e) {
		}
	}


	@Override
	protected Boolean handleQuestion( ReportSection section, QuestionItem2 fb, QuestionItem2 secondItem )
			throws DataException2
	{
		return section.renderItemDocx( document, fb );
	}

	@Override
	protected void prepareCreator( ReportSection section, Course course, Person addressee, Language language )
	{
		section.renderDocx(document, course, addressee, targetType, language, creators);
	}

	@Override
	protected void finishCreator( ReportSection section, Language language, int page, int total )
	{
		section.writeWord( document, language, this, page, total );
	}

    @Override
    public String getFileExtension()
    {
        return "docx";
    }

}
