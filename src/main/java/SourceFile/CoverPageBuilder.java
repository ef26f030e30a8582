/*
 * Builds the cover page that goes before an export, as PDF through iText or as DOCX through a
 * docx4j package loaded from the configured template. The two list-page methods write a category's
 * name, one line per course and lecturer, and then a second heading with the additional lecturers
 * who have results. The two cover-page methods write a person's name, optional institution and
 * secretariat lines, and two caller-supplied string lists under their own headings. Each method
 * reads the shared evaluation database from Application, takes its localized headings from that
 * database cast to TextStore, and writes the finished page to the given file.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

/**
 * creates the cover page within the export
 */
public class CoverPageBuilder 
{
	/**
	 * Shared by all four methods: the PDF variants log a failure and rethrow it as
	 * ImportException, while the DOCX variants only log it.
	 */
	private static final Logger logger = Logger.getLogger(CoverPageBuilder.class.getName());
	
	/**
	 * Left indent for every indented PDF paragraph, converted once from 2.2 units to points by
	 * UnitConverter.
	 */
	private static final float indentLeft = UnitConverter.toPoints( 2.2f );
	
	/**
	 * Lombok's SneakyThrows lets checked exceptions other than the two caught below leave the
	 * method without being declared.
	 */
	@SneakyThrows
	public static void createPdfListPage( Category category, File result, Language language )
	{
		Evaluation db = Application.getDatabase();
		
		FontSpec textFont = PdfDocumentUtils.getMediumFont(db);
		
		Document document = new Document();
	    
		Paragraph paragraph;
		
		try
	    {
			// The writer must be bound to the document before document.open(). A
			// FileNotFoundException from creating the stream is an IOException and ends in the
			// second catch below.
			PdfWriter.getInstance(document, new FileOutputStream(result));
			
			String title = category.getName5();
			
			document.open();

			paragraph = new Paragraph();
			// The title gets 4.0 units of space above it, which pushes it down the page.
			paragraph.setSpacingBefore( UnitConverter.toPoints(4.0f) );
			UnitConverter.addText(title, textFont, paragraph);
			paragraph.setIndentationLeft( indentLeft );
			document.add( paragraph ); //big hat

			// With a null or empty course list, only the title is written before the document is
			// closed.
			List<Course> courses = db.getCoursesFor(category);
			if (courses != null && !courses.isEmpty())
			{
				// Filled during the first pass, so the second section only visits courses whose
				// additional-lecturer list is non-empty.
				List<Course> withAdditionalLecturers = new ArrayList<Course>();
				
				String add = EvalMode.DETAIL_COVER_HEADING.getText((TextStore) db, language );
				
				paragraph = new Paragraph();
				UnitConverter.addText(add, textFont, paragraph);
				paragraph.setIndentationLeft( indentLeft );
				paragraph.setSpacingBefore( UnitConverter.toPoints(3.0f) );
				paragraph.setSpacingAfter( UnitConverter.toPoints(0.3f) );
				document.add( paragraph );

				for (Course c : courses)
				{
					if (c.getAdditionalLecturers() != null && !c.getAdditionalLecturers().isEmpty())
						withAdditionalLecturers.add( c );
					
					// Writes one line per lecturer as "course (lecturer)". For example, a course
					// Algebra with lecturers A and B yields "Algebra (A)" and "Algebra (B)".
					for (Person pers : c.getAllLecturers())
					{
						String text = c.getName15() + " (" + pers.getDisplayName() + ")";
						paragraph = new Paragraph();
						UnitConverter.addText(text, textFont, paragraph);
						paragraph.setIndentationLeft( indentLeft );
						document.add( paragraph );
					}
				}
				
				// The heading depends only on a course having additional lecturers, while the
				// lines below it are filtered by result count. It can therefore appear with no
				// entries under it.
				if (!withAdditionalLecturers.isEmpty())
				{
					add = EvalMode.TUTORIAL_COVER_HEADING.getText((TextStore) db, language );
					
					paragraph = new Paragraph();
					UnitConverter.addText(add, textFont, paragraph);
					paragraph.setIndentationLeft( indentLeft );
					paragraph.setSpacingBefore( UnitConverter.toPoints(3.0f) );
					paragraph.setSpacingAfter( UnitConverter.toPoints(0.3f) );
					document.add( paragraph );
					
					for (Course c : withAdditionalLecturers)
					{
						for (Person pers : c.getAdditionalLecturers())
						{
							// Only additional lecturers whose countResults(pers, false) is
							// positive are listed.
							if (c.countResults( pers, false ) > 0)
							{
								String text = c.getName15() + " (" + pers.getDisplayName() + ")";
								paragraph = new Paragraph();
								UnitConverter.addText(text, textFont, paragraph);
								paragraph.setIndentationLeft( indentLeft );
								document.add( paragraph );
							}
						}
					}			
				}				
			}				
			
			// Closing finishes and flushes the PDF; this line is reached only when no exception
			// was thrown above.
			document.close();
	    }
		catch( DocumentException de )
		{
			// The DocumentException is not chained into the ImportException, so its details remain
			// only in the log.
			logger.log(Level.SEVERE, "doc ex", de);
			throw new ImportException("Fehler bei der Deckblatterzeugung.");
		}
		catch( IOException ioe )
		{
			// Reached when the output file cannot be opened, or on other I/O failures while
			// writing.
			logger.log(Level.SEVERE, "io ex", ioe);
			
			throw new ImportException( "Fehler beim Öffnen der Datei" );
		}
	}
	
