/*
 * Recognizes one scanned questionnaire page. It loads and size-checks the image, finds the four
 * frame corners and builds a homography from questionnaire coordinates to image pixels. It then
 * reads the evaluation id and page number from a Data Matrix, or failing that from a sampled 4×9
 * bit grid, and loads the matching questionnaire XML into a page result, which execute writes out
 * and passes to a listener. Fields carry state between steps and between pages: barcodeRect is
 * chosen by the region search and read by the decoders and the debug drawing, and reference points
 * loaded from XML persist. Presets for corners, ids and rotation let a caller skip detection
 * steps, and the corner search must come before id detection because the transform is built from
 * the corners.
 */
package SourceFile;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.Code128Reader;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.EmptyPage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.decider.EmptyImageException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * One instance can recognize several pages in turn; presets, barcodeRect and the reference points
 * stay between runs unless cleared or overwritten.
 */
public class DataMatrixPageRecognizer extends RecognitionJob
{

    /**
     * Frame reference points in questionnaire coordinates; initCoordinates and loadRecoData set
     * them from XML, and recognizePage copies any non-null ones into each page's meta information.
     */
    private DoublePoint pdfRefBL, pdfRefBR, pdfRefTL, pdfRefTR;
    /**
     * Optional check on the decoded Code128 text; when null, whatever was read is stored.
     */
    private StringMatcher barcodeValidator;
    /**
     * Reset to true at the end of every execute, so turning it off affects only the next run.
     */
    protected boolean writeResults = true;
    protected AbstractRecognizedPage recognizedPage;
    /**
     * Handed by execute to saveDebugImage, which marks this finder's corners on the debug image.
     */
    protected CornerFinder frameFinder = new CornerFinder();
    protected boolean debugOutput;
    /**
     * When true, checkImageSize accepts images of any size.
     */
    private boolean skipSizeChecks;
    private AnswerDao questionnaire;
    /**
     * Lets findFrame report an almost fully black or fully white scan as an empty page instead of
     * a corner failure.
     */
    private boolean densityCheckEnabled = true;
    /**
     * Corners in the order top-left, top-right, bottom-left, bottom-right; when set, findFrame
     * uses them instead of detecting corners.
     */
    private DoublePoint[] presetCorners;
    /**
     * Holds {evalId, page}; the pair {-1, -1} means the id is detected as usual.
     */
    private int[] presetId;
    /**
     * Null lets detectIdAndTransform guess the orientation from the detected corners.
     */
    private Boolean presetRotated;
    /**
     * Quadrilaterals of sampled bit cells kept for the debug image; cleared at the start of each
     * recognizePage.
     */
    private Vector<Point[]> debugPoints = new Vector<>();
    /**
     * Image-space search area of the Data Matrix found by createBarcodeTransform; read only by the
     * debug drawing.
     */
    private Rectangle dataMatrixArea;
    /**
     * Corners of the largest blob in that area, in outline order for drawing.
     */
    private Point[] dataMatrixCorners;
    /**
     * barcodeRect is the preset region chosen by tryBarcodeRegions and read by both decoders,
     * createBarcodeTransform and saveDebugImage; barcode128Rect comes from the questionnaire XML.
     */
    private DoubleRectangle barcodeRect, barcode128Rect;
    /**
     * Outcome of the last run; recognizePage resets it to null and each step sets it as it
     * succeeds or fails.
     */
    private ResultStatus status;
    private PageCallback listener;
    /**
     * Maps evaluation id to its page count; a count of zero or less accepts any positive page
     * number.
     */
    private Map<Integer, Integer> idPageCounts;
    
    private final static Logger logger = Logger.getLogger( DataMatrixPageRecognizer.class.getName() );

    /**
     * Loading gets progress 0 weighted 10, recognition 10 weighted 80. Writing happens in finally,
     * so a failed run still writes whatever recognizePage stored in the field, such as the
     * invalid-id record it builds before rethrowing.
     */
    @Override
    public void execute() throws DataException
    {
        LoadedImage i = null;
        File o = null;
        recognizedPage = null;

        try
        {
            i = loadImage( imageFile, 0, 10 );
            // Only a PageException2 is translated below; a DataException from loading or
            // recognition leaves execute after the finally block runs.
            recognizedPage = recognizePage( imageFile, i, 10, 80 );
            // The listener also receives EmptyPage results for blank scans, because recognizePage
            // returns those instead of throwing.
            if ( listener != null )
                listener.accept( recognizedPage );
        }
        catch ( PageException2 e2 )
        {
            // validateId marks only the foreign-evaluation case as reported; every other id error
            // becomes the generic invalid-barcode message.
            if ( !e2.isReported() )
                throw new DataException( Messages.getString( "reco.er.invalid.barcode" ) );

            logger.log( Level.SEVERE, "ID ist not form this project " + imageFile );
            status = ResultStatus.ID_NOT_THIS_PROJECT;
            // inform the user!!!
            throw new DataException( Messages.getString( "reco.er.id.not.this.project", imageFile.getName() ) );

        }
        finally
        {
            // The field can be non-null even after an exception, because recognizePage assigns it
            // in its catch block when the corner, id or XML step throws; that record is written as
            // well.
            if ( writeResults && (recognizedPage != null) )
            {
                fireProgress( 98, TITLE, Messages.getString( "reco.pr.writing.results" ) );
                o = writePage( recognizedPage, imageFile );
            }

            writeResults = true;

            // The debug image needs the written output file, so it is only produced when writing
            // took place.
            if ( debugOutput && (o != null) && (i != null) )
            {
                File debugImg = new File( imageFile.getParentFile(), imageFile.getName() + ".jpg" );
                saveDebugImage( o, debugImg, imageFile, i, recognizedPage, frameFinder );
            }
        }
    }

    /**
     * Enables validateId; without a map, ids read from the barcode are not checked against any
     * evaluation.
     */
    public void setPageCounts( Map<Integer, Integer> idPageCount )
    {
        this.idPageCounts = idPageCount;
    }

    /**
     * Reports progress at p before loading and at p plus half of gewicht afterwards; with p 0 and
     * gewicht 10 that is 0 and then 5. A load failure sets SEVERE_FAILURE before rethrowing.
     */
    public LoadedImage loadImage( File f, int p, double gewicht ) throws DataException
    {
        fireProgressFromLoadedImage( p );

        LoadedImage i;

        try
        {
            i = LoadedImage.getLoadedImageFromFile( f, 5, 35, this );
        }
        catch ( DataException e )
        {
            status = ResultStatus.SEVERE_FAILURE;
            throw e;
        }

        fireProgressFromLoadedImage( p + (int) (gewicht / 2) );

        // The size check comes after loading because it needs the decoded dimensions.
        checkImageSize( f, i );

        return i;
    }

