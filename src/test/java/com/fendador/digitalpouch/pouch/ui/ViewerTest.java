/*
 * Drives the viewer's Swing GUI end to end. A pouch of three images is made once for the class,
 * and each test hands the static scenario method of the matching name to Fixtures.inPouch, so
 * Pouch, Envelop and the renderers run from the jar. Scenarios start the GUI on the event thread,
 * find components by type, tooltip or localized text, click or answer dialogs there too, and poll
 * with await for results that arrive asynchronously. The shared monitor profile file is set before
 * the pouch is made and restored after the test that deletes it.
 */
package com.fendador.digitalpouch.pouch.ui;

import static com.fendador.digitalpouch.Fixtures.await;
import static com.fendador.digitalpouch.Fixtures.find;
import static com.fendador.digitalpouch.Fixtures.showing;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.core.Envelop;
import com.fendador.digitalpouch.pouch.Pouch;
import com.fendador.digitalpouch.util.MatchedImage;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's uses, each run inside a pouch that MutableEnvelop made: the test's own scenario,
 * the static method of the same name, runs there.
 */
class ViewerTest
{
	/**
	 * A static TempDir is shared by every test here, so the pouch and its images are made only
	 * once.
	 */
	@TempDir
	static File sDir;
	static File sPouch;

	@BeforeAll
	static void makePouch() throws Exception
	{
		// The monitor profile is written before the pouch is made, as MutableEnvelop packs the
		// current one; at age 0 the comparison passes.
		Fixtures.setMonitor( Fixtures.srgbDaysOld( 0 ) );
		sPouch = Fixtures.makePouch( sDir );
	}

	private static String text( String key )
	{
		// Matching on localized texts keeps the lookups valid in any locale.
		return Toolkit.getLocalizedMessage( key );
	}

	/** Starts the viewer as its main does, and waits for its window with the first image. */
	private static JFrame start() throws Exception
	{
		SwingUtilities.invokeAndWait( Pouch::runGUI );
		// The frame is ready once its content pane is the PouchRenderer and a label shows a.jpg,
		// the first image.
		JFrame frame = showing( JFrame.class, f -> f.getContentPane() instanceof PouchRenderer );
		await( () -> find( frame, JLabel.class, label -> "a.jpg".equals( label.getText() ) ) != null );
		return frame;
	}

	private static PouchRenderer renderer( JFrame frame )
	{
		return (PouchRenderer) frame.getContentPane();
	}

	private static JButton button( JFrame frame, String key )
	{
		return find( frame, JButton.class, b -> text( key ).equals( b.getToolTipText() ) );
	}

	private static void answer( String key, int value ) throws Exception
	{
		// setValue on the pane closes its dialog with that answer, as a user's click would.
		JOptionPane pane = showing( JOptionPane.class, p -> text( key ).equals( p.getMessage() ) );
		SwingUtilities.invokeAndWait( () -> pane.setValue( value ) );
	}

	private static void chooseToSave( JFrame frame, File target ) throws Exception
	{
		// invokeLater, because the click opens a modal file chooser and invokeAndWait would block
		// until it closes.
		SwingUtilities.invokeLater( button( frame, "PouchRenderer.SaveImageBtn" )::doClick );
		JFileChooser chooser = showing( JFileChooser.class, c -> true );
		assertEquals( "a.jpg", chooser.getSelectedFile().getName() );
		SwingUtilities.invokeAndWait( () -> {
			chooser.setSelectedFile( target );
			chooser.approveSelection();
		} );
	}

	private static byte[] original( String name ) throws Exception
	{
		// Inside the pouch's class loader this resource is the packed original, not a decoded
		// copy.
		return ViewerTest.class.getResource( "/content/" + name ).openStream().readAllBytes();
	}