	/**
	 * Same content and order as createPdfListPage, but styled by the template's standard style. A
	 * Docx4JException is logged and not rethrown, so the caller receives no exception.
	 */
	public static void createDocxListPage( Category category, File result, Language language )
	{
		Evaluation db = Application.getDatabase();
		
		try
		{
			// Each call loads a fresh package, and every paragraph below is appended after
			// whatever content the template already holds.
			WordprocessingMLPackage template = DocxUtils.loadTemplate( EvalMode.DOCX_TEMPLATE.resolve( (TextStore) db ) );
			MainDocumentPart mainDocumentPart = template.getMainDocumentPart();
			// The styles are taken from the loaded template, so every paragraph uses that
			// template's standard style.
			ReportStyles styles = ReportStyles.forDocument( template );
			
			DocxUtils.addParagraph( mainDocumentPart, category.getName5(), styles.standardStyle() );
			List<Course> courses = db.getCoursesFor(category);
			if (courses != null && !courses.isEmpty())
			{
				List<Course> withAdditionalLecturers = new ArrayList<Course>();
				
				String add = EvalMode.DETAIL_COVER_HEADING.getText((TextStore) db, language );
				
				DocxUtils.addParagraph( mainDocumentPart, add, styles.standardStyle() );

				for (Course c : courses)
				{
					if (c.getAdditionalLecturers() != null && !c.getAdditionalLecturers().isEmpty())
						withAdditionalLecturers.add( c );
					
					for (Person pers : c.getAllLecturers())
					{
						String text = c.getName15() + " (" + pers.getDisplayName() + ")";
						DocxUtils.addParagraph( mainDocumentPart, text, styles.standardStyle() );
					}
				}
				
				if (!withAdditionalLecturers.isEmpty())
				{
					// A blank-line paragraph separates the second heading from the list above,
					// where the PDF variant uses spacing before the heading.
					DocxUtils.addParagraph( mainDocumentPart, "\n", styles.standardStyle() );
					
					add = EvalMode.TUTORIAL_COVER_HEADING.getText((TextStore) db, language );
					
					DocxUtils.addParagraph( mainDocumentPart, add, styles.standardStyle() );
					
					for (Course c : withAdditionalLecturers)
					{
						for (Person pers : c.getAdditionalLecturers())
						{
							if (c.countResults( pers, false ) > 0)
							{
								String text = c.getName15() + " (" + pers.getDisplayName() + ")";
								DocxUtils.addParagraph( mainDocumentPart, text, styles.standardStyle() );
							}
						}
					}	
				}
				
			}
			
			// Saving happens only if every step above succeeded; after an exception, nothing is
			// written to result.
			DocxUtils.saveDocument(template, result);
		}
		catch( Docx4JException ex )
		{
			logger.log(Level.SEVERE, "Could not create cover page", ex);
		}
	}
	
