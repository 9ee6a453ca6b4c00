/*
 * Prints an array of Paintable pages through java.awt.print, placing one or more of them on each
 * sheet in a grid whose shape and page order come from a print mode stored in roaming preferences.
 * The static printPaintable entry checks for a printer, shows the print dialog, builds a
 * configured Print instance and hands it to a PrinterJob, optionally on a new thread with a
 * feedback panel tracking progress. That instance either prints directly (getNormalPrintInstance)
 * or is rasterized, where every sheet is first drawn into a double-size BufferedImage and those
 * images are printed instead (getRasterizedPrintInstance). The job calls print() for each sheet,
 * which paints on the event dispatch thread through print_scaling or print_no_scaling; each maps a
 * paintable into its cell with affine transforms and restores caches afterwards.
 */
package com.t4l.print;

import com.t4l.Application;
import com.t4l.OSTricks;
import com.t4l.UserCancelledException;
import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.Cacheable;
import com.t4l.awt.HasBounds;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Paintable;
import com.t4l.debug.Debugger;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.error.ErrorManager;
import com.t4l.error.NonReportedException;
import com.t4l.image.BufferedImagePaintable;
import com.t4l.image.ImageFactory;
import com.t4l.image.ImageUtilities;
import com.t4l.mac.MacGraphics2D;
import com.t4l.mac.MacProxyPrintable;
import com.t4l.mac.Sun2DMacPrintGraphics2D;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.util.Strings;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.print.PrintService;

/**
 * Printable whose instance state (grid size, scale, mode, orientation and the possibly reordered
 * paintable array) decides what appears on each sheet; instances are configured by the static
 * factory methods before a job uses them.
 */
public class Print implements Printable {
	
	public static final String PRINT_DEFAULT_KEY = "print.default"; // Roaming - Use Default Settings
	public static final String PRINT_FULL_KEY = "print.full"; // Roaming - Print Full
	// -- Scaling constants
	public static final float PRINT_FULL_MARGIN = 0.25f * 72f;
	public static final float FIT_TO_PAGE = 1.0f;
	public static final float HALF_PAGE = 0.50f;
	// -- Preferences constants
	public static final String SCALE = "print.pageformat.scale"; // Roaming - scale
	public static final String SCALING = "print.pageformat.scaling"; // Roaming - scaling
	public static final String SCALETOFITPAGE = "print.pageformat.scaletofitpage"; // Roaming - scaletofitpage
	public static final String SCALETOHALFPAGE = "print.pageformat.scaletohalfpage"; // Roaming - scaletohalfpage
	public static final String ORIENTATION = "print.pageformat.orientation"; // Roaming - orientation
	public static final String MARGIN_TOP = "print.pageformat.margin.top"; // Roaming - margin.top
	public static final String MARGIN_BOTTOM = "print.pageformat.margin.bottom"; // Roaming - margin.bottom
	public static final String MARGIN_LEFT = "print.pageformat.margin.left"; // Roaming - margin.left
	public static final String MARGIN_RIGHT = "print.pageformat.margin.right"; // Roaming - margin.right

	public static final String PRINT_MODE = "print.mode"; // Roaming - print.mode
	
	/**
	 * Grid keys sit under the print.pageformat family, so resetPrefs removes them along with the
	 * scale, orientation and margin keys.
	 */
	public static final String COLUMNS = "print.pageformat.columns";
	public static final String ROWS = "print.pageformat.rows";
	public static final String COLLAPSESPACE = "print.pageformat.collapsespace";

	/**
	 * Print modes stored under PRINT_MODE; setPrintMode turns each into a rows × columns grid and,
	 * for the folding modes, a reordering of pages.
	 */
	public static final int PRINT_NORMAL = 0;
	public static final int PRINT_TABLETENT = 1;
	public static final int PRINT_GREETINGCARD = 2;
	public static final int PRINT_BOOKLET = 3;
	
	public static final int PRINT_COMICBOOK4 = 4;
	public static final int PRINT_COMICBOOK6 = 5;

	public static final int PRINT_TRADINGCARDS = 6;
	public static final int PRINT_THUMBNAILS = 7;

	/**
	 * Empty zero-size page that setPrintMode inserts to pad folding layouts; because its bounds
	 * are 0×0, print_no_scaling skips painting it while it still takes up a cell.
	 */
	static final Paintable PLACEHOLDER_PAINTABLE = new Paintable() {
		public String toString() {
			return "Placeholder Paintable";
		}

		public int getHeight() {
			return 0;
		}

		public int getWidth() {
			return 0;
		}

		public void paint(Graphics g, boolean topleft) {
		}
		
	};

	/**
	 * Chooses print_scaling (true) or print_no_scaling (false) inside print(); the rasterized path
	 * turns it off so each pre-rendered page is fitted to the sheet.
	 */
	boolean scaling = true;
	float scale = 1f;
	/**
	 * Defaults to landscape, the same value setPaintable passes (0 is PageFormat.LANDSCAPE), so
	 * the constructor's setPrintMode call finds nothing changed.
	 */
	int orientation = PageFormat.LANDSCAPE;
	int columns = 1;
	int rows = 1;
	boolean collapseSpace = false;
	int print_mode = PRINT_NORMAL;

	/**
	 * Prints the specified Paintable obeying global print settings.
	 * 
	 * @param owner
	 *          Application window to use as owner for printing dialogs.
	 * @param p
	 *          Paintable to print.
	 * @param blocking
	 *          if false execute printing in a different thread and return immediately
	 * @throws Exception
	 */
	public static void printPaintable(final ApplicationFrame owner, final Paintable[] p,
																		final boolean blocking) throws Exception {
		// Delegates with the print dialog shown.
		printPaintable(owner, p, blocking, true);
	}
	