	@Test
	void loads() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "loadsEachImageThenOpensTheWindow" );
	}

	static void loadsEachImageThenOpensTheWindow() throws Exception
	{
		JFrame frame = start();
		JProgressBar progress = null;
		// Only the window whose content pane class comes from Pouch's class loader counts, so
		// windows from other loaders are skipped.
		for ( Window window : Window.getWindows() )
			if ( window instanceof JWindow && progress == null
					&& ( (JWindow) window ).getContentPane().getClass().getClassLoader() == Pouch.class.getClassLoader() )
				progress = find( window, JProgressBar.class, bar -> true );
		// After loading, the bar stands at 3 of 3 and shows the last name loaded.
		assertEquals( 3, progress.getMaximum() );
		assertEquals( 3, progress.getValue() );
		assertEquals( "b.tif", progress.getString() );
		JProgressBar bar = progress;
		await( () -> !bar.isShowing() );

		assertTrue( frame.getTitle().startsWith( "Pouch - " ) );
		// Shrinking the frame below 800 by 600 must be undone by the viewer.
		SwingUtilities.invokeAndWait( () -> frame.setSize( 500, 400 ) );
		await( () -> frame.getWidth() >= 800 && frame.getHeight() >= 600 );
	}

	@Test
	void browses() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "browsesTheThumbnails" );
	}

	static void browsesTheThumbnails() throws Exception
	{
		PouchRenderer renderer = renderer( start() );
		EnvelopPreviewListRenderer list = (EnvelopPreviewListRenderer) renderer.getPreviewPanel();
		ProfiledImageRenderer picture = (ProfiledImageRenderer) renderer.getPicturePanel();
		assertEquals( 3, list.getModel().getSize() );
		assertEquals( 0, list.getSelectedIndex() );
		// At fit size the picture cannot be zoomed out.
		assertFalse( picture.canZoomOut() );

		ThumbnailListItem item = (ThumbnailListItem) list.getCellRenderer().getListCellRendererComponent(
				list, list.getModel().getElementAt( 0 ), 0, true, false );
		// a.jpg is 160 by 80; a thumbnail 110 wide keeps the 2:1 ratio, so it is 55 high.
		assertEquals( 110, item._drawImage.getWidth( null ) );
		assertEquals( 55, item._drawImage.getHeight( null ) );
		String tip = item.getToolTipText();
		assertTrue( tip.contains( "a.jpg" ) && tip.contains( "linear sRGB" ) && tip.contains( "RGB" ), tip );

		SwingUtilities.invokeAndWait( () -> list.setSelectedIndex( 2 ) );
		assertEquals( "b.tif", list.getSelection().getName() );
		assertTrue( find( renderer, JLabel.class, label -> "b.tif".equals( label.getText() ) ) != null );
		assertFalse( picture.canZoomOut() );

		// Clearing the selection keeps the last image selected.
		SwingUtilities.invokeAndWait( list::clearSelection );
		assertEquals( "b.tif", list.getSelection().getName() );
	}

	@Test
	void zooms() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "zoomsInAndOut" );
	}

	static void zoomsInAndOut() throws Exception
	{
		JFrame frame = start();
		ProfiledImageRenderer picture = (ProfiledImageRenderer) renderer( frame ).getPicturePanel();
		JButton zoomOut = button( frame, "PouchRenderer.ZoomOut" );
		await( () -> !zoomOut.isEnabled() );
		// The fit size is taken once zoom-out is disabled, at the smallest zoom.
		Dimension fit = picture.getSize();

		SwingUtilities.invokeAndWait( button( frame, "PouchRenderer.ZoomIn" )::doClick );
		// One zoom step is a factor of 1.25, truncated: a fit width of 401 gives 501.
		assertEquals( (int) ( fit.width * 1.25 ), picture.getWidth() );
		await( zoomOut::isEnabled );
		SwingUtilities.invokeAndWait( zoomOut::doClick );
		assertEquals( fit.width, picture.getWidth(), 1 );
		await( () -> !zoomOut.isEnabled() );
	}

	@Test
	void saves() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "savesTheOriginalImage" );
	}

	static void savesTheOriginalImage() throws Exception
	{
		JFrame frame = start();
		// createTempFile leaves an empty file, so each save asks to overwrite: first cancelled,
		// then confirmed.
		File target = File.createTempFile( "saved", ".jpg" );
		try
		{
			chooseToSave( frame, target );
			answer( "PouchRenderer.Overwrite", JOptionPane.CANCEL_OPTION );
			chooseToSave( frame, target );
			answer( "PouchRenderer.Overwrite", JOptionPane.OK_OPTION );
			// The save runs asynchronously; the file must then equal the pouched original, not a
			// re-encoded image.
			await( () -> target.length() > 0 );
			assertArrayEquals( original( "a.jpg" ), Files.readAllBytes( target.toPath() ) );

			// A path under a regular file cannot be created, so the write fails and shows an
			// error.
			chooseToSave( frame, new File( target, "x.jpg" ) );
			answer( "PouchRenderer.WriteFileError", JOptionPane.OK_OPTION );
		}
		finally
		{
			target.delete();
		}
	}

	@Test
	void dragsOut() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "dragsACopyOfTheOriginalOut" );
	}

	@SuppressWarnings( "unchecked" )
	static void dragsACopyOfTheOriginalOut() throws Exception
	{
		EnvelopPreviewListRenderer list = (EnvelopPreviewListRenderer) renderer( start() ).getPreviewPanel();
		Clipboard clipboard = new Clipboard( "drop target" );
		// Exporting to a private clipboard runs the list's TransferHandler as a drag-out would,
		// without a drag gesture.
		SwingUtilities.invokeAndWait( () -> list.getTransferHandler().exportToClipboard( list, clipboard, TransferHandler.COPY ) );
		List<File> files = (List<File>) clipboard.getContents( null ).getTransferData( DataFlavor.javaFileListFlavor );
		try
		{
			// One file, named like the selected image and with the original's bytes; finally
			// removes the copies.
			assertEquals( 1, files.size() );
			assertEquals( "a.jpg", files.get( 0 ).getName() );
			assertArrayEquals( original( "a.jpg" ), Files.readAllBytes( files.get( 0 ).toPath() ) );
		}
		finally
		{
			files.forEach( File::delete );
		}
	}

	@Test
	void helpsAndChecksTheMonitor() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "showsTheHelpPageAndViewSafe" );
	}

	static void showsTheHelpPageAndViewSafe() throws Exception
	{
		// Set again so the check passes even if an earlier scenario removed the monitor profile.
		Fixtures.setMonitor( Fixtures.srgbDaysOld( 0 ) );
		ProfileComparisonRenderer details = (ProfileComparisonRenderer) renderer( start() ).getProfileDetailPanel();
		assertEquals( text( "ProfileComparator.Pass" ), details.mLabel.getText() );
		assertTrue( ( (ImageIcon) details.mLabel.getIcon() ).getDescription().endsWith( "/green_check.png" ) );

		// invokeLater, as the help dialog is modal.
		SwingUtilities.invokeLater( details.mButton::doClick );
		showing( JEditorPane.class, page -> page.getText().contains( "ViewSafe" ) );
		// The help page with ViewSafe must appear; its option pane is then closed.
		JOptionPane help = showing( JOptionPane.class, pane -> true );
		SwingUtilities.invokeAndWait( () -> help.setValue( JOptionPane.OK_OPTION ) );
	}

	@Test
	void showsAbout() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "showsAboutFromTheHelpMenu" );
	}

	static void showsAboutFromTheHelpMenu() throws Exception
	{
		JFrame frame = start();
		assertEquals( text( "MenuActions.Help" ), frame.getJMenuBar().getMenu( 0 ).getText() );
		JMenuItem about = frame.getJMenuBar().getMenu( 0 ).getItem( 0 );
		assertEquals( text( "MenuActions.About" ), about.getText() );
		SwingUtilities.invokeAndWait( about::doClick );
		JLabel splash = showing( JLabel.class, label -> label.getIcon() instanceof ImageIcon
				&& ( (ImageIcon) label.getIcon() ).getDescription().endsWith( "/splash.png" ) );
		Window window = SwingUtilities.getWindowAncestor( splash );
		// A click anywhere on the splash window must hide it.
		SwingUtilities.invokeAndWait( () -> window.dispatchEvent(
				new MouseEvent( window, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false ) ) );
		assertFalse( window.isVisible() );
	}

	@Test
	void closes() throws Throwable
	{
		Fixtures.inPouch( sPouch, ViewerTest.class, "closingRemovesTheDataAndExits" );
	}

	static void closingRemovesTheDataAndExits() throws Exception
	{
		JFrame frame = start();
		EnvelopPreviewListRenderer list = (EnvelopPreviewListRenderer) renderer( frame ).getPreviewPanel();
		List<File> files = new ArrayList<>();
		for ( int i = 0; i < list.getModel().getSize(); i++ )
			files.add( ( (MatchedImage) list.getModel().getElementAt( i ) ).getFile() );
		// The native helper file is private to Toolkit and is read by reflection so its deletion
		// can be checked too.
		Field nativeBinary = Toolkit.class.getDeclaredField( "mNativeBinaryFile" );
		nativeBinary.setAccessible( true );
		files.add( (File) nativeBinary.get( Toolkit.instance() ) );
		files.forEach( file -> assertTrue( file.exists() ) );

		// Permits everything but turns System.exit into a SecurityException, so the close can run
		// without ending the test JVM.
		System.setSecurityManager( new SecurityManager()
		{
			public void checkPermission( Permission permission ) {}
			public void checkExit( int status ) { throw new SecurityException( "exit " + status ); }
		} );
		try
		{
			// The exception thrown on the event thread reaches this thread wrapped by
			// invokeAndWait; exit 0 proves exit status 0.
			InvocationTargetException exit = assertThrows( InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(
					() -> frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) ) ) );
			assertEquals( "exit 0", exit.getCause().getMessage() );
		}
		finally
		{
			System.setSecurityManager( null );
		}
		// Data and native helper files must be gone before the exit.
		files.forEach( file -> assertFalse( file.exists(), file.getPath() ) );
	}

	@Test
	void goesOnWithoutAMonitorProfile() throws Throwable
	{
		try
		{
			Fixtures.inPouch( sPouch, ViewerTest.class, "showsFailWithoutAMonitorProfile" );
		}
		finally
		{
			// This scenario deletes the monitor profile, so it is restored for later tests.
			Fixtures.setMonitor( Fixtures.srgbDaysOld( 0 ) );
		}
	}

	static void showsFailWithoutAMonitorProfile() throws Exception
	{
		Envelop envelop = new Envelop( true );
		AtomicInteger loaded = new AtomicInteger();
		envelop.startLoading( new Envelop.LoadInfo()
		{
			public void setName( String name ) {}
			public void setIndex( int index ) {}
			public void loadComplete( boolean ok ) { loaded.incrementAndGet(); }
		} );
		await( () -> loaded.get() == 3 );
		// Removed only after all three images have loaded and before the viewer starts.
		Fixtures.setMonitor( null );
		// runPouch runs on its own thread because the no-profile message blocks it until answered.
		new Thread( () -> Pouch.runPouch( envelop ) ).start();
		answer( "Pouch.NoMonitorProfile", JOptionPane.OK_OPTION );

		JFrame frame = showing( JFrame.class, f -> f.getContentPane() instanceof PouchRenderer );
		ProfileComparisonRenderer details = (ProfileComparisonRenderer) renderer( frame ).getProfileDetailPanel();
		assertEquals( text( "ProfileComparator.Fail" ), details.mLabel.getText() );
		// After the message the viewer still opens, shows Fail and lists all three images.
		assertEquals( 3, ( (EnvelopPreviewListRenderer) renderer( frame ).getPreviewPanel() ).getModel().getSize() );
	}
}