	/**
	 * make page header
	 */
	@SneakyThrows
	public static void createPdfCoverPage( Person person, Vector<String> additionalTutorialKeys
			, Vector<String> additionalTutorialResults, File file, Language language )
	{
		// Writes the person's cover page as PDF. The extra lines are governed by the instance
		// switches Initializer.isMultiInstitution and Initializer.isEnabled, and the two string
		// lists are written verbatim.
		Evaluation db = Application.getDatabase();
		
		FontSpec textFont =PdfDocumentUtils.getMediumFont( db);
		
		Document document = new Document();
	    
		Paragraph paragraph;
		
		try
	    {
			PdfWriter.getInstance(document, new FileOutputStream(file));
			
			String name = person.getDisplayName();
			
			document.open();

			paragraph = new Paragraph();
			// An empty paragraph with 4.0 units of space after it moves the name down the page, as
			// the title spacing does on the list page.
			UnitConverter.addText("", textFont, paragraph);
			paragraph.setSpacingAfter( UnitConverter.toPoints(4.0f) );
			document.add( paragraph );

			paragraph = new Paragraph();
			UnitConverter.addText( name, textFont, paragraph);
			paragraph.setIndentationLeft( indentLeft );
			document.add( paragraph ); //big hat

			// Only in multi-institution mode; person.getInstitution() is dereferenced here, so it
			// must not be null then.
			if (Initializer.isMultiInstitution())
			{
				paragraph = new Paragraph();
				UnitConverter.addText(person.getInstitution().getName(), textFont, paragraph);
				paragraph.setIndentationLeft( indentLeft );
				document.add( paragraph );
			}
			
			// With the SEKRETARIATE feature on, the secretariat's location is written unless it is
			// Secretariat.none, and the external id is written unless Stuff.isEmpty reports it
			// empty.
			if (Initializer.isEnabled(Feature.SEKRETARIATE))
			{
				Secretariat secretariat = person.getGender();
				if (secretariat != Secretariat.none)
				{
					paragraph = new Paragraph();
					UnitConverter.addText(secretariat.getOrt(), textFont, paragraph);
					paragraph.setIndentationLeft( indentLeft );
					document.add( paragraph );
				}
				
				String note = person.getExternalId();
				if (!Stuff.isEmpty( note ))
				{
					paragraph = new Paragraph();
					UnitConverter.addText(note, textFont, paragraph);
					paragraph.setIndentationLeft( indentLeft );
					document.add( paragraph );
				}
			}
			
			// A null or empty key list skips both the heading and the entries. Otherwise each
			// string becomes one paragraph, in vector order.
			if (additionalTutorialKeys != null && !additionalTutorialKeys.isEmpty())
			{
				String add = EvalMode.DETAIL_COVER_HEADING.getText((TextStore) db, language );
				
				paragraph = new Paragraph();
				UnitConverter.addText(add, textFont, paragraph);
				paragraph.setIndentationLeft( indentLeft );
				paragraph.setSpacingBefore( UnitConverter.toPoints(3.0f) );
				paragraph.setSpacingAfter( UnitConverter.toPoints(0.3f) );
				document.add( paragraph );
				
				for (String str : additionalTutorialKeys )
				{
					paragraph = new Paragraph();
					UnitConverter.addText(str, textFont, paragraph);
					paragraph.setIndentationLeft( indentLeft );
					document.add( paragraph );
				}
			}

			if (additionalTutorialResults != null && !additionalTutorialResults.isEmpty())
			{
				String add = EvalMode.TUTORIAL_COVER_HEADING.getText((TextStore) db, language );
				
				paragraph = new Paragraph();
				UnitConverter.addText(add, textFont, paragraph);
				paragraph.setIndentationLeft( indentLeft );
				// This heading gets 2.0 units of space before it, against 3.0 for the first
				// heading.
				paragraph.setSpacingBefore( UnitConverter.toPoints(2.0f) );
				paragraph.setSpacingAfter( UnitConverter.toPoints(0.3f) );
				document.add( paragraph );
				
				for (String str : additionalTutorialResults )
				{
					paragraph = new Paragraph();
					UnitConverter.addText(str, textFont, paragraph);
					paragraph.setIndentationLeft( indentLeft );
					document.add( paragraph );
				}
			}			
			
			document.close();
	    }
		catch( DocumentException de )
		{
			logger.log(Level.SEVERE, "doc ex", de);
			throw new ImportException("Fehler bei der Deckblatterzeugung.");
		}
		catch( IOException ioe )
		{
			logger.log(Level.SEVERE, "io ex", ioe);
			
				throw new ImportException( "Fehler beim Öffnen der Datei" );
		}
	}
	