	public static void printPaintable(final ApplicationFrame owner, final Paintable[] paintable,
			boolean blocking, final boolean showPrintDialog) throws Exception {
		// Any failure while obtaining the job or its service leaves one of them null, which is
		// reported just below as having no printer.
		PrinterJob pj = null;
		PrintService ps = null;
		try {
			pj = PrinterJob.getPrinterJob();
			ps = pj.getPrintService();
		} catch (Throwable t) {
			
		}
		
		if (pj == null || ps == null) {
			//no print service - can't print
			throw new NonReportedException(Strings.getDefaultStrings().get("Print.WindowsNoPrinterError"));
		}
		
		// Everything from the dialog to cleanup runs inside this runnable so it can execute on the
		// caller's thread or a new one; when not blocking, exceptions thrown here surface on that
		// new thread rather than reaching the caller.
		Runnable runnable = new Runnable() {
			public void run() {
				PrinterJob printerJob = PrinterJob.getPrinterJob();
				String jobName = Application.getApplicationName() + " " + Strings.getDefaultStrings().get("Print.JobName");
				if (owner != null && owner.getDocumentEditor() != null) {
					jobName += " - " + owner.getDocumentEditor().getName();
				}
				printerJob.setJobName(jobName);
				// b2 becomes true only when the user confirmed the dialog or, without a dialog or
				// after a failed Linux dialog, a print service could still be found.
				boolean b2 = false;
				if (showPrintDialog) {
					try {
						// On Linux a dialog failure is not final: if a print service is still
						// reachable the job goes ahead without the dialog, otherwise the dialog's
						// original exception is rethrown to the outer handler.
						if (OSTricks.usingLinux) {
							Throwable org_t = null;
							boolean printSuccess = false;
							try {
								b2 = printerJob.printDialog();
								printSuccess = true;
							} catch (Throwable t) {
								ErrorManager.println(t);
								org_t = t;
							}
							if (org_t != null && !printSuccess) {
								try {
									printerJob.getPrintService(); //if this fails, throw the original exception
									b2 = true; //can attempt to print, tried to show dialog, but failed
								} catch (Throwable t) {
									//couldn't find a printer - print dialog failed
									throw org_t;
								}
							}
						} else {
							b2 = printerJob.printDialog();
						}	
					} catch (Throwable t) {
						// Outside the Mac, failures whose message mentions getDefaultPrinterName
						// become the localized no-printer message; every other failure is wrapped
						// as it is.
						if (t.getMessage() != null && t.getMessage().indexOf("getDefaultPrinterName") != -1 && !OSTricks.usingMac) {
							ErrorManager.println(t);
							throw new NonReportedException(Strings.getDefaultStrings().get("Print.WindowsNoPrinterError"));
						}
						throw new NonReportedException(t);
					}
				} else {
					try {
						printerJob.getPrintService(); //fails if there is no printer
						b2 = true;
					} catch (Throwable t) {
						if (t.getMessage() != null && t.getMessage().indexOf("getDefaultPrinterName") != -1 && !OSTricks.usingMac) {
							throw new NonReportedException(Strings.getDefaultStrings().get("Print.WindowsNoPrinterError"));
						}
						throw new NonReportedException(t);
					}					
				}
				
				if (b2) {
					// OK
					FeedbackPanel feedbackMonitor = null;
					// A progress panel is shown only for background printing with an owner window;
					// blocking callers get neither progress nor cancellation.
					if (!blocking && owner!=null) {						
						feedbackMonitor = owner.showFeedbackMonitor(Strings.getDefaultStrings().get(
							"Print.DialogTitle"), Strings.getDefaultStrings().get("Print.DialogTitle"));
					}
					
					if (feedbackMonitor!=null) {
						try {
							Thread.sleep(250);
						} catch (InterruptedException ie) {
							Thread.yield();
						}
						// The bar starts with one step per input page; setFeedbackMonitor later
						// resizes it to the instance's own page array.
						feedbackMonitor.setMaximum(paintable.length);
					}
					
					// The printer's default page gets the preference margins from resetMargins and
					// the stored orientation, landscape when unset; an invalid stored value is
					// logged and the default orientation kept.
					PageFormat pageFormat = printerJob.defaultPage();
					resetMargins(pageFormat);
					int orientation = PreferenceManager.roaming.getInt(ORIENTATION, PageFormat.LANDSCAPE);
					try {
						pageFormat.setOrientation(orientation);
					} catch (IllegalArgumentException iae) {
						// Should never happen, but if it does, keep going.
						System.err.println("Unknown Page Orientation " + orientation + " passed to Print.");
					}
					Print printInstance = null;
					// Taken before the instance is built, so the time printed in the finally block
					// includes rasterizing as well as the job.
					long startTime = System.currentTimeMillis();
					
					// Computed once so the same answer picks the instance type here and also
					// governs image-checkout suspension and page check-in in the finally block.
					boolean needToRasterize = needToRasterize();
					if (needToRasterize) {
						printInstance = getRasterizedPrintInstance(paintable, pageFormat, feedbackMonitor);
					} else {
						printInstance = getNormalPrintInstance(paintable, pageFormat);
					}
					
					// Only the rasterized path returns null, after its rendering failed and was
					// logged; printing is then skipped without a message to the user.
					if (printInstance == null) {
						return;
					}
					
					if (feedbackMonitor!=null) {						
						if (paintable.length == 1) {
							feedbackMonitor.setNote(Strings.getDefaultStrings().get("Print.DialogMessagePrintingPage"));
						} else {
							feedbackMonitor.setNote(Strings.getDefaultStrings().get("Print.DialogMessagePrintingPages"));
						}					
					}
					// The job prints through a MacProxyPrintable wrapping this instance, using the
					// prepared page format.
					printerJob.setPrintable(new MacProxyPrintable(printInstance), pageFormat);				
					
					// Called after setPrintable; it throws UserCancelledException if the panel was
					// already cancelled during rasterizing, and otherwise sizes the progress bar
					// to the instance's own, possibly reordered or rasterized, page array.
					printInstance.setFeedbackMonitor(feedbackMonitor);

					try {
						try {
							Thread.sleep(250);
						} catch (InterruptedException ie) {
							Thread.yield();
						} 
						if (feedbackMonitor==null || !feedbackMonitor.isCancelled()) {
							if (OSTricks.usingLeopardOrLater && !needToRasterize){
								// For direct printing on Leopard or later, image checkout is
								// suspended for the length of the job and resumed in the finally
								// block whatever happens.
								ImageFactory.suspendImageCheckout();
							}
							printerJob.print();
						}
					} catch (PrinterException pe) {
						// PrinterAbortException is what print() throws on a non-Mac cancel, so it
						// ends the job quietly; other printer errors are rethrown as
						// NonReportedException.
						if (!(pe instanceof PrinterAbortException)) {
							throw new NonReportedException(pe);
						}
					} finally {
						if (OSTricks.usingLeopardOrLater && !needToRasterize){
							ImageFactory.resumeImageCheckout();
						}
						
						System.out.println("printing took: " + (System.currentTimeMillis()-startTime));
						// Input pages backed by images are checked back in to ImageUtilities once
						// the job ends, even after a failure.
						for (int i=0;i<paintable.length;i++) {
							if (paintable[i] instanceof BufferedImagePaintable) {
								ImageUtilities.checkinImage(((BufferedImagePaintable)paintable[i]).getBufferedImage());
							}
						}
						// The rasterized pages were checked out for this job, so they go back too.
						if (needToRasterize) {
							// The cast holds because the rasterized instance is set to
							// PRINT_NORMAL, which adds no placeholders, so every entry is a
							// BufferedImagePaintable.
							Paintable[] pages = printInstance.getPaintable();
							for (int i=0;i<pages.length;i++) {
								ImageUtilities.checkinImage(((BufferedImagePaintable)pages[i]).getBufferedImage());
							}
						}
						if (feedbackMonitor!=null) {
							feedbackMonitor.finish();
							feedbackMonitor.setVisible(false);							
						}
					}
				} else {
					System.out.println("PrintDialog was cancelled");
				}
			}
		};
		
		// Non-blocking calls return right after starting the thread; the dialog, printing and any
		// error then happen on that thread.
		if (!blocking) {
			Thread t = new Thread(runnable);
			t.start();
		} else {
			//just run the runnable on this thread.
			runnable.run();
		}
	}
	