    /**
     * Accepts widths from 1984 to 6944 and heights from 2806 to 9822 pixels, bounds included. A
     * 3000×4000 scan passes, while a 1900 pixel wide one fails as too narrow. Each rejection sets
     * SEVERE_FAILURE and throws with the file name.
     */
    private void checkImageSize( File f, LoadedImage i ) throws DataException
    {
        int w = i.getWidth();
        int h = i.getHeight();

        if ( !skipSizeChecks )
        {
            if ( w > 6944 )
            { // too wide
                String msg = "Too wide " + f;
                logger.log( Level.SEVERE, msg );
                status = ResultStatus.SEVERE_FAILURE;
                throw new DataException( Messages.getString( "reco.er.too.wide.specific.image", f.getName() ) );
            }

            if ( w < 1984 )
            { // too narrow
                String msg = "Too few DPI " + f;
                logger.log( Level.SEVERE, msg );
                status = ResultStatus.SEVERE_FAILURE;
                throw new DataException( Messages.getString( "reco.er.too.narrow.specific.image", f.getName() ) );
            }

            if ( h > 9822 )
            { // too high
                String msg = "Too high " + f;
                logger.log( Level.SEVERE, msg );
                status = ResultStatus.SEVERE_FAILURE;
                throw new DataException( Messages.getString( "reco.er.too.high.specific.image", f.getName() ) );
            }

            if ( h < 2806 )
            { // too low
                String msg = "Too few DPI " + f;
                logger.log( Level.SEVERE, msg );
                status = ResultStatus.SEVERE_FAILURE;
                throw new DataException( Messages.getString( "reco.er.too.low.specific.image", f.getName() ) );
            }
        }
    }

    public ResultStatus getStatus()
    {
        return status;
    }

    /**
     * Splits its gewicht share across the steps. With p 10 and gewicht 80, corners start at 14
     * weighted 8, id detection at 22 weighted 8, XML loading at 30 weighted 20 and calibration
     * analysis at 50 weighted 40. The result is an EmptyPage for ignored scans, otherwise the page
     * filled by loadRecoData with its transform coefficients.
     */
    private AbstractRecognizedPage recognizePage( File f, LoadedImage i, int p, double gewicht ) throws DataException, PageException2
    {
        // Cleared so the IGNORE and ID_INVALID checks below see only this run's outcome.
        status = null;
        fireProgress( p, "", "Initialisierung" );
        initCoordinates();

        AbstractRecognizedPage recognizedPage;
        AbstractRecognizedPage.PageMetaInformation mi = new AbstractRecognizedPage.PageMetaInformation();

        mi.imageWidth = i.getWidth();
        mi.imageHeight = i.getHeight();
        mi.imageFileName = f.getName();
        // The checksum is taken over the image file's content, not over the decoded pixels.
        mi.imageMd5 = Stuff.md5( f );

        // Reference points are copied only when present; null fields leave the meta information's
        // own values.
        if ( pdfRefTL != null )
            mi.pdfRefTL.setLocation( pdfRefTL );
        if ( pdfRefTR != null )
            mi.pdfRefTR.setLocation( pdfRefTR );
        if ( pdfRefBL != null )
            mi.pdfRefBL.setLocation( pdfRefBL );
        if ( pdfRefBR != null )
            mi.pdfRefBR.setLocation( pdfRefBR );

        // Sample cells from an earlier page must not appear on this page's debug image.
        debugPoints.clear();
        CornerFinder frameFinder;
        PageTransform transform;

        try
        {
            frameFinder = findFrame( mi, i, p + (int) (gewicht * 0.05), gewicht * .1 );
            if ( frameFinder == null )
                return new EmptyPage();
            transform = detectIdAndTransform( mi, i, frameFinder, p + (int) (gewicht * 0.15), gewicht * .1 );
            recognizedPage = loadRecoData( f, mi, i, p + (int) (gewicht * 0.25), gewicht * .25 );
        }
        catch ( DataException | PageException2 e )
        {
            // findFrame sets IGNORE for a blank scan before throwing, so that case ends quietly
            // with an EmptyPage rather than an error.
            if ( status == ResultStatus.IGNORE )
                return new EmptyPage();
            // Every other failure stores an invalid-id page in the field so execute can still
            // write it, then propagates.
            status = ResultStatus.ID_INVALID;
            mi.veranstaltungsId = AbstractRecognizedPage.INVALID_ID;
            this.recognizedPage = new RecoPageData( mi );
            throw e;
        }

        if ( status == ResultStatus.IGNORE )
            return new EmptyPage();

        // Supplemental marks wrap the homography in a MarkTransformer built from the page's corner
        // and reference points, so calibration and coefficient storage use the refined mapping.
        if ( !recognizedPage.getSupplementalMarks().isEmpty() )
            transform = new MarkTransformer( transform, frameFinder, recognizedPage.isRotated(), recognizedPage.getImageTL(),
                    recognizedPage.getImageTR(), recognizedPage.getImageBL(), recognizedPage.getImageBR(),
                    recognizedPage.getPdfRefTL(), recognizedPage.getPdfRefTR(), recognizedPage.getPdfRefBL(), recognizedPage.getPdfRefBR(),
                    recognizedPage.getSupplementalMarks() );

        // Only an ordinary page with a page number other than 0 asks for a later recognition-state
        // decision; calibration pages and page 0 do not.
        recognizedPage.setNeedsRecoStateDecision( false );
        if ( status != ResultStatus.ID_INVALID )
        {
            try
            {
                if ( recognizedPage.isCalibrationPage() )
                {
                    analyseCalibration( recognizedPage.getCalibrationPage(), i, transform, this, p + (int) (gewicht * 0.5),
                            gewicht * 0.5 );
                    status = ResultStatus.CALIBRATE;
                }
                else if ( recognizedPage.getPage() == 0 )
                {
                    status = ResultStatus.ID_INVALID;
                }
                else
                {
                    status = ResultStatus.ANALYSED;
                    recognizedPage.setNeedsRecoStateDecision( true );
                }

            }
            catch ( Exception ex )
            {
                // The calibration analysis throws its DataException undeclared; other exceptions
                // pass unchanged.
                if ( ex instanceof DataException )
                    status = ResultStatus.SEVERE_FAILURE;
                throw ex;
            }
        }
        // Coefficients come from whichever transform is final, including the MarkTransformer
        // wrapper.
        recognizedPage.setCtCoefficients( transform );
        return recognizedPage;
    }

    /**
     * Loads the frame reference points from the preset questionnaire's XML or, without one, from
     * any stored questionnaire XML. It does nothing while barcodeRect is set after a successful
     * barcode search, so later pages keep the points already loaded. Throws with SEVERE_FAILURE
     * when no XML exists.
     */
    public void initCoordinates() throws DataException
    {

        if ( barcodeRect != null )
            return;

        String xml = null;
        if ( questionnaire == null )
        {
            xml = AnswerDao.loadAnyXml();
        }
        else
        {
            xml = questionnaire.getXml();
        }
        if ( xml == null )
        {
            status = ResultStatus.SEVERE_FAILURE;
            throw new DataException( Messages.getString( "reco.er.no.questionnaires.printed" ) );
        }

        // The version declared in the XML chooses which reader parses it.
        RecognizedPaperXml r = RecognizedPaperXml.createForVersion( RecognizedPaperXml.readVersion( xml ) );
        r.readWithFlag( new InputSource( new StringReader( xml ) ), false );
        pdfRefBL = r.getTopLeft();
        pdfRefBR = r.getTopRight();
        pdfRefTL = r.getBottomLeft();
        pdfRefTR = r.getBottomRight();

        logger.log( Level.FINE, "init done. " );
    }