	/**
	 * DOCX counterpart of createPdfCoverPage with the same lines and conditions. Each paragraph is
	 * appended to the template's main part, and a Docx4JException is only logged.
	 */
	public static void createDocxCoverPage( Person person, Vector<String> additionalTutorialKeys
			, Vector<String> additionalTutorialResults, File file, Language language )
	{
		Evaluation db = Application.getDatabase();
		
		try
		{
			WordprocessingMLPackage template = DocxUtils.loadTemplate( EvalMode.DOCX_TEMPLATE.resolve( (TextStore) db ) );
			ReportStyles styles = ReportStyles.forDocument( template );
			String name = person.getDisplayName();
			DocxUtils.addParagraph( template.getMainDocumentPart(), name, styles.standardStyle() );
			
			if (Initializer.isMultiInstitution())
			{
				DocxUtils.addParagraph( template.getMainDocumentPart(), person.getInstitution().getName(), styles.standardStyle() );
			}
			
			if (Initializer.isEnabled(Feature.SEKRETARIATE))
			{
				Secretariat secretariat = person.getGender();
				if (secretariat != Secretariat.none)
				{
					DocxUtils.addParagraph( template.getMainDocumentPart(), secretariat.getOrt(), styles.standardStyle() );
				}
				
				String note = person.getExternalId();
				if (!Stuff.isEmpty( note ))
				{
					DocxUtils.addParagraph( template.getMainDocumentPart(), note, styles.standardStyle() );					
				}
			}
			
			if (additionalTutorialKeys != null && !additionalTutorialKeys.isEmpty())
			{
				// Each list section starts with a blank-line paragraph, because the DOCX path sets
				// no paragraph spacing.
				DocxUtils.addParagraph( template.getMainDocumentPart(), "\n", styles.standardStyle() );
				
				String add = EvalMode.DETAIL_COVER_HEADING.getText((TextStore) db, language );
				DocxUtils.addParagraph( template.getMainDocumentPart(), add, styles.standardStyle() );
				
				// An index loop with elementAt keeps the vector order, just as the PDF loop does.
				for (int i = 0; i < additionalTutorialKeys.size(); i++) 
				{
					DocxUtils.addParagraph( template.getMainDocumentPart(), 
							additionalTutorialKeys.elementAt(i), styles.standardStyle() );
				}
			}

			if (additionalTutorialResults != null && !additionalTutorialResults.isEmpty())
			{
				DocxUtils.addParagraph( template.getMainDocumentPart(), "\n", styles.standardStyle() );
				
				String add = EvalMode.TUTORIAL_COVER_HEADING.getText((TextStore) db, language );
				DocxUtils.addParagraph( template.getMainDocumentPart(), add, styles.standardStyle() );
				
				for (int i = 0; i < additionalTutorialResults.size(); i++) 
				{
					DocxUtils.addParagraph( template.getMainDocumentPart(),
							additionalTutorialResults.elementAt(i),  styles.standardStyle() );
				}				
			}			
			
			// Reached only if every paragraph was added without a Docx4JException.
			DocxUtils.saveDocument(template, file);
		}
		catch( Docx4JException ex )
		{
			logger.log(Level.SEVERE, "Could not create cover page", ex);			
		}
	}
	

}
