/*
 * Maps page-layout coordinates to scanned-image coordinates piecewise along y, using supplemental
 * marks on the page as extra anchors. The page is cut into horizontal bands at each mark's c
 * value. transformAt picks the band for a y and lazily builds its PerspectiveTransform from four
 * layout points and the four image points where they were found. markPoint and findMarkPoint
 * locate a mark's image points on demand: the basis transform predicts where the mark's square
 * lies, an enlarged box around it is searched for blobs, and a corner of the largest blob is
 * taken. getMatrix flattens transforms, mark points and rectangles into one array, which the
 * double[] constructor reads back in the same order.
 */
package SourceFile;

import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MarkTransformer implements PageTransform {
	private final static Logger logger = Logger.getLogger(MarkTransformer.class.getName());
	/**
	 * Coarser page transform, used only to predict where each mark should appear in the image
	 * before searching for it.
	 */
	private PageTransform basis;
	/**
	 * Supplies the blobs found inside a search rectangle; their coordinates are relative to that
	 * rectangle, which findMarkPoint undoes by translating.
	 */
	private CornerFinder recognizer;
	/**
	 * Image positions of the page corners: A and B pair with tl0/tr0 in the last band, and C and D
	 * pair with bl0/br0 in the first band.
	 */
	private Point cornerA, cornerB, cornerC, cornerD;
	private DoublePoint tl0, tr0, bl0, br0;
	/**
	 * Each mark gives a left x (a), a right x (b), a baseline y (c) and a square size (d); both
	 * squares of a mark span c-d to c vertically.
	 */
	private List<SupplementalMark> marks;
	/**
	 * Search boxes recorded while FINE logging is on, plus boxes read back by the array
	 * constructor; exposed through getRectangles.
	 */
	private List<DoubleRectangle> additionalRectangles=new ArrayList<DoubleRectangle>();
	/**
	 * One row per mark holding its left and right image point, filled lazily by markPoint or
	 * restored from an array.
	 */
	private Point[][] markPoints;
	
	/**
	 * One transform per band: index 0 for y up to the first mark, index marks.size() for y beyond
	 * the last, and the rest between neighbouring marks; each stays null until first needed.
	 */
	private PerspectiveTransform[] transforms;
	/**
	 * Chooses which corner of the winning blob becomes the mark point: bottom-right when true,
	 * top-left when false.
	 */
	private boolean useFirstCorner;
	
	/**
	 * Sorts the given list in place, so the caller sees the new order, and sizes the band and
	 * point arrays from the mark count; nothing is searched until a transform is requested.
	 */
	public MarkTransformer(PageTransform basis, CornerFinder recognizer,
			boolean useFirstCorner, final DoublePoint a, final DoublePoint b,
			final DoublePoint c, final DoublePoint d, final DoublePoint tl,
			final DoublePoint tr, final DoublePoint bl, final DoublePoint br,
			List<SupplementalMark> marks){
		this.basis=basis;
		this.recognizer=recognizer;
		this.cornerA=a.toAwtPoint();
		this.cornerB=b.toAwtPoint();
		this.cornerC=c.toAwtPoint();
		this.cornerD=d.toAwtPoint();
		this.tl0=tl;
		this.tr0=tr;
		this.bl0=bl;
		this.br0=br;
		this.marks=marks;
		// transformAt treats the first mark as the lowest c and the last as the highest, and walks
		// the list for the first c at or above y.
		this.marks.sort(new SupplementalMarkComparator());
		this.useFirstCorner=useFirstCorner;
		this.transforms=new PerspectiveTransform[marks.size()+1];
		this.markPoints=new Point[marks.size()][2];
		if(logger.isLoggable(Level.FINE)) logger.log(Level.FINE,"entering with marks: "+marks);
	}
	
	/**
	 * Restores state from an array laid out as getMatrix writes it: six values for each of
	 * marks.size()+1 transforms, then four per mark (left x, y, right x, y), then optionally four
	 * per rectangle. For 2 marks that is 18 + 8 = 26 values, plus 16 for four rectangles. Restored
	 * transforms are non-null, so transformAt uses them as read and never rebuilds them.
	 */
	public MarkTransformer(double[] a, final DoublePoint A, final DoublePoint B,
			final DoublePoint C, final DoublePoint D, final DoublePoint tl, 
			final DoublePoint tr, final DoublePoint bl,
			final DoublePoint br, List<SupplementalMark> marks) {
		this.cornerA=A.toAwtPoint();
		this.cornerB=B.toAwtPoint();
		this.cornerC=C.toAwtPoint();
		this.cornerD=D.toAwtPoint();
		this.tl0=tl;
		this.tr0=tr;
		this.bl0=bl;
		this.br0=br;
		int pos=0;
		this.marks=marks;
		this.transforms=new PerspectiveTransform[marks.size()+1];
		this.markPoints=new Point[marks.size()][2];
		for(int k=0; k<this.transforms.length; ++k){
			double[] m=new double[]{
				a[pos++], 
				a[pos++], 
				a[pos++], 
				a[pos++], 
				a[pos++], 
				a[pos++]
			};
			this.transforms[k]=new PerspectiveTransform(m);
		}
		// Point coordinates are truncated to int by the cast.
		for(int k=0; k<this.markPoints.length; ++k){
			this.markPoints[k][0]=new Point((int)a[pos++], (int)a[pos++]);
			this.markPoints[k][1]=new Point((int)a[pos++], (int)a[pos++]);
		}
		// Rectangles are read only if values remain, and then exactly two per mark, matching the
		// two search boxes findMarkPoint records for each mark.
		if(a.length>pos){
			for(int k=0; k<this.markPoints.length*2; ++k){
				this.additionalRectangles.add(new DoubleRectangle((int)a[pos++],(int)a[pos++],(int)a[pos++],(int)a[pos++]));
			}
		}
	}
	
	@Override
	public double[] getMatrix() {
		// The size follows the layout the array constructor reads. A transform not yet built
		// leaves its six slots at 0.0 but still advances pos, which keeps every later offset
		// fixed.
		double[] result=new double[this.transforms.length*6 + this.markPoints.length*4 + this.additionalRectangles.size()*4];
		int pos=0;
		for(int i=0; i<this.transforms.length; ++i){
			PerspectiveTransform t=this.transforms[i];
			if(t!=null){
				double[] m=t.getMatrix();
				System.arraycopy(m, 0, result, pos, 6);
			}
			pos+=6;
		}
		for(int i=0; i<this.markPoints.length; ++i){
			result[pos++]=this.markPoints[i][0].getX();
			result[pos++]=this.markPoints[i][0].getY();
			result[pos++]=this.markPoints[i][1].getX();
			result[pos++]=this.markPoints[i][1].getY();
		}
		for(int i=0; i<this.additionalRectangles.size(); ++i){
			result[pos++]=this.additionalRectangles.get(i).x; 
			result[pos++]=this.additionalRectangles.get(i).y; 
			result[pos++]=this.additionalRectangles.get(i).w; 
			result[pos++]=this.additionalRectangles.get(i).h;
		}
		return result;
	}

	ArrayList<Point> pointCache=null;	
	@Override
	public List<Point> getPoints() {
		if(logger.isLoggable(Level.FINE) && pointCache==null){
			pointCache=new ArrayList<Point>();
			for(Point[] ps:this.markPoints){
				pointCache.add(ps[0]);
				pointCache.add(ps[1]);
			}
		}
		return pointCache;
	}

	@Override
	public List<DoubleRectangle> getRectangles() {
		// Rectangles are exposed only at FINE level; callers get null otherwise.
		return logger.isLoggable(Level.FINE)?additionalRectangles:null;
	}

	@Override
	public void transform(double x, double y, Point2D point) {
		this.transformAt(y).transform(x, y, point);
	}
	
	/**
	 * Band choice, with marks at c = 100 and 300: y = 80 gets transform 0; y = 200 walks to pos 1
	 * and gets the transform between marks 0 and 1; y = 350 gets transform 2.
	 */
	public PageTransform transformAt(double y){
		SupplementalMark m=this.marks.get(0);
		// A y exactly at a mark's c belongs to the band with the lower index; for example, y = 300
		// above picks band 1. Band 0 maps the first mark's two found points and corners C and D
		// onto that mark's layout points and the bottom layout corners.
		if(m.c >= y){ //simple, but transformation of top points may be tricky
			int pos=0;
			if(this.transforms[pos]==null){
				final Point Al=this.markPoint(pos, 0);
				final Point Ar=this.markPoint(pos, 1);
				this.transforms[pos]=new PerspectiveTransform(
					Al, Ar,      cornerC,      cornerD,
					new DoublePoint(m.a, m.c),                  new DoublePoint(m.b, m.c),
					bl0, br0
				);
			}
			logger.log(Level.FINE,"transform0");
			return this.transforms[0];
		}else{
			m=this.marks.get(this.marks.size()-1);
			// If this test fails, the last mark's c is at least y, so the loop below always stops
			// within the list.
			if(m.c<y){
				int pos=this.transforms.length-1;
				if(this.transforms[pos]==null){
					// the last transform is anchored on the last mark
					final Point Dl=this.markPoint(pos-1, 0);
					final Point Dr=this.markPoint(pos-1, 1);
					this.transforms[pos] = new PerspectiveTransform(
						cornerA, cornerB, Dl, Dr, 
						tl0, tr0,
						new DoublePoint(m.a, m.c),             new DoublePoint(m.b, m.c)
					);
				}
				logger.log(Level.FINE,"transform length-1");
				return this.transforms[pos];
			}else{
				int pos=0;
				// pos ends at least at 1 because the first mark's c is below y here, so a previous
				// mark always exists.
				while(this.marks.get(pos).c < y){ ++pos; }
				if(this.transforms[pos]==null){
					final SupplementalMark current=this.marks.get(pos);
					final SupplementalMark previous=this.marks.get(pos-1);
					final Point Al=this.markPoint(pos, 0);
					final Point Ar=this.markPoint(pos, 1);
					final Point Bl=this.markPoint(pos-1, 0);
					final Point Br=this.markPoint(pos-1, 1);
					transforms[pos] = new PerspectiveTransform(
						Al, Ar, Bl, Br,
						new DoublePoint(current.a, current.c),
						new DoublePoint(current.b, current.c),
						new DoublePoint(previous.a, previous.c),
						new DoublePoint(previous.b, previous.c)
					);
				}
				logger.log(Level.FINE,"transfrom "+pos);
				return this.transforms[pos];
			}
		}
	}

	@Override
	public void transformRect (final DoubleRectangle src, final Point[] res){
		// Corners are written clockwise from top-left (tl, tr, br, bl), the order findMarkPoint
		// reads back from cornerBuf. Each corner is mapped by the band its own y falls in.
		this.transform(src.x,         src.y,         res[0]);
		this.transform(src.x+src.w,   src.y,         res[1]);
		this.transform(src.x+src.w,   src.y+src.h,   res[2]);
		this.transform(src.x,         src.y+src.h,   res[3]);
	}
	
	/**
	 * Scratch array reused by every findMarkPoint call; basis.transformRect overwrites its points
	 * each time.
	 */
	private Point[] cornerBuf=DataMatrixPageRecognizer.newPointArray();

	/**
	 * Asking for either corner searches both squares of the mark, so the second request is served
	 * from markPoints. Each square is d wide and tall, with its bottom edge on c and its left edge
	 * at a (left) or b (right).
	 */
	private Point markPoint(int markIndex, int corner){
		if(this.markPoints[markIndex][corner]==null){
			final SupplementalMark m=this.marks.get(markIndex);
			this.markPoints[markIndex][0]=findMarkPoint(new DoubleRectangle(m.a, m.c-m.d, m.d, m.d));
			this.markPoints[markIndex][1]=findMarkPoint(new DoubleRectangle(m.b, m.c-m.d, m.d, m.d));
		}
		return this.markPoints[markIndex][corner];
	}
	
	/**
	 * Returns an absolute image point for one mark square. For example, if the predicted corners
	 * span x 100..140, then w = 40 and dx = 28, so the search box starts at x 72 with width 96; y
	 * is handled the same way.
	 */
	private Point findMarkPoint(final DoubleRectangle utopia){
		Point result, 
			tl, tr, bl, br; //utopian corners
		final double extendFactor=0.7;
		Rectangle solved; //output
		this.basis.transformRect(utopia, this.cornerBuf);
		tl=this.cornerBuf[0];
		tr=this.cornerBuf[1];
		br=this.cornerBuf[2];
		bl=this.cornerBuf[3];
		int x=AnnotatedPageView.minXOf(tl, tr, br, bl);
		int y=AnnotatedPageView.minYOf(tl, tr, br, bl);
		int maxx=AnnotatedPageView.maxXOf(tl, tr, br, bl);
		int maxy=AnnotatedPageView.maxYOf(tl, tr, br, bl);
		int w=maxx-x;
		int h=maxy-y;
		int dx=(int)(extendFactor*w);
		int dy=(int)(extendFactor*h);
		// Only the origin is clamped, to 0 below and the unextended max above; width and height
		// still grow by twice the margin even when the origin was clamped.
		x=RecFile.clamp(x-dx, 0, maxx);
		y=RecFile.clamp(y-dy, 0, maxy);
		w+=2*dx;
		h+=2*dy;
		solved=new Rectangle(x, y, w, h);
		if(logger.isLoggable(Level.FINE))
			this.additionalRectangles.add(new DoubleRectangle(x, y, solved.width, solved.height));
		// Blobs are sorted by area ascending, so the last one is the largest; an empty result
		// makes get(size-1) throw IndexOutOfBoundsException.
		ArrayList<PointCluster> candidates=new ArrayList(recognizer.findBlobs(solved).values());
		candidates.sort(new AreaComparator2());
		final PointCluster winner=candidates.get(candidates.size()-1);
		result=useFirstCorner ? winner.getBottomRight() : winner.getTopLeft();
		// A blob without the requested corner yields (0,0), which after translation becomes the
		// search box origin.
		if(result==null){
			result=new Point(0,0);
		}
		// Blob coordinates are relative to the search box, so its origin is added; a copy is
		// translated so the blob's own point stays unchanged.
		Point toOrigin=new Point(result);
		toOrigin.translate(solved.x, solved.y);
		return toOrigin;
	}
}