    /**
     * Returns a finder with the image attached. Detected corners go to mi's image corners and the
     * finder's discarded candidates to its backup corners; with preset corners only the image
     * corners are set.
     */
    private CornerFinder findFrame( AbstractRecognizedPage.PageMetaInformation mi, LoadedImage i, int progress, double progressWeight ) throws DataException
    {
        logger.log( Level.FINE, "initing FrameFinder" );
        CornerFinder frameFinder = new CornerFinder();
        frameFinder.setImage( i );

        if ( presetCorners == null )
        {
            fireProgress( progress, TITLE, Messages.getString( "reco.pr.searching.corners" ) );
            logger.log( Level.FINE, "Framefinder analysis" );
            frameFinder.detectCorners();
            fireProgress( (progress + (int) (progressWeight * 0.8)), TITLE, Messages.getString( "reco.pr.found.corners" ) );

            mi.imageTL.setLocation( frameFinder.getTopLeft() );
            mi.imageTR.setLocation( frameFinder.getTopRight() );
            mi.imageBL.setLocation( frameFinder.getBottomLeft() );
            mi.imageBR.setLocation( frameFinder.getBottomRight() );

            mi.backupTL.setLocation( frameFinder.getDiscardedTopLeft() );
            mi.backupTR.setLocation( frameFinder.getDiscardedTopRight() );
            mi.backupBL.setLocation( frameFinder.getDiscardedBottomLeft() );
            mi.backupBR.setLocation( frameFinder.getDiscardedBottomRight() );
        }
        else
        {
            fireProgress( (progress + (int) (progressWeight * 0.8)), TITLE, Messages.getString( "reco.pr.found.corners" ) );
            mi.imageTL.setLocation( presetCorners[0] );
            mi.imageTR.setLocation( presetCorners[1] );
            mi.imageBL.setLocation( presetCorners[2] );
            mi.imageBR.setLocation( presetCorners[3] );
        }

				// Plausibility is checked for detected and preset corners alike.
				if ( !mi.checkCornerPlausibility() )
				{
					// found corners are incorrect => page may be empty
					if ( densityCheckEnabled )
					{
						// check blackness of scan to see whether it's an empty page
						double density = i.getBlackOrWhiteDensity();

						// Density is read as the black fraction of the scan. Below 0.003 or above
						// 0.997 the page counts as empty, so 0.001 or 0.999 is ignored, while 0.5
						// falls through to the corner error.
						final double THRESHOLD = 0.003;
						if (density < THRESHOLD || 1 - density < THRESHOLD)
						{
							// yes => image is either black or white
							status = ResultStatus.IGNORE;

							// Zeroed corners record that the page has no frame; recognizePage
							// turns the exception below into an EmptyPage because status is
							// IGNORE.
							Point p = new Point(0,0);
							mi.imageTL.setLocation(p);
							mi.imageTR.setLocation(p);
							mi.imageBL.setLocation(p);
							mi.imageBR.setLocation(p);

							mi.backupTL.setLocation(p);
							mi.backupTR.setLocation(p);
							mi.backupBL.setLocation(p);
							mi.backupBR.setLocation(p);

							throw new DataException( Messages.getString( "reco.er.white.page" ) );
						}
					}

					throw new DataException( Messages.getString( "reco.er.could.not.find.corners" ) );
				}

        return frameFinder;
    }

    /**
     * Chooses the orientation, builds a transform and takes the id from presetId, then forcedId,
     * then the barcode, storing coefficients, id, page and rotation in mi. Only an id read from
     * the barcode goes through validateId.
     */
    private HomographyTransform detectIdAndTransform( AbstractRecognizedPage.PageMetaInformation mi, LoadedImage i, CornerFinder frameFinder,
            int progress, double progressWeight ) throws DataException, PageException2
    {

        int[] id = null;
        boolean rotated;

        // Without a preset, a missing bottom corner is taken as a sign that the page lies rotated.
        if ( presetRotated == null && (mi.imageBR.isNull() || mi.imageBL.isNull()) )
        {
            rotated = true;
        }
        else
        {
            rotated = (presetRotated != null) ? presetRotated : false;
        }
        HomographyTransform transform = createTransform( mi, rotated );

        // Any presetId other than exactly {-1, -1} is used as it stands.
        if ( (presetId != null) && ((presetId.length != 2) || (presetId[0] != -1) || (presetId[1] != -1)) )
        { // ^- -1|-1 means try standard mechanism
            fireProgress( (progress + (int) (progressWeight * 0.3)), TITLE, Messages.getString( "reco.pr.id.set" ) );
            id = presetId;
        }
        else if ( forcedId != null )
        {
            id = new int[2];
            id[0] = forcedId[0];
            // A null second entry leaves the page at 0, and a page reporting 0 ends as ID_INVALID
            // in recognizePage.
            if ( forcedId[1] != null )
            {// forced id can be [x|null]
                id[1] = forcedId[1];
            }
        }
        else
        { // detect id using barcode
            // Cleared so a {-1, -1} preset does not remain after detection.
            presetId = null;

            fireProgress( progress, TITLE, Messages.getString( "reco.pr.calculating.coordinate.transform" ) );
            // Up to four attempts: guessed orientation with the Data Matrix reader, flipped
            // orientation with it, then both again with the bit-grid reader. A guess of false
            // tries false, true, false, true. Each flip rebuilds the transform.
            id = tryBarcodeRegions( i, transform, frameFinder, rotated, false );
            if ( id == null )
            {
                fireProgress( (progress + (int) (progressWeight * 0.3)), TITLE, Messages.getString( "reco.pr.checking.rotation" ) );
                rotated = !rotated;
                transform = createTransform( mi, rotated );
                id = tryBarcodeRegions( i, transform, frameFinder, rotated, false );
                if ( id == null )
                {
                    rotated = !rotated;
                    transform = createTransform( mi, rotated );
                    id = tryBarcodeRegions( i, transform, frameFinder, rotated, true );
                    if ( id == null )
                    {
                        rotated = !rotated;
                        transform = createTransform( mi, rotated );
                        id = tryBarcodeRegions( i, transform, frameFinder, rotated, true );
                    }
                }
            }
            if ( id == null )
            {
                throw new DataException( Messages.getString( "reco.er.could.not.find.valid.barcode" ) );
            }
						validateId(id);
        }

        // mi keeps the transform of the orientation that produced the id.
        mi.coordCoefficients = transform.getMatrix();
        mi.veranstaltungsId = id[0];
        mi.page = id[1];
        mi.rotated = rotated;

        return transform;
    }

