/*
 * Starts the desktop application. main applies the system look and feel and runs runGUI on the
 * event thread, which shows a splash window with a progress bar while the Envelop loads its
 * pouched files. When the last file reports completion, runPouch opens the main frame around a
 * Pouch. The Pouch combines the envelope preview, a comparator of the active monitor profile
 * against the envelope's stored one, and an image renderer. Selecting a preview item sends its
 * matched image to the main renderer, and closing the frame removes the envelope data and ends the
 * process.
 */
package com.fendador.digitalpouch.pouch;

import com.fendador.digitalpouch.core.Envelop;
import com.fendador.digitalpouch.core.IccProfileAdaptor;
import com.fendador.digitalpouch.pouch.ui.MenuActions;
import com.fendador.digitalpouch.pouch.ui.PouchRenderer;
import com.fendador.digitalpouch.pouch.ui.ProfiledImageRenderer;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Pouch {
	private final Toolkit mTools = Toolkit.instance(); 
	private final EnvelopPreview mPreview;
	private final ProfileComparator mProfileComparator;
	private final ProfiledImageRenderer mImageRenderer = new ProfiledImageRenderer();
	private final PouchRenderer mRenderer;
	private final Envelop mEnvelop;

	static {
		// Runs at class initialization, so the about-menu name is set before any window is
		// created.
		System.setProperty(
				"com.apple.mrj.application.apple.menu.about.name", 
				Toolkit.getLocalizedMessage("Pouch.Title"));
	}

	public Pouch(Envelop envelop, JFrame frame) {
		mEnvelop = envelop;
		mPreview = new EnvelopPreview(envelop);
		// Each preview selection hands the chosen MatchedImage to the main renderer.
		mPreview.addSelectionListener(
				new PreviewSelectionListener() {
					public void previewSelectionChanged(
							PreviewSelectionEvent e) {
						getRenderer().setMatchedImage(e.getImage());
					};
				});
		// Stays null only if getActiveMonitorProfile throws; either way the comparator is still
		// built after the error dialog.
		IccProfileAdaptor activeMonitorProfile = null;
		try {
			activeMonitorProfile = mTools.getActiveMonitorProfile();
			mTools.getMonitorProfileInfo(activeMonitorProfile, null);
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					null, 
					Toolkit.getLocalizedMessage("Pouch.NoMonitorProfile"), 
					Toolkit.getLocalizedMessage("Pouch.Title"),
					JOptionPane.ERROR_MESSAGE);
		}

		mProfileComparator = new ProfileComparator(
				frame, 
				activeMonitorProfile,
				envelop.getMonitorProfile());

		mRenderer = new PouchRenderer(
				mPreview.getRenderer(),
				mProfileComparator.getRenderer(),
				getImageRenderer()); 

	}

	public PouchRenderer getRenderer() {
		return mRenderer;
	}
	protected ProfileComparator getProfileComparator() {
		return mProfileComparator;
	}

	protected EnvelopPreview getPreview() {
		return mPreview;
	}

	protected ProfiledImageRenderer getImageRenderer() {
		return mImageRenderer;
	}
	/**
	 * Envelope data is removed before the toolkit exits and the JVM stops.
	 */
	public void shutDown() {
		mEnvelop.removeData();
		mTools.exit();
		System.exit(0);
	}

	/**
	 * Splash panel whose progress bar advances as each pouched file finishes loading, then hands
	 * off to runPouch.
	 */
	private static class Prepare extends JPanel {
		static final long serialVersionUID = 0;
		private final JWindow mWindow;
		private final Envelop mEnv;
		final JProgressBar mProgressBar = new JProgressBar();

		public class Info extends Envelop.LoadInfo {
			private int mIndex = 0;
			public void setName(final String name) {
				mProgressBar.setStringPainted(true);
				mProgressBar.setString(name);	    	
			}
			public void setIndex(int index) {
				mIndex = index;
			}
			/**
			 * The bar value is the finished file's index plus one. With 3 files, indices 0, 1 and
			 * 2 give values 1, 2 and 3, and the third reaches the maximum, opening the main frame
			 * and hiding the splash.
			 */
			public void loadComplete(boolean ok) {
				mProgressBar.setValue(
						mIndex + 1); 
				if (mProgressBar.getValue()
						>= mProgressBar.getMaximum()) {
					runPouch(mEnv);
					mWindow.setVisible(false);
				}
			}
		}
		public Prepare(final JWindow window, final Envelop env) throws Exception {
			super(new BorderLayout());
			mWindow = window;
			mEnv = env;
			// The maximum is set before loading starts so every completion is measured against the
			// full file count.
			mProgressBar.setMaximum(env.getNumberOfPouchedFiles());
			JLabel splash = new JLabel(new ImageIcon(getClass().getResource("/splash.png")));

			add(splash, BorderLayout.CENTER);
			add(mProgressBar, BorderLayout.SOUTH);
			env.startLoading(new Info());       
		}
	}

	/**
	 * Sizes the frame to 80 percent of the screen and centers it; a 1920x1080 screen gives
	 * 1536x864 at (192,108).
	 */
	public static void runPouch(Envelop env) {

		Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		int w = (int) (0.8*dim.width);
		int h = (int) (0.8*dim.height);

		String title = Toolkit.getLocalizedMessage("Pouch.Title");
		String appTitle = title + " - " +  getJarName(false);
		final JFrame frame = new JFrame(appTitle);
		MenuActions.Configure().setMainFrame(frame);
		frame.setIconImage(
				new ImageIcon(Pouch.class.getResource("/icon.png")).getImage());

		// Closing does nothing by itself, so the window listener below is the only exit path and
		// it always runs shutDown.
		frame.setDefaultCloseOperation(
				javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		final Pouch pouch = new Pouch(env, frame);
		frame.setContentPane(pouch.getRenderer());
		frame.setLocation((dim.width-w)/2,(dim.height-h)/2);
		frame.setSize(w,h);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEv) {
				pouch.shutDown();
			}
		});

		//allow resizing only down to 800*600, so that the user can not render the 
		//application unusable
		frame.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// A resize to 700x650 gives width 800; since the frame is not already 800 wide, it
				// is reset to 800x650.
				int width = Math.max(800, frame.getWidth());
				int height = Math.max(600, frame.getHeight());
				if ((width == 800 && frame.getWidth() != 800) || 
						(height == 600 && frame.getHeight() != 600))
				{
					frame.setSize(width, height);
				}
			}
		});

		frame.setVisible(true);
		// The first item is selected only after the frame is visible, so the renderer already
		// shows when the selection event arrives.
		pouch.getPreview().selectFirstItem();
	}

	/**
	 * The splash window is centered at its packed size; closing it stops loading, removes the data
	 * and exits, and any setup failure shows a localized error dialog instead.
	 */
	public static void runGUI() {

		try {
			MenuActions.Configure();
			Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			final Envelop env = new Envelop(true);
			final JWindow window = new JWindow();
			window.setContentPane(new Prepare(window, env));	
			window.pack();
			int w = window.getWidth();
			int h = window.getHeight();
			window.setLocation((dim.width-w)/2,(dim.height-h)/2);
			window.setSize(w,h);
			window.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent winEv) {
					env.stopLoading();
					env.removeData();
					System.exit(0);
				}
			});
			window.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, Toolkit.getLocalizedMessage("Pouch.CannotStartAppl"), 
					Toolkit.getLocalizedMessage("Pouch.Title"), 
					JOptionPane.ERROR_MESSAGE); 
		}
	}
	/**
	 * Returns the first class-path entry, or only its last name element unless fullPath is set.
	 * "/apps/pouch.jar:/lib/x.jar" gives "pouch.jar", and so does "/apps/pouch.jar".
	 */
	static String getJarName(boolean fullPath) {
		String jarName;
		String path = System.getProperty("java.class.path");
		String pathSep = System.getProperty("path.separator");
		// Only a single-entry class path with fullPath set skips splitting, and then the whole
		// path is returned.
		if (path.indexOf(pathSep) != -1 || !fullPath) {
			String[] paths = path.split(pathSep);
			String firstEntry = paths[0];
			if (fullPath) {
				return firstEntry;
			}
			else {
				String fileSep = System.getProperty("file.separator");
				if (firstEntry.indexOf(fileSep) != -1) {
					// the separator is a literal, not a regular expression
					String[] parts = firstEntry.split(Pattern.quote(fileSep));
					jarName = parts[parts.length - 1];        							        						
				}
				else {
					jarName = firstEntry;
				}
			}
		}
		else {
			jarName = path;
		}
		return jarName;
	}
	/**
	 * A look-and-feel failure is only printed; invokeAndWait keeps main waiting until runGUI has
	 * returned on the event thread.
	 */
	public static void main(String[] arguments) {
		try {
			try {
				UIManager.setLookAndFeel(
						UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					runGUI();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