	/**
	 * Rasterizing is forced by the debugger mask; on the Mac it is chosen under the Quartz
	 * renderer, or otherwise only for the six-panel comic book, trading card and thumbnail modes.
	 * Every other platform prints directly.
	 */
	private static boolean needToRasterize() {
		if (Debugger.getMask(Debugger.RASTERIZE_PRINTING_MASK)) {
			return true;
		}
		if (OSTricks.usingMac) {
			if (OSTricks.usingQuartzRenderer) {
				//always rasterize when using Quartz renderer
				return true;
			} else {
				// if using any of the following, rasterize
				int printMode = PreferenceManager.roaming.getInt(PRINT_MODE,PRINT_NORMAL);
				if (printMode == PRINT_COMICBOOK6
					|| printMode == PRINT_TRADINGCARDS
					|| printMode == PRINT_THUMBNAILS) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Progress panel shared with the print methods, which check it for cancellation on every cell;
	 * null disables both progress and cancellation.
	 */
	FeedbackPanel feedbackMonitor;
	
	/**
	 * Throws UserCancelledException when the panel is already cancelled, so it acts as a last
	 * cancel check before the job; otherwise the maximum becomes the current page count and the
	 * panel is shown in determinate mode.
	 */
	protected void setFeedbackMonitor(FeedbackPanel feedbackMonitor) {
		this.feedbackMonitor = feedbackMonitor;
		if (feedbackMonitor!=null) {
			if (feedbackMonitor.isCancelled()) {
				throw new UserCancelledException();
			}
			feedbackMonitor.setMaximum(paintable.length);			
			if (!feedbackMonitor.isVisible()) {
				feedbackMonitor.setVisible(true);				
			}
			feedbackMonitor.setIndeterminate(false);
		}
	}
	
	/**
	 * Pages in print order after any reordering by setPrintMode; cells are filled from it in
	 * sequence, rows × columns entries per sheet.
	 */
	Paintable[] paintable;

	/**
	 * setPaintable stores the array; on a fresh instance its setPrintMode call changes nothing
	 * because mode and orientation already match the defaults.
	 */
	public Print(final Paintable[] paintable) {
		setPaintable(paintable);
	}

	/**
	 * Returns PageFormat.PORTRAIT or PageFormat.LANDSCAPE.
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Sets the page orientation. Possible values for argument are
	 * PageFormat.PORTRAIT and PageFormat.LANDSCAPE.
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Gets the printing scale used when scaling is turned on.
	 * 
	 * @see setScaling
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * Sets the printing scale used when scaling is turned on.
	 * 
	 * @see setScaling
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Returns the number of columns when printing multiple pages on a single
	 * sheet.
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Sets the number of columns when printing multiple pages on a single sheet.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Returns the number of rows when printing multiple pages on a sheet.
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * Sets the number of rows when printing multiple pages on a single sheet.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Returns whether to collapse space (try to crop images when printing
	 * multiple on a sheet).
	 */
	public boolean isCollapseSpace() {
		return collapseSpace;
	}

	/**
	 * Sets whether to collapse space (try to crop images when printing multiple
	 * on a sheet).
	 */
	public void setCollapseSpace(boolean collapseSpace) {
		this.collapseSpace = collapseSpace;
	}

	/**
	 * Returns whether drawings are scaled before printing. Default is true.
	 */
	public boolean isScaling() {
		return scaling;
	}

	/**
	 * If true, scale drawings when printing. Default is true.
	 */
	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

	/**
	 * Returns an integer value representing the print mode.
	 * The print mode can be any of the following:
	 * PRINT_NORMAL
	 * PRINT_TABLETENT
	 * PRINT_GREETINGCARD
	 * PRINT_BOOKLET
	 *  
	 */
	public int getPrintMode() {
		return print_mode;
	}

	/**
	 * Sets the print mode.
	 */
	public void setPrintMode(final int print_mode, final int orientation) {
		// Work is done only when mode or orientation changes. The folding modes rebuild paintable
		// from its current contents, so each change into such a mode reorders the already stored
		// array again.
		if (this.print_mode != print_mode || this.orientation != orientation) {
			setOrientation(orientation);
			this.print_mode = print_mode;
			if (print_mode == PRINT_NORMAL) {
				setRows(1);
				setColumns(1);
			} else if (print_mode == PRINT_TABLETENT) {
				setRows(2);
				setColumns(1);
				Vector np = new Vector();
				int size = paintable.length;
				for (int i = 0; i < size; i+=2) {
					if (i + 1 < size)
						np.add(paintable[i + 1]);
					else
						np.add(PLACEHOLDER_PAINTABLE);
					np.add(paintable[i]);
				}
				paintable = (Paintable[]) np.toArray(new Paintable[np.size()]);
			} else if (print_mode == PRINT_GREETINGCARD) {
				// Greeting card: each pair fills a 2×2 sheet as first page, two blanks, second
				// page. For A,B,C the array becomes A,P,P,B,C,P,P,P (P = placeholder), and the top
				// row of each sheet prints rotated 180 degrees.
				setRows(2);
				setColumns(2);
				Vector np = new Vector();
				int size = paintable.length;
				for (int i = 0; i < size; i+=2) {
					np.add(paintable[i]);
					np.add(PLACEHOLDER_PAINTABLE); // null page
					np.add(PLACEHOLDER_PAINTABLE); // null page
					if (i + 1 < size)
						np.add(paintable[i + 1]);
					else
						np.add(PLACEHOLDER_PAINTABLE);
				}
				paintable = (Paintable[]) np.toArray(new Paintable[np.size()]);
			} else if (print_mode == PRINT_BOOKLET) {
				// Booklet: each group of four is laid out as 1st, 4th, 2nd, 3rd across a 2×2
				// sheet, padding missing pages with placeholders; A,B,C,D,E becomes
				// A,D,B,C,E,P,P,P.
				setRows(2);
				setColumns(2);
				// place the pages in the correct order
				Vector np = new Vector();
				int size = paintable.length;
				for (int i = 0; i < size; i+=4) {
					np.add(paintable[i]);
					if (i + 3 < size)
						np.add(paintable[i + 3]);
					else
						np.add(PLACEHOLDER_PAINTABLE);
					if (i + 1 < size)
						np.add(paintable[i + 1]);
					else
						np.add(PLACEHOLDER_PAINTABLE);
					if (i + 2 < size)
						np.add(paintable[i + 2]);
					else
						np.add(PLACEHOLDER_PAINTABLE);
				}
				paintable = (Paintable[]) np.toArray(new Paintable[np.size()]);
			} else if (print_mode == PRINT_COMICBOOK4) {
				setRows(2);
				setColumns(2);
			} else if (print_mode == PRINT_COMICBOOK6) {
				// Six panels in a 2×3 grid, transposed to 3×2 for portrait; thumbnails below do
				// the same with 3×4 and 4×3.
				setRows(2);
				setColumns(3);
				if (orientation == PageFormat.PORTRAIT) {
					setRows(3);
					setColumns(2);
				} 
			} else if (print_mode == PRINT_TRADINGCARDS) {
				setRows(3);
				setColumns(3);
			} else if (print_mode == PRINT_THUMBNAILS) {
				setRows(3);
				setColumns(4);
				if (orientation == PageFormat.PORTRAIT) {
					setRows(4);
					setColumns(3);
				} 
			} 
		}
	}

	/**
	 * Sets the paintable to print.
	 * 
	 * @param paintable
	 */
	public void setPaintable(final Paintable[] paintable) {
		// Resets to normal mode with orientation 0 (landscape); when mode or orientation differed
		// this also sets a 1×1 grid, while the array itself is stored as given.
		this.paintable = paintable;
		setPrintMode(PRINT_NORMAL,0);
	}

	/**
	 * Retrieves the paintable that's being printed.
	 */
	public Paintable[] getPaintable() {
		return paintable;
	}
	
	
	/**
	 * On the Mac the printer graphics is wrapped in the renderer-specific Graphics2D; elsewhere a
	 * child copy is created. The result is drawn on from the event dispatch thread.
	 */
	private static Graphics2D createPrintGraphics2D(Graphics g) {
		if (OSTricks.usingMac) {
			if (OSTricks.usingQuartzRenderer) {
				return new MacGraphics2D((Graphics2D) g);
			} else {
				return new Sun2DMacPrintGraphics2D((Graphics2D) g);
			}
		} else {
			return (Graphics2D)g.create();
		}		
	}
	
	/**
	 * Set only for the rasterize pass, where the page format holds a custom double-size paper
	 * whose full-sheet imageable area must not be replaced by resetMargins.
	 */
	boolean isTrustingMargins = false;
	

	protected void setTrustingMargins(boolean b) {
		isTrustingMargins = b;
	}
	
	protected boolean isTrustingMargins() {
		return isTrustingMargins;
	}
	
	/**
	 * Carries the result out of the runnable run on the event dispatch thread, since the anonymous
	 * class cannot assign a local; it holds whatever the last completed painting returned.
	 */
	private int print_return = Printable.NO_SUCH_PAGE;
	
	public int print(final Graphics g, final PageFormat pageFormat, final int pageIndex)
		throws PrinterException {
		if (paintable == null) {
			return Printable.NO_SUCH_PAGE;
		}
		// A cancelled panel ends the job: on the Mac by reporting no more pages, elsewhere by
		// aborting, which printPaintable swallows.
		if (feedbackMonitor!=null) {
			if (feedbackMonitor.isCancelled()) {
				if (OSTricks.usingMac) {
					return Printable.NO_SUCH_PAGE;
				} else {
					throw new PrinterAbortException();
				}
			}	
		}
		
		// Each page re-applies the preference margins to the page format supplied by the job,
		// unless margins are trusted.
		if (!isTrustingMargins) {
			resetMargins(pageFormat);			
		}
		
		// the actual painting is done on the event dispatch thread
		try {
			final Graphics2D _g = createPrintGraphics2D(g);
			Runnable r = new Runnable() {
				public void run() {
					try {
						if (scaling) {
							print_return = print_scaling(_g, pageFormat, pageIndex);
						} else {
							print_return = print_no_scaling(_g, pageFormat, pageIndex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// The painting runnable goes to the event dispatch thread; print_return is read right
			// after this call, so it reflects this page only once the runnable has run by then.
			MiscAWT.runInEventDispatchThread(true, r);
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return print_return;
	}

	/**
	 * Fits each paintable into an equal cell of the imageable area, rotating and scaling it
	 * through createCellTransform; sheet pageIndex covers entries from pageIndex × rows × columns,
	 * and NO_SUCH_PAGE is returned once that start passes the array's end.
	 */
	private int print_no_scaling(final Graphics _g, final PageFormat pageFormat, final int pageIndex) {
			if (paintable == null) {
				return Printable.NO_SUCH_PAGE;
			}
			
			int printablesPerPage = rows * columns;
			// Cells are inset by 2 points, except in comic book modes where panels sit flush and
			// get drawn frames instead.
			double cellpadding = 2;
			if (getPrintMode() == PRINT_COMICBOOK4 || getPrintMode() == PRINT_COMICBOOK6) {
				cellpadding = 0;
			}
			// One point is taken off each cell; for a 756-point imageable width and 2 columns each
			// cell is 756/2 − 1 = 377 wide.
			double cellwidth = pageFormat.getImageableWidth() / (columns * 1.0) - 1;
			double cellheight = pageFormat.getImageableHeight() / (rows * 1.0) - 1;
			int currow = 0;
			int curcol = 0;
			// Collapsing shrinks every cell to the aspect ratio of the largest width and largest
			// height among all pages; a 377×276 cell with a largest page of 800×600 uses ratio
			// min(0.471, 0.46) = 0.46 and becomes 368×276.
			if (isCollapseSpace()) {
				double maxwidth = 0;
				double maxheight = 0;
				for (int i = 0; i < paintable.length; i++) {
					if (paintable[i].getWidth() > maxwidth) {
						maxwidth = paintable[i].getWidth();
					}
					if (paintable[i].getHeight() > maxheight) {
						maxheight = paintable[i].getHeight();
					}
				}
				// scale each cell so either width or height of largest cell will
				// fit.
				double cellratio = Math.min(cellwidth / maxwidth, cellheight
					/ maxheight);
				cellwidth = maxwidth * cellratio;
				cellheight = maxheight * cellratio;
			}
			
			double ix = pageFormat.getImageableX();
			double iy = pageFormat.getImageableY();
			
			Paper paper = pageFormat.getPaper();
			// In landscape the horizontal start is the paper's bottom margin, which becomes the
			// page's left margin once the paper is turned.
			if (orientation == PageFormat.LANDSCAPE) {
				double mbottom = paper.getHeight()
					- paper.getImageableHeight()
					- paper.getImageableY();
				ix = mbottom;
			}			
			if (pageIndex * printablesPerPage < paintable.length) {
				Graphics2D g = (Graphics2D)_g.create();
				// Rendering hints ask the application's components for quality resolution, scaled
				// controls and printing behaviour while they draw.
				g.setRenderingHint(VisualComponent.KEY_RESOLUTION, VisualComponent.VALUE_RESOLUTION_QUALITY);
				g.setRenderingHint(VisualComponent.KEY_RENDER_SCALED_CONTROLS, VisualComponent.VALUE_RENDER_SCALED_CONTROLS_TRUE);
				g.setRenderingHint(VisualComponent.KEY_PRINTING, VisualComponent.VALUE_PRINTING_TRUE);
				
				// Cacheable pages are uncached before drawing; only those that were cached
				// beforehand are re-cached after the sheet, so the others stay uncached.
				List toRecache=new ArrayList();
				
				int initialPaintable = pageIndex * printablesPerPage;
				
				for (int i = initialPaintable; i < initialPaintable + printablesPerPage
					&& i < paintable.length; i++) {
					
					// Progress only moves forward, so a sheet the job asks for more than once does
					// not move the bar back.
					if (feedbackMonitor != null) {
						if (feedbackMonitor.isCancelled()) {
							throw new UserCancelledException();
						} else if (i>=feedbackMonitor.getProgress()) {
							feedbackMonitor.setProgress(i);
						}
					}
	
					double cx = ix + curcol * cellwidth;
					double cy = iy + currow * cellheight;
					
					Paintable p = paintable[i];
					if (p instanceof Cacheable) {
						Cacheable comp = (Cacheable) p;
						if (comp.isCached()) {
							toRecache.add(comp);
						}						
						comp.uncache();						
					}
					
					Rectangle2D bounds;
					// Pages without bounds are measured from the origin by their width and height
					// and painted with topleft true; HasBounds pages use their own bounds, which
					// need not start at zero.
					boolean useUpperLeft = false;
					if (p instanceof HasBounds) {
						HasBounds hb = (HasBounds)p;
						bounds = hb.getBounds();
					} else {
						useUpperLeft = true;
						bounds = new Rectangle(0,0,p.getWidth(),p.getHeight());					
					}

					Rectangle2D cellRect = new Rectangle2D.Double(cx + cellpadding, cy + cellpadding,
							cellwidth-cellpadding, cellheight-cellpadding);
					
					// A page counts as empty only when both sides are zero, as with the
					// placeholder; it still consumes its cell.
					if (bounds.getWidth()>0 || bounds.getHeight()>0) {					
						// map the paintable's bounds onto its cell on the paper
						AffineTransform oldTransform = g.getTransform();
						
						AffineTransform cellTransform = createCellTransform(bounds, cellRect, currow, curcol);
						
						// concat the cell transform to the old transform
						AffineTransform newTransform = new AffineTransform(oldTransform);
						newTransform.concatenate(cellTransform);
						
						g.setTransform(newTransform);
						
						Shape oldClip = g.getClip();
						// The clip is set in the page's own coordinates, after the cell transform,
						// so nothing outside its bounds reaches neighbouring cells.
						g.clip(bounds);
						
						p.paint(g, useUpperLeft);
						
						g.setClip(oldClip);

						g.setTransform(oldTransform);
					} else {
						// Just ignore paintables with no width and height
						System.err.println("Ignorning paintable " + p);
					}
					
					// Comic book frames are drawn with the original transform back in place, so
					// the 2-point border follows the unrotated cell rectangle.
					if (getPrintMode() == PRINT_COMICBOOK4 || getPrintMode() == PRINT_COMICBOOK6) {
						// draw a frame around each panel
						g.setColor(Color.black);
						g.setStroke(new BasicStroke(2.0f));
						g.draw(cellRect);
					}
					// Cells fill left to right, then top to bottom; the row wraps back to 0 only
					// after a full sheet, where the loop bound already stops.
					if (rows > 1 || columns > 1) {
						curcol++;
						if (curcol >= columns) {
							curcol = 0;
							currow++;
						}
						if (currow >= rows) {
							currow = 0;
						}
					}
				}
				
				Iterator iter = toRecache.iterator();
				while (iter.hasNext()) {
					Cacheable c = (Cacheable) iter.next();
					c.cache();
				}				
				
				g.dispose();
				return Printable.PAGE_EXISTS;
			}
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Builds the transform from a page's bounds into its cell: an optional 90-degree turn around
	 * the cell centre, then uniform scaling centred in the cell, then the mode's 180-degree flip,
	 * which acts first in page coordinates because it is concatenated last.
	 */
	private AffineTransform createCellTransform(Rectangle2D objectBounds,
																							Rectangle2D cellBounds, int currow, int curcol) {
		
		final AffineTransform cellTransform = new AffineTransform();
		
		// scale object bounds to the cell bounds
		final double centerX = cellBounds.getCenterX();
		// The centre is taken before any swap, so the page stays centred on the real cell even
		// after the cell's width and height are exchanged.
		final double centerY = cellBounds.getCenterY();
		// Only normal mode turns pages to match the cell's shape; in the folding and grid modes
		// pages keep their orientation.
		if (getPrintMode() == PRINT_NORMAL) {		
			// check if cell is portrait or landscape
			// check if objects is portrait or landscape
			boolean isObjectLandscape = objectBounds.getHeight() < objectBounds.getWidth(); 
			boolean isCellLandscape = cellBounds.getHeight() < cellBounds.getWidth(); 
			if (isObjectLandscape != isCellLandscape) {
				// rotate the cell clockwise or counterclockwise
				int rotateDir = 1;
				// The turn is −90 or +90 degrees depending on the cell's shape, with opposite
				// signs on the Mac and elsewhere.
				if (OSTricks.usingMac) {
					rotateDir = isCellLandscape ? -1 : 1;
				} else {
					rotateDir = isCellLandscape ? 1 : -1;
				}
				
				// rotate the cell
				AffineTransform reorient = AffineTransform.getRotateInstance(
							rotateDir * Math.PI/2, cellBounds.getCenterX(), cellBounds.getCenterY()); //rotate it needs, plus or minus 90 degrees
				cellTransform.concatenate(reorient);
				
				// swap the cell's width and height to match the rotation
				cellBounds = new Rectangle2D.Double(cellBounds.getY(), cellBounds.getX(), cellBounds.getHeight(), cellBounds.getWidth());
			} 
		}

		// scale object to fit in cell
		double scale = Math.min(cellBounds.getWidth() / objectBounds.getWidth(),
														cellBounds.getHeight() / objectBounds.getHeight());
		// Example: a portrait 600×800 page in a 756×540 cell is turned, the cell becomes 540×756,
		// scale = min(540/600, 756/800) = 0.9, and the page is drawn 540×720 around the cell's
		// centre.
		double pwidth = scale * objectBounds.getWidth();
		double pheight = scale * objectBounds.getHeight();
		Rectangle2D newRect = new Rectangle2D.Double(centerX - pwidth * .5,
																								 centerY - pheight * .5,
																								 pwidth,
																								 pheight);
		AffineTransform resize = AffineTransformUtils.createTransform(objectBounds, newRect);
		 
		AffineTransform rotate = getCellPrintModeTransform(curcol, currow, objectBounds);
		// With this order a page point is first flipped by the mode rotation, then resized into
		// newRect, then turned with the cell.
		cellTransform.concatenate(resize);
		
		cellTransform.concatenate(rotate);

		return cellTransform;
		

	}

	
	/**
	 * Draws each page at the fixed scale instead of fitting it, translated to the imageable origin
	 * and its grid cell; the page range per sheet is the same as in print_no_scaling.
	 */
	private int print_scaling(final Graphics _g, final PageFormat pageFormat, final int pageIndex) {
		if (paintable == null) {
			return Printable.NO_SUCH_PAGE;
		}

		int printablesPerPage = rows * columns;
		double cellpadding = 5;
		// Cells share the imageable area after 10 points between neighbours and 5 more; 756 wide
		// in 2 columns gives (756 − 10 − 5)/2 = 370.5.
		double cellwidth = (pageFormat.getImageableWidth() - (columns - 1)
				* cellpadding * 2 - cellpadding)
				/ columns;
		double cellheight = (pageFormat.getImageableHeight() - (rows - 1)
				* cellpadding * 2 - cellpadding)
				/ rows;
		double printscale = scale;
		// Extra per-cell offsets added to each cell position, kept at zero in this method.
		double celloffsetx = 0;
		double celloffsety = 0;
		int currow = 0;
		int curcol = 0;

		if (pageIndex * printablesPerPage < paintable.length) {
			Graphics2D g = (Graphics2D)_g.create(); 
			// set high quality
			g.setRenderingHint(VisualComponent.KEY_RESOLUTION, VisualComponent.VALUE_RESOLUTION_QUALITY);
			g.setRenderingHint(VisualComponent.KEY_RENDER_SCALED_CONTROLS, VisualComponent.VALUE_RENDER_SCALED_CONTROLS_TRUE);
			g.setRenderingHint(VisualComponent.KEY_PRINTING, VisualComponent.VALUE_PRINTING_TRUE);
			
			List toRecache=new ArrayList();
			int initialPaintable = pageIndex * printablesPerPage;
			for (int i = initialPaintable; i < initialPaintable + printablesPerPage
					&& i < paintable.length; i++) {
				if (feedbackMonitor != null) {
					if (feedbackMonitor.isCancelled()) {
						throw new UserCancelledException();
					} else if (i>=feedbackMonitor.getProgress()) {
						feedbackMonitor.setProgress(i);
					}
				}
				
				// Only VisualComponent pages are tracked for re-caching here, and nothing is
				// uncached first.
				if (paintable[i] instanceof VisualComponent) {
					if (((VisualComponent) paintable[i]).isCached()) {
						toRecache.add(paintable[i]);
					}
				}

				AffineTransform at;
				AffineTransform oldt = g.getTransform();
				Shape oldClip = g.getClip();
				
				Paper paper = pageFormat.getPaper();
				// Landscape uses the paper's bottom margin as the horizontal origin, as in
				// print_no_scaling; portrait uses the page format's imageable origin.
				if (orientation == PageFormat.LANDSCAPE) {
					float mbottom = (float)(paper.getHeight()
							- paper.getImageableHeight()
							- paper.getImageableY());
					at = AffineTransform.getTranslateInstance(
																											mbottom,
																											pageFormat.getImageableY());
				} else {
					at = AffineTransform.getTranslateInstance(
																											pageFormat.getImageableX(),
																											pageFormat.getImageableY());
				}
				
				double offx = 0;
				double offy = 0;
				// The wrap checks run before placing, so a page moves to the next row when the
				// previous one used the last column; afterwards curcol points past the current
				// cell.
				if (rows > 1 || columns > 1) {
					if (currow >= rows) {
						currow = 0;
					}
					if (curcol >= columns) {
						curcol = 0;
						currow++;
					}
					offx = cellwidth * curcol + celloffsetx;
					offy = cellheight * currow + celloffsety;
					at.concatenate(AffineTransform.getTranslateInstance(offx, offy));
					curcol++;
				}
				
				// A non-positive scale leaves the page at 1:1 in points.
				if (printscale > 0) {
					double cellscale = printscale;
					if (paintable[i] instanceof VisualCanvas) {
						// convert canvas units to points: 72 points per inch divided by the canvas resolution
						VisualCanvas vc = (VisualCanvas)paintable[i];
						// For a resolution of 144 and a scale of 1 the canvas is drawn at 72/144 =
						// 0.5.
						double res = vc.getResolution();
						cellscale *= (72.0/res);
					}
									
					at.concatenate(AffineTransform.getScaleInstance(cellscale, cellscale));
				}
				
				AffineTransform newt = new AffineTransform(oldt);
				newt.concatenate(at);
				
				// Mode flips rotate about the centre of the page's width × height box in its own
				// units.
				Rectangle2D bounds = new Rectangle2D.Double(0, 0, paintable[i].getWidth(), paintable[i].getHeight());
				// the cell's column: curcol has already moved on to the next one
				AffineTransform modeT = getCellPrintModeTransform((rows > 1 || columns > 1) ? curcol - 1 : curcol, currow, bounds);
				newt.concatenate(modeT);
				
				// HasBounds pages are clipped to a box of their bounds' size at the origin, in the
				// page's transformed coordinates; other pages are not clipped.
				if (paintable[i] instanceof HasBounds) {
					HasBounds h = (HasBounds)paintable[i];
					Rectangle2D r = h.getBounds();
					
					g.setTransform(newt);
					
					g.clip(new Rectangle2D.Double(0, 0, r.getWidth(),
							r.getHeight()));
				} else {
					g.setTransform(newt);
				}
				
				paintable[i].paint(g, false);
				
				// Transform and clip are restored after each page, so every cell starts from the
				// job's base transform.
				g.setTransform(oldt);
				g.setClip(oldClip);
			}

			Iterator iter = toRecache.iterator();
			while (iter.hasNext()) {
				VisualComponent c = (VisualComponent) iter.next();
				c.cache();
			}

			g.dispose();
			return Printable.PAGE_EXISTS;
		}
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Returns a 180-degree rotation about the page centre for the cells that fold upside down (the
	 * top cell in table tent, the whole top row in greeting card and booklet) and the identity for
	 * every other cell and mode.
	 */
	private AffineTransform getCellPrintModeTransform(int col, int row, Rectangle2D bounds) {
		// center of object
		double cx = bounds.getCenterX();
		double cy = bounds.getCenterY();
		
		if (getPrintMode() == PRINT_TABLETENT) {
			if (col == 0 && row == 0) {
				// upper left cell - rotate whole thing on center of object 180 degrees
				return AffineTransform.getRotateInstance(Math.PI, cx, cy);
			}
		} else if (getPrintMode() == PRINT_GREETINGCARD || getPrintMode() == PRINT_BOOKLET) {
			if ((col == 0 || col == 1) && row == 0) {
				// upper left cell and upper right cell - rotate 180 degrees
				return AffineTransform.getRotateInstance(Math.PI, cx, cy);
			}
		} 
		return new AffineTransform();

	}

	/**
	 * Reset page format to default margins.
	 * 
	 * @param pageFormat
	 */
	private static void resetMargins(PageFormat pageFormat) {
		// Note: PageFormat works in points (72 points per inch).
		Paper paper = pageFormat.getPaper();
		float defaultLeftMargin = (float) paper.getImageableX();
		float defaultTopMargin = (float) paper.getImageableY();
		float defaultRightMargin = (float) (paper.getWidth()
				- paper.getImageableWidth() - paper.getImageableX());
		float defaultBottomMargin = (float) (paper.getHeight()
				- paper.getImageableHeight() - paper.getImageableY());
		
		// Because printFull is set true, the paper's own margins are replaced by the 18-point
		// defaults before the stored preferences are consulted.
		boolean printFull = true;
		if (printFull) {
			defaultLeftMargin = PRINT_FULL_MARGIN;
			defaultRightMargin = PRINT_FULL_MARGIN;			
			defaultTopMargin = PRINT_FULL_MARGIN;
			defaultBottomMargin = PRINT_FULL_MARGIN;			
		}
		
		// Stored margins win over the defaults; on 612×792 letter paper with 18-point margins the
		// imageable area becomes 576×756, truncated to whole points.
		float leftMargin = PreferenceManager.roaming.getFloat(MARGIN_LEFT, defaultLeftMargin);
		float topMargin = PreferenceManager.roaming.getFloat(MARGIN_TOP, defaultTopMargin);
		float rightMargin = PreferenceManager.roaming.getFloat(MARGIN_RIGHT, defaultRightMargin);
		float bottomMargin = PreferenceManager.roaming.getFloat(MARGIN_BOTTOM, defaultBottomMargin);
	
		int imageableWidth = (int)(paper.getWidth() - rightMargin - leftMargin);
		int imageableHeight = (int)(paper.getHeight() - bottomMargin - topMargin);
		paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
		
		// Paper from getPaper is a copy, so the new imageable area takes effect only once it is
		// set back on the page format.
		pageFormat.setPaper(paper);

	}
	
	/**
	 * Builds a direct-print instance from preferences: scaling unless it is disabled or
	 * scale-to-fit is set, a stored scale or one fitted to the first page, and the stored mode and
	 * collapse flag for the page format's orientation.
	 */
	private static Print getNormalPrintInstance(Paintable[] paintable, PageFormat pageFormat) {
		Print p = new Print(paintable);
		
		boolean useScaling = PreferenceManager.roaming.getBoolean(Print.SCALING, true) 
													&& !PreferenceManager.roaming.getBoolean(Print.SCALETOFITPAGE, false);
		p.setScaling(useScaling);	  
		if (useScaling) {
			float scale = PreferenceManager.roaming.getFloat(Print.SCALE, -1f);
			// With no stored scale the first page is fitted to the imageable area: 576×756 against
			// an 800×600 page gives min(0.72, 1.26) = 0.72. An empty array fails on this index.
			if (scale <= 0) {
				// if scale was never set, figure the scale - using one paintable is valid
				double pwidth = pageFormat.getImageableWidth();
				double pheight = pageFormat.getImageableHeight();
		
				double ratiox = pwidth / paintable[0].getWidth();
				double ratioy = pheight / paintable[0].getHeight();
		
				scale = (float)Math.min(ratiox, ratioy);
			}
			p.setScale(scale);			
		}
		
		// Orientation is set first, so setPrintMode acts only if the stored mode differs from
		// normal; normal mode keeps the 1×1 defaults.
		p.setOrientation(pageFormat.getOrientation());
		p.setPrintMode(PreferenceManager.roaming.getInt(Print.PRINT_MODE,PRINT_NORMAL),pageFormat.getOrientation());
		p.setCollapseSpace(PreferenceManager.roaming.getBoolean(COLLAPSESPACE,false));	    
		return p;
	}	
	

	/**
	 * Renders every page into a BufferedImage at twice the imageable size and
	 * returns a Print instance that prints those images without scaling.
	 * 
	 * @param paintable
	 * @param pageFormat
	 * @param feedbackMonitor
	 * @return the print instance, or null if rendering failed
	 */
	private static Print getRasterizedPrintInstance(Paintable[] paintable, PageFormat pageFormat,
																									FeedbackPanel feedbackMonitor) {
		
		// The clone leaves the caller's page format untouched; its paper becomes exactly twice the
		// imageable size with no margins, so each rendered image covers only the printable part of
		// the real sheet at double resolution.
		PageFormat targetFormat = (PageFormat)pageFormat.clone();
		Paper targetPaper = targetFormat.getPaper();
		double targetWidth = targetPaper.getImageableWidth() * 2;
		double targetHeight = targetPaper.getImageableHeight() * 2;
		targetPaper.setSize(targetWidth, targetHeight);
		targetPaper.setImageableArea(0, 0, targetWidth, targetHeight);
		targetFormat.setPaper(targetPaper);
		Print normalPrint = getNormalPrintInstance(paintable, targetFormat);
		// Trusting margins stops print() from replacing this margin-free paper with the preference
		// margins.
		normalPrint.setTrustingMargins(true);
		// Throws UserCancelledException before any rendering if the panel is already cancelled;
		// that exception leaves this method.
		normalPrint.setFeedbackMonitor(feedbackMonitor);
		
		// The stored or fitted scale is doubled to match the doubled paper; a non-scaling instance
		// already fits pages to its cells.
		if (normalPrint.isScaling()) {
			normalPrint.setScale(2 * normalPrint.getScale());
		}
		
		ArrayList pages = new ArrayList();
		try {
			int currentPage = 0;  // start at 0
			int response = Printable.PAGE_EXISTS;
			// Renders sheets one after another until print reports NO_SUCH_PAGE or the user
			// cancels; after a cancel the sheets rendered so far are returned.
			while (response == Printable.PAGE_EXISTS && (feedbackMonitor == null || !feedbackMonitor.isCancelled())) {
				// Each image has the target format's width and height, which follow its
				// orientation, and is taken from ImageUtilities, so each one has to be checked in
				// again.
				BufferedImage b = ImageUtilities.checkoutImage((int)targetFormat.getWidth(),(int)targetFormat.getHeight());
				Graphics2D g = b.createGraphics();

	      response = normalPrint.print(g, targetFormat, currentPage);
	      g.dispose();	    
				
	      if (response == Printable.PAGE_EXISTS) {
	        //add the buffered image to an arraylist of return values
	        BufferedImagePaintable bip = new BufferedImagePaintable(b);
	        pages.add(bip);
	      } else {
	        // the image past the last page holds nothing
	        ImageUtilities.checkinImage(b);
	      }
	      currentPage++;
			}
			
		} catch (Exception e) {
			// Any exception is logged and null is returned, which printPaintable treats as nothing
			// to print.
			ErrorManager.println(e);
			return null;
		}
		
	  BufferedImagePaintable newPaintables[] = (BufferedImagePaintable[])pages.toArray(new BufferedImagePaintable[pages.size()]);
	  Print realPrint = new Print(newPaintables);
	  // The images print one per sheet in normal mode without scaling, so print_no_scaling fits
	  // each to the real page and turns it if its shape differs from the cell.
	  realPrint.setPrintMode(PRINT_NORMAL,pageFormat.getOrientation());
	  realPrint.setScaling(false);
		return realPrint;
	}

	/**
	 * Removes all page format Preferences.
	 */
	public static void resetPrefs() {
		// Only keys under print.pageformat are removed, so print.mode, print.default and
		// print.full survive; keys ending .dialog are kept as well.
		Properties props = PreferenceManager.roaming.getFamily("print.pageformat");
		Enumeration e = props.keys();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			if(! key.endsWith(".dialog")) { // skip window location/size
				PreferenceManager.roaming.remove(key);
			}
		}
	}
	
	/**
	 * Diagnostic dump to standard output of a page format's size, imageable area, orientation and
	 * matrix, followed by the same figures for its paper.
	 */
	private static void outPageFormatProperties(PageFormat pageFormat) {
			System.out.println("**********Page Properties**********");
			System.out.println("pageFormat.getWidth()=" + pageFormat.getWidth());
			System.out.println("pageFormat.getHeight()=" + pageFormat.getHeight());
			System.out.println("pageFormat.getImageableWidth()=" + pageFormat.getImageableWidth());
			System.out.println("pageFormat.getImageableHeight()=" + pageFormat.getImageableHeight());
			System.out.println("pageFormat.getImageableX()=" + pageFormat.getImageableX());
			System.out.println("pageFormat.getImageableY()=" + pageFormat.getImageableY());
			System.out.println("pageFormat.getOrientation()=" + pageFormat.getOrientation());
			System.out.print("pageFormat.getMatrix()=");
			double m[] = pageFormat.getMatrix();
			for (int i=0;i<m.length;i++) {
				System.out.print(m[i] + " ");
			}
			System.out.println();
			Paper paper = pageFormat.getPaper();
			System.out.println("paper.getWidth()=" + paper.getWidth());
			System.out.println("paper.getHeight()=" + paper.getHeight());
			System.out.println("paper.getImageableWidth()=" + paper.getImageableWidth());
			System.out.println("paper.getImageableHeight()=" + paper.getImageableHeight());
			System.out.println("paper.getImageableX()=" + paper.getImageableX());
			System.out.println("paper.getImageableY()=" + paper.getImageableY());	
			
			
	}
	
}