		/**
		 * Runs only when page counts were supplied. Ids and pages below 1 fail, and an id missing
		 * from the map fails with the reported mark that execute turns into ID_NOT_THIS_PROJECT.
		 * With counts {37→4}, page 5 of id 37 fails, while an id whose count is 0 accepts any
		 * page.
		 */
		private void validateId( int[] id ) throws PageException2
		{
			if (idPageCounts != null)
			{
				int evalId = id[0];
				if (evalId <= 0)
					throw new PageException2( "Bogen-ID muss >= 1 sein." );
				int page = id[1];
				if (page <= 0)
					throw new PageException2( "Seitenzahl muss >= 1 sein." );
				if (!idPageCounts.containsKey( evalId ))
				{
					PageException2 ex = new PageException2( "Bogen gehört zu einer anderen Evaluation." );
					ex.markReported();
					throw ex;
				}
				int pageCount = idPageCounts.get( evalId );
				boolean validPage = pageCount <= 0 || page <= pageCount;
				if (!validPage)
					throw new PageException2( "Seitenzahl ungültig: " + page );
			}
		}

		/**
		 * Tries each PositionPreset in declaration order, and a region counts as printed when at
		 * least 4% of its inset area is black. barcodeRect is set before decoding because both
		 * decoders read it. It is reset to null when no region yields an id, which also lets
		 * initCoordinates reload next time.
		 */
		private int[] tryBarcodeRegions( LoadedImage i, HomographyTransform transform, CornerFinder frameFinder, boolean rotated, boolean tryHard )
        {

            PositionPreset[] positions = PositionPreset.values();
            for ( PositionPreset p : positions )
            {
                DoubleRectangle r = p.getArea();
                Point[] pts = newPointArray();
                // A margin of 0.1 trims 5% from each side before sampling.
                double bld = blackDensity( r.x, r.y, r.w, r.h, 0.1, pts, transform, i );
                logger.log( Level.FINE, "barcodeblack=" + bld );
                if ( bld >= 0.04 )
                {
                    barcodeRect = r;
                    int[] id = (tryHard) ? readBitGrid( transform, i, frameFinder, rotated ) : decodeBarcodeRegion( transform, i );
                    if ( id != null )
                    {
                        return id;
                    }
                }
            }
            barcodeRect = null;
            return null;
        }

    /**
     * Both branches take the image corners in the same order. Rotation swaps the reference corners
     * diagonally, pairing image top-left with reference bottom-right and top-right with
     * bottom-left, as for a page turned by 180 degrees.
     */
    private HomographyTransform createTransform( AbstractRecognizedPage.PageMetaInformation mi, boolean rotated )
    {
        if ( rotated )
        {
            return new HomographyTransform( mi.imageTL.toAwtPoint(), mi.imageTR.toAwtPoint(), mi.imageBL.toAwtPoint(), mi.imageBR.toAwtPoint(),
                    mi.pdfRefBR, mi.pdfRefBL, mi.pdfRefTR, mi.pdfRefTL );
        }
        else
        {
            return new HomographyTransform( mi.imageTL.toAwtPoint(), mi.imageTR.toAwtPoint(), mi.imageBL.toAwtPoint(), mi.imageBR.toAwtPoint(),
                    mi.pdfRefTL, mi.pdfRefTR, mi.pdfRefBL, mi.pdfRefBR );
        }
    }

    /**
     * Four fresh points, so callers can pass the array as the output of transform calls.
     */
    public static Point[] newPointArray()
    {
        Point[] a = new Point[4];
        a[0] = new Point();
        a[1] = new Point();
        a[2] = new Point();
        a[3] = new Point();
        return a;
    }

    /**
     * Maps the inset rectangle's corners, clockwise from top-left, into image pixels in toFill,
     * then returns the black ratio of that quadrilateral. Half the margin comes off each side:
     * width 20 with margin 0.1 trims 1 on the left and 1 on the right.
     */
    private static double blackDensity( double x, double y, double width, double height, double margin, Point[] toFill, HomographyTransform transform, LoadedImage img )
    {

        double marginWidth = margin * width;
        double marginHeight = margin * height;

        transform.transform( x + marginWidth / 2, y + marginHeight / 2, toFill[0] );
        transform.transform( x + width - marginWidth / 2, y + marginHeight / 2, toFill[1] );
        transform.transform( x + width - marginWidth / 2, y + height - marginHeight / 2, toFill[2] );
        transform.transform( x + marginWidth / 2, y + height - marginHeight / 2, toFill[3] );

        return RecFile.blackRatioOfPoints( toFill, img );
    }

    /**
     * Crops the symbol from the image and runs ZXing's Data Matrix reader on up to six image
     * variants, returning the first {id, page} decoded or null.
     */
    private int[] decodeBarcodeRegion( HomographyTransform transform, LoadedImage i )
    {

        Point[] pts = newPointArray();

        logger.log( Level.FINE, barcodeRect.toString() );
        double rasterwidth;
        double rasterheight;
        if ( barcodeRect.h > barcodeRect.w )
        { // vertical layout
            rasterwidth = barcodeRect.w / 4; // 4 across
            rasterheight = barcodeRect.h / 9; // 9 down
        }
        else
        { // horizontal layout
            rasterwidth = barcodeRect.w / 9; // 9 across
            rasterheight = barcodeRect.h / 4; // 4 down
        }

        // Half the size is added on each side, so the search box is twice as wide and high around
        // the same centre: x 100 with width 20 becomes x 90 with width 40.
        double extrawidth = barcodeRect.w * 0.5;
        double extraheight = barcodeRect.h * 0.5;
        DoubleRectangle biggerBarcodeRect = new DoubleRectangle( barcodeRect.x - extrawidth, barcodeRect.y - extraheight, barcodeRect.w
                + (2 * extrawidth), barcodeRect.h + (2 * extraheight) );

        transform.transformRect( biggerBarcodeRect, pts );

        int minx = AnnotatedPageView.minXOf( pts[0], pts[1], pts[2], pts[3] );
        int miny = AnnotatedPageView.minYOf( pts[0], pts[1], pts[2], pts[3] );

        int maxx = AnnotatedPageView.maxXOf( pts[0], pts[1], pts[2], pts[3] );
        int maxy = AnnotatedPageView.maxYOf( pts[0], pts[1], pts[2], pts[3] );

        int searchAreaWidth = maxx - minx;
        int searchAreaHeight = maxy - miny;

        // The shift by minx and miny further down moves cluster corners from search-box to image
        // coordinates.
        ArrayList<PointCluster> clusters = CornerFinder.labelBlobsSorted( new Rectangle( minx, miny, searchAreaWidth, searchAreaHeight ), i, null, null );

        for ( Iterator<PointCluster> it = clusters.iterator(); it.hasNext(); )
        {
            PointCluster cc = it.next();
            // Only blobs at least half as wide and half as high as the search box can be the
            // symbol.
            if ( cc.getWidth() < searchAreaWidth / 2 || cc.getHeight() < searchAreaHeight / 2 )
                it.remove();
        }

        BufferedImage src2;

        // With no such blob, the whole enlarged region is cropped through the page transform.
        if ( clusters.isEmpty() )
        {
            try
            {
                src2 = RecFile.cropBarcodeImage( i, transform, pts, biggerBarcodeRect, 10 );
                if ( src2 == null )
                {
                    return null;
                }
            }
            catch ( EmptyImageException e )
            {
                return null;
            }
        }
        else
        {
            try
            {
                // The last entry of the sorted list is taken as the symbol.
                PointCluster max = clusters.get( clusters.size() - 1 );
                Point[] ptx = { max.getBottomLeft(), max.getBottomRight(), max.getTopRight(), max.getTopLeft() };

                for ( Point p : ptx )
                {
                    p.setLocation( p.x + minx, p.y + miny );
                }

                src2 = RecFile.cropBarcodeImage( i, null, ptx, null, 10 );
                if ( src2 == null )
                {
                    return null;
                }
            }
            catch ( EmptyImageException e )
            {
                return null;
            }
        }

        // Attempts run in order: bordered crop, blurred, shrunk, shrunk and blurred, halved,
        // halved and blurred; the first decoded id wins.
        BufferedImage dst = RecFile.addBorder( src2 );
        int[] r = decodeDataMatrix( dst );
        if ( r != null )
        {
            return r;
        }
        else
        {
            r = decodeDataMatrix( RecFile.blurImage( dst ) );
            if ( r != null )
            {
                return r;
            }
            else
            {
                BufferedImage half = RecFile.shrinkImage( dst );
                r = decodeDataMatrix( half );
                if ( r != null )
                {
                    return r;
                }
                else
                {
                    r = decodeDataMatrix( RecFile.blurImage( half ) );
                    if ( r != null )
                    {
                        return r;
                    }
                    else
                    {
                        BufferedImage qh = RecFile.halveImage( dst );
                        r = decodeDataMatrix( qh );
                        if ( r != null )
                        {
                            return r;
                        }
                        else
                        {
                            r = decodeDataMatrix( RecFile.blurImage( qh ) );
                            if ( r != null )
                            {
                                return r;
                            }
                            else
                            {
                                return null;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Samples the barcode area as 36 cells and decodes them as a layout A or layout B bit pattern.
     * Cells are read through a transform fitted to the largest blob near the barcode instead of
     * through the page transform.
     */
    private int[] readBitGrid( HomographyTransform transform, LoadedImage i, CornerFinder frameFinder, boolean rotated )
    {

        Point[] pts = newPointArray();

        logger.log( Level.FINE, barcodeRect.toString() );
        double rasterwidth;
        double rasterheight;
        if ( barcodeRect.h > barcodeRect.w )
        { // vertical layout
            rasterwidth = barcodeRect.w / 4; // 4 across
            rasterheight = barcodeRect.h / 9; // 9 down
        }
        else
        { // horizonal layout
            rasterwidth = barcodeRect.w / 9; // 9 across
            rasterheight = barcodeRect.h / 4; // 4 down
        }
        
        HomographyTransform targetedTransform = createBarcodeTransform( transform, frameFinder, rotated );

        boolean[] bits = new boolean[4 * 9];
        int bitIndex = 0;

        // Bits are read in 9 steps of 4. In the vertical layout that is row by row, each row by
        // rising x. In the horizontal layout it is column by column, each column from the largest
        // y down, since y uses 4 - w - 1.
        for ( int q = 0; q < 9; q++ )
        {
            for ( int w = 0; w < 4; w++ )
            {
                double x;
                double y;
                if ( barcodeRect.h > barcodeRect.w )
                { // vertical layout
                    x = barcodeRect.x + rasterwidth * w;
                    y = barcodeRect.y + rasterheight * q;
                }
                else
                { // horizonal layout
                    x = barcodeRect.x + rasterwidth * q;
                    y = barcodeRect.y + rasterheight * (4 - w - 1);
                }

                // 0.4 trims 20% of the cell from each side, so a 5×5 cell is sampled over its
                // central 3×3.
                double margin = 0.4;
                double width = rasterwidth * margin;
                double height = rasterheight * margin;
                targetedTransform.transform( x + width / 2, y + height / 2, pts[0] );
                targetedTransform.transform( x + rasterwidth - width / 2, y + height / 2, pts[1] );
                targetedTransform.transform( x + rasterwidth - width / 2, y + rasterheight - height / 2, pts[2] );
                targetedTransform.transform( x + width / 2, y + rasterheight - height / 2, pts[3] );

                double gray = RecFile.blackRatioOfPoints( pts, i );
                logger.log( Level.FINE, "gray = " + gray );
                // A cell counts as set when more than half of its sampled area is black.
                boolean bit = gray > 0.5;
                bits[bitIndex++] = bit;
                if ( debugOutput )
                {
                    // A new array is allocated after storing, so the kept quadrilateral is not
                    // overwritten by the next cell.
                    debugPoints.add( pts );
                    pts = newPointArray();
                }

            }
        }

        int[] r;

        // Layout A is used only when layout B is neither active nor required.
        if ( !Initializer.isLayoutBActive() && !Initializer.isLayoutBRequired() )
        {
            r = decodeBitsLayoutA( bits );
        }
        else
        {
            r = decodeBitsLayoutB( bits );
        }

        logger.log( Level.FINE, "int[0] = " + r[0] + "; int[1] = " + r[1] );
        return r;
    }

    /**
     * Tries ZXing with the pure-barcode hint first, then with try-harder.
     */
    private int[] decodeDataMatrix( BufferedImage dst )
    {
        int[] r = decodeDataMatrixWithHint( dst, DecodeHintType.PURE_BARCODE );
        if ( r != null )
        {
            return r;
        }
        else
        {
            return decodeDataMatrixWithHint( dst, DecodeHintType.TRY_HARDER );
        }
    }

    /**
     * Splits the decoded text into id and page, so "12345007" gives id 12345 and page 7. Reader
     * failures and text that does not parse as numbers give null.
     */
    private static int[] decodeDataMatrixWithHint( BufferedImage dst, DecodeHintType hint )
    {
        try
        {

            BinaryBitmap binaryBitmap = new BinaryBitmap( new HybridBinarizer( new BufferedImageLuminanceSource( dst ) ) );
            Map<DecodeHintType, Boolean> hints = Collections.singletonMap( hint, Boolean.TRUE );
            DataMatrixReader reader = new DataMatrixReader();
            String s = reader.decode( binaryBitmap, hints ).getText();
            // the last three digits hold the page, the rest the id
            int r1 = s.length() - 3;

            String s1 = s.substring( 0, r1 );
            String s2 = s.substring( r1 );
            int[] id = { Integer.parseInt( s1 ), Integer.parseInt( s2 ) };
            return id;

        }
        catch ( NotFoundException | FormatException | ChecksumException nfe )
        {
            logger.log( Level.FINE, "While decoding data matrix", nfe );
            return null;
        }
        catch ( NumberFormatException nfe )
        {
            logger.log( Level.FINE, "While decoding data matrix", nfe );
            return null;
        }
    }

    /**
     * Builds a transform from the barcode rectangle to the actual symbol in the image. It maps
     * barcodeRect into the image, widens the bounding box by 22% on each side and takes the
     * largest blob found there. That blob's corners are paired with barcodeRect's corners, and the
     * search area and corners are kept for the debug image.
     */
    private HomographyTransform createBarcodeTransform( HomographyTransform transform, CornerFinder frameFinder, boolean rotated )
    {

        Point[] pts = newPointArray();

        transform.transformRect( barcodeRect, pts );

        int minx = AnnotatedPageView.minXOf( pts[0], pts[1], pts[2], pts[3] );
        int miny = AnnotatedPageView.minYOf( pts[0], pts[1], pts[2], pts[3] );

        int maxx = AnnotatedPageView.maxXOf( pts[0], pts[1], pts[2], pts[3] );
        int maxy = AnnotatedPageView.maxYOf( pts[0], pts[1], pts[2], pts[3] );

        int surroundingAreaWidth = maxx - minx;
        int surroundingAreaHeight = maxy - miny;

        double marginHorizontal = 0.22;
        double marginVertical = 0.22;

        // A 100×80 pixel box gets 22 and 17 pixels extra on each side after int truncation, making
        // the area 144×114.
        int extraWidth = (int) (marginHorizontal * surroundingAreaWidth);
        int extraHeight = (int) (marginVertical * surroundingAreaHeight);

        // Clamping only keeps the origin from going negative; width and height still include both
        // margins.
        minx = RecFile.clamp( (minx - extraWidth), 0, maxx );
        miny = RecFile.clamp( (miny - extraHeight), 0, maxy );

        dataMatrixArea = new Rectangle( minx, miny, surroundingAreaWidth + 2 * extraWidth, surroundingAreaHeight + 2 * extraHeight );

        // Sorted ascending by bounding-box area, so the last cluster is the largest.
        ArrayList<PointCluster> clusters = frameFinder.findBlobsSorted( dataMatrixArea, new Comparator<PointCluster>()
        {
            @Override
            public int compare( PointCluster t0, PointCluster t1 )
            {
                int s0 = t0.getHeight() * t0.getWidth();
                int s1 = t1.getHeight() * t1.getWidth();
                return s0 - s1;
            }
        } );

        Point[] ptx;

        PointCluster max = clusters.get( clusters.size() - 1 );
        DoublePoint asDblTL = new DoublePoint( barcodeRect.x, barcodeRect.y );
        DoublePoint asDblTR = new DoublePoint( barcodeRect.x + barcodeRect.w, barcodeRect.y );
        DoublePoint asDblBR = new DoublePoint( barcodeRect.x + barcodeRect.w, barcodeRect.y + barcodeRect.h );
        DoublePoint asDblBL = new DoublePoint( barcodeRect.x, barcodeRect.y + barcodeRect.h );

        if ( rotated )
        {
            // For a rotated page the blob corners are taken in reverse order, so the pairing with
            // barcodeRect's corners below still matches the symbol.
            ptx = new Point[] { max.getBottomRight(), max.getBottomLeft(), max.getTopRight(), max.getTopLeft() };
        }
        else
        {
            ptx = new Point[] { max.getTopLeft(), max.getTopRight(), max.getBottomLeft(), max.getBottomRight() };
        }

        // The shift by the area origin moves cluster corners into image coordinates.
        ptx[0].translate( dataMatrixArea.x, dataMatrixArea.y );
        ptx[1].translate( dataMatrixArea.x, dataMatrixArea.y );
        ptx[2].translate( dataMatrixArea.x, dataMatrixArea.y );
        ptx[3].translate( dataMatrixArea.x, dataMatrixArea.y );

        // Reordered to run around the outline for drawing.
        dataMatrixCorners = new Point[] { ptx[0], ptx[1], ptx[3], ptx[2] };

        // ptx[0] pairs with barcodeRect's bottom-left, ptx[1] with bottom-right, ptx[2] with
        // top-left and ptx[3] with top-right.
        HomographyTransform targetedTransform = new HomographyTransform( ptx[0], ptx[1], ptx[2], ptx[3], asDblBL, asDblBR, asDblTL, asDblTR );

        return targetedTransform;
    }

    /**
     * Finds the questionnaire for mi's id, checks its origin when auto-detecting and parses its
     * XML into a calibration or ordinary page. The same XML string is read several times, each
     * through a fresh reader. Throws when no questionnaire with an id is found.
     */
    private AbstractRecognizedPage loadRecoData( File f, AbstractRecognizedPage.PageMetaInformation mi, LoadedImage i, int progress, double gewicht ) throws DataException
    {
        AbstractRecognizedPage recognizedPage;
        logger.log( Level.FINE, "looking for XML" );

        AnswerDao found = findQuestionnaire( mi );
        if ( found != null && found.getId() != null )
        {
            if ( isAutoDetect() )
                checkOrigin( found, f );

            fireProgress( progress, TITLE, Messages.getString( "reco.pr.loading.recodata" ) );

            String xml = found.getXml();
            RecognizedPaperXml r = RecognizedPaperXml.createFromXml( xml );

            r.readWithFlag( new InputSource( new StringReader( xml ) ), true );

            // These fields carry over to later pages; the transform below takes its reference
            // points from mi as recognizePage filled it.
            pdfRefBL = r.getTopLeft();
            pdfRefBR = r.getTopRight();
            pdfRefTL = r.getBottomLeft();
            pdfRefTR = r.getBottomRight();

            barcode128Rect = r.getBounds();

            HomographyTransform transfo = createTransform( mi, mi.rotated );

            mi.coordCoefficients = transfo.getMatrix();

            // A page is a calibration page if the stored type says so or, failing that, the type
            // detected from the XML does.
            boolean isCalibrationPage = (found.getType() != null && found.getType() == QuestionnaireMode.TYPE_CALIBRATION) || r.detectType( new InputSource( new StringReader( xml ) ) ) == QuestionnaireMode.TYPE_CALIBRATION;

            if ( !isCalibrationPage )
            {
                readBarcode128( mi, transfo, i );
            }

            logger.log( Level.FINE, "parsing XML" );

            fireProgress( progress + (int) (gewicht * 0.5), TITLE, Messages.getString( "reco.pr.recognizing" ) );

            if ( isCalibrationPage )
            {
                recognizedPage = new RecoCalibrationData( mi );
            }
            else
            {
                recognizedPage = new RecoPageData( mi );
            }

					// Questionnaires of the custom type are passed to initialize as generic.
					boolean isGeneric = found.getType() == QuestionnaireMode.TYPE_CUSTOM;
					r.initialize( recognizedPage.getPage(), recognizedPage, isGeneric );
            r.read( new InputSource( new StringReader( xml ) ) );
        }
        else
        {
            throw new DataException( Messages.getString( "reco.er.recodata.not.found.specific.image", f, mi.veranstaltungsId ) );
        }
        return recognizedPage;
    }

    /**
     * A preset questionnaire is returned whatever the detected id; otherwise it is looked up by
     * veranstaltungsId, and null means none is stored.
     */
    private AnswerDao findQuestionnaire( AbstractRecognizedPage.PageMetaInformation mi )
    {
        if ( questionnaire != null )
            return questionnaire;

        if ( !AnswerDao.exists( mi.veranstaltungsId ) )
            return null;

        return AnswerDao.loadFromDB2( mi.veranstaltungsId );
    }

    /**
     * Auto-detection means no questionnaire was preset.
     */
    private boolean isAutoDetect()
    {
        if ( questionnaire != null )
            return false;

        return true;
    }

    /**
     * Rejects a questionnaire whose course belongs to an evaluation other than the current
     * database; both generic types skip the check. Cover sheets and other types fail with
     * different messages.
     */
    static private void checkOrigin( AnswerDao found, File f ) throws DataException
    {
        QuestionnaireMode type = found.getType();
        if ( (type == QuestionnaireMode.TYPE_GENERIC) || (type == QuestionnaireMode.TYPE_GENERIC_LEGACY) )
        {
            // generic questionnaires are not checked for their origin
            return;
        }

        Evaluation ctx = found.getCourse().getEvaluation();
        if ( type == QuestionnaireMode.TYPE_COVER_SHEET )
        {
            if ( !Application.getDatabase().equals( ctx ) )
                throw new DataException( Messages.getString( "reco.er.coversheet.does.not.originate.from.current.eval", f ) );
        }
        else
        {
            if ( !Application.getDatabase().equals( ctx ) )
                throw new DataException( Messages.getString( "reco.er.questionnaire.does.not.originate.from.current.eval", f ) );
        }
    }

    /**
     * Reads the Code128 barcode inside the XML's bounding box enlarged by 15% on each side, so
     * width 100 becomes 130. The text is stored in mi when the validator accepts it. Failures are
     * logged and shown on the message bus without stopping recognition.
     */
    private void readBarcode128( AbstractRecognizedPage.PageMetaInformation mi, HomographyTransform transfo, LoadedImage i )
    {

        if ( barcode128Rect == null )
            return;

        // Invalidated first so a failed read leaves no value from before.
        mi.invalidateBarcode128();

        Point[] pts = newPointArray();// convert Barcode128 bounding box to image

        double marginW = 0.15 * barcode128Rect.w;
        double marginH = 0.15 * barcode128Rect.h;
        DoubleRectangle bigger = new DoubleRectangle( barcode128Rect.x - marginW, barcode128Rect.y - marginH, barcode128Rect.w + 2 * marginW, barcode128Rect.h + 2 * marginH );

        transfo.transformRect( bigger, pts );
        try
        {
            String result = null;
            // A null crop leaves result null, and that null still goes through the validator check
            // below.
            BufferedImage im = RecFile.cropBarcodeImage( i, transfo, pts, bigger );
            if ( im != null )
            {

                transfo.transformRect( bigger, pts );

                BinaryBitmap binaryBitmap = new BinaryBitmap( new HybridBinarizer( new BufferedImageLuminanceSource( im ) ) );

                Hashtable<DecodeHintType, Boolean> hints = new Hashtable<>( 3 );
                hints.put( DecodeHintType.TRY_HARDER, Boolean.TRUE );
                Code128Reader r = new Code128Reader();
                result = r.decode( binaryBitmap, hints ).getText();
            }
            if ( barcodeValidator == null || barcodeValidator.matches( result ) )
                mi.barcode128 = result;
        }
        catch ( ReaderException | EmptyImageException e )
        {
            logger.log( Level.SEVERE, "Could not read barcode 128 in file " + mi.imageFileName, e );
            MessageBus.error( Messages.getString( "reco.er.could.not.read.bc128" ) );
        }

    }

    /**
     * Hands the calibration analysis its share of progress and the listener to report it to.
     */
    private static void analyseCalibration( RecoCalibrationData recoCalibrationData, LoadedImage i, PageTransform transfo, ProgressListener2 pdl, int p, double gewicht )
    {
        recoCalibrationData.analyse( i, transfo, pdl, p, gewicht );
    }

    /**
     * Draws the written page with its annotations on a canvas 200 pixels larger than the scan in
     * each dimension. It then overlays corners in translucent blue, barcodeRect in green, the Data
     * Matrix search area in cyan, its corners in magenta and the sampled cells in dark green.
     */
    void saveDebugImage( File f, File jpg, File inputFile, LoadedImage srcImg, AbstractRecognizedPage result, CornerFinder frameFinder ) throws DataException
    {
        BufferedImage debugImg = new BufferedImage( srcImg.getWidth() + 200, srcImg.getHeight() + 200, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = debugImg.createGraphics();

        AnnotatedPageView apv = new AnnotatedPageView( null, null, null, false );
        apv.showPageImage( inputFile, f, result, ZoomMode.ZOOM_IDENTITY, null );
        apv.setFocusId( "ALL" );
        apv.paintPage( g );

        g.setColor( new Color( 0, 0, 255, 100 ) );

        if ( frameFinder.getTopLeft() != null )
            apv.drawPointMarker( g, frameFinder.getTopLeft() );
        if ( frameFinder.getTopRight() != null )
            apv.drawPointMarker( g, frameFinder.getTopRight() );
        if ( frameFinder.getBottomLeft() != null )
            apv.drawPointMarker( g, frameFinder.getBottomLeft() );
        if ( frameFinder.getBottomRight() != null )
            apv.drawPointMarker( g, frameFinder.getBottomRight() );
        g.setColor( Color.green );
        apv.paintRectangle( g, barcodeRect );

        g.setColor( Color.CYAN );

        if ( dataMatrixArea != null )
            apv.paintPoints( g, new Point[] { new Point( dataMatrixArea.x, dataMatrixArea.y ),
                    new Point( dataMatrixArea.x + dataMatrixArea.width, dataMatrixArea.y ),
                    new Point( dataMatrixArea.x + dataMatrixArea.width, dataMatrixArea.y + dataMatrixArea.height ),
                    new Point( dataMatrixArea.x, dataMatrixArea.y + dataMatrixArea.height ) }, false, false );

        g.setColor( Color.MAGENTA );

        if ( dataMatrixCorners != null )
            apv.paintPoints( g, dataMatrixCorners, false, false );
        g.setColor( Color.green.darker() );
        for ( int it = 0; it < debugPoints.size(); it++ )
        {
            apv.paintPoints( g, debugPoints.elementAt( it ), false, false );
        }

        boolean imgModified = false;

        try
        {
            logger.log( Level.FINE, "saving to " + jpg );
            imgModified = Stuff.writeImage( debugImg, "JPG", jpg );
        }
        catch ( IOException e )
        {
            logger.log( Level.SEVERE, "writing debug img", e );
        }

        // A false return from writeImage and a caught IOException both end here as a
        // DataException.
        if ( !imgModified )
            throw new DataException( Messages.getString( "reco.er.could.not.save.jpg" ) );
    }

    public AbstractRecognizedPage getRecognizedPage()
    {
        return recognizedPage;
    }

    /**
     * A preset questionnaire supplies the reference points, skips origin checks and is used for
     * every page whatever its id.
     */
    public void setQuestionnaire( AnswerDao questionnaire )
    {
        this.questionnaire = questionnaire;
    }

    public void setPresetCorners( DoublePoint tl, DoublePoint tr, DoublePoint bl, DoublePoint br )
    {
        presetCorners = new DoublePoint[] { tl, tr, bl, br };
    }

    /** Same as {@link #setPresetCorners}: the next recognition uses the given corners. */
    public void recognizeWithCorners( DoublePoint tl, DoublePoint tr, DoublePoint bl, DoublePoint br )
    {
        setPresetCorners( tl, tr, bl, br );
    }

    /** Drops the preset corners, so that the next recognition finds the corners itself. */
    public void findCorners()
    {
        presetCorners = null;
    }

    /**
     * Leaves presetRotated as set, so a rotation preset still steers the first barcode attempt.
     */
    public void clearPresets()
    {
        presetCorners = null;
        presetId = null;
    }

    public void setDensityCheckEnabled( boolean b )
    {
        densityCheckEnabled = b;
    }

    public void setBarcodeValidator( StringMatcher v )
    {
        this.barcodeValidator = v;
    }

    @Override
    public String getName()
    {
        return Messages.getString( "reco.ti.recognize.analyze.one.page" );
    }

    @Override
    public boolean cancelable()
    {
        return true;
    }

    /** Sets page and evaluation IDs so that no automatic detection is done. */
    public void setPresetId( int evalId, int page, boolean rotated )
    {
        // Passing -1 for both ids keeps barcode detection but still fixes the orientation tried
        // first.
        this.presetId = new int[]{evalId, page};
        this.presetRotated = rotated;
    }

    /** Same as {@link #setPresetId}: the next recognition takes the given ids. */
    public void recognizeWithId( int evalId, int page, boolean rotated )
    {
        setPresetId( evalId, page, rotated );
    }

    /** Same as {@link #setBarcodeValidator}. */
    public void setBarcodeChecker( BarcodeChecker checker )
    {
        setBarcodeValidator( checker );
    }

    /** Gets notified when a page has been successfully recognized */
    public void setListener( PageCallback l )
    {
        this.listener = l;
    }

    /**
     * Turns the 36 sampled bits into {id, page} using five Hamming-coded groups read from the
     * start of the array.
     */
    private static int[] decodeBitsLayoutA( boolean[] bits )
    {
        /*
         * Layout: 5 groups of 7 bits, each a hamming encoded nibble.
         * The id is built from groups 0-3 and the high bit of group 4,
         * the page from the low three bits of group 4.
         */

        int[] bitGroups = new int[5];

        int bi = 0;
        // Each group reads 7 bits with the first as the highest, so the five groups consume bits 0
        // to 34.
        for ( int i = 0; i < 5; i++ )
        {
            int value = 0;
            int shift = 128;
            do
            {
                // (shift /= 2) * 0 still halves shift, so shift runs 64, 32 and so on down to 1
                // and the loop ends after seven bits; bits 1,0,1,0,1,0,1 give 85.
                value += (bits[bi++]) ? (shift /= 2) : (shift /= 2) * 0;
            } while ( shift > 1 );
            bitGroups[i] = decodeHamming( value );
        }
        // Groups {0, 0, 1, 2, 9} give id 2 × (16 × 1 + 2) + 1 = 37, and page 9 mod 8 = 1.
        int id = (2 * (16 * (16 * (16 * bitGroups[0] + bitGroups[1]) + bitGroups[2]) + bitGroups[3])) + ((bitGroups[4] & 8) / 8); // veranstaltungsnummer
        int page = bitGroups[4] % 8; // page 0-7

        int[] r = { id, page };
        return r;
    }

    /**
     * Reads the five groups exactly as layout A does and differs only in how they are combined.
     */
    private static int[] decodeBitsLayoutB( boolean[] bits )
    {
        // Layout: 5 groups of 7 bits, each a hamming encoded nibble.
        // The id is built from groups 1-3 and the high bit of group 4,
        // the page from group 0 and the low three bits of group 4.
        int[] bitGroups = new int[5];

        int bi = 0;
        for ( int i = 0; i < 5; i++ )
        {
            int value = 0;
            int shift = 128;
            do
            {
                value += (bits[bi++]) ? (shift /= 2) : (shift /= 2) * 0;
            } while ( shift > 1 );
            bitGroups[i] = decodeHamming( value );
        }
        // Groups {2, 0, 1, 2, 9} give page 8 × 2 + 1 = 17 and id 2 × (16 × 1 + 2) + 1 = 37.
        int page = (8 * bitGroups[0]) + (bitGroups[4] % 8);
        int id = (2 * (16 * (16 * bitGroups[1] + bitGroups[2]) + bitGroups[3])) + ((bitGroups[4] & 8) / 8);

        int[] r = { id, page };
        return r;
    }

    /**
     * Corrects one flipped bit in a 7-bit codeword and returns its 4 data bits, with v3 as the
     * lowest and v7 as the highest.
     */
    private static int decodeHamming( int value )
    {
        int v1 = value & 1;
        int v2 = (value & 2) / 2;
        int v3 = (value & 4) / 4;
        int v4 = (value & 8) / 8;
        int v5 = (value & 16) / 16;
        int v6 = (value & 32) / 32;
        int v7 = (value & 64) / 64;
        String dbgstr = null;
        // The bit string is built only when fine logging is on, so decoding costs no string work
        // otherwise.
        if ( logger.isLoggable( Level.FINE ) )
            dbgstr = value + " = " + v7 + v6 + v5 + v4 + v3 + v2 + v1;

        // positions 1, 2 and 4 hold parity bits, positions 3, 5, 6 and 7
        // the data bits; each parity sum covers the positions having
        // that bit set in their binary representation.

        int p1 = v1 ^ v3 ^ v5 ^ v7;
        int p2 = v2 ^ v3 ^ v6 ^ v7;
        int p3 = v4 ^ v5 ^ v6 ^ v7;

        // The parity sums name the wrong position: all three point to 7, p1 with p2 to 3, p1 with
        // p3 to 5, and p2 with p3 to 6. A single nonzero sum points at a parity bit, so the data
        // is kept. 85 has all sums 0 and gives 11; 81, which is 85 with v3 cleared, sets p1 and
        // p2, and v3 is restored for 11 again.
        if ( (p1 + p2 + p3) == 3 )
        {
            v7 = 1 ^ v7;
        }
        else if ( (p1 + p2) == 2 )
        {
            v3 = 1 ^ v3;
        }
        else if ( (p1 + p3) == 2 )
        {
            v5 = 1 ^ v5;
        }
        else if ( (p2 + p3) == 2 )
        {
            v6 = 1 ^ v6;
        }

        int result = v3 + 2 * (v5) + 4 * (v6) + 8 * (v7);
        if ( logger.isLoggable( Level.FINE ) )
            logger.log( Level.FINE, dbgstr + " -> " + result + "=" + v3 + " " + v5 + " " + v6 + " " + v7 );
        return result;
    }

}
