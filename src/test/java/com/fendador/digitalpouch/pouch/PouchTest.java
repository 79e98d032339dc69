/*
 * Checks how Pouch names its jar from java.class.path, that PouchLauncher restarts the viewer as a
 * child JVM with a bigger heap, and that Pouch.main without pouch content shows a message and
 * ends.
 */
package com.fendador.digitalpouch.pouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.util.Toolkit;

import java.io.File;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PouchTest
{
	private static String withClassPath( String path, boolean fullPath )
	{
		String classPath = System.getProperty( "java.class.path" );
		// The property is swapped only for the call and restored in finally, as other tests in the
		// JVM read it.
		System.setProperty( "java.class.path", path );
		try
		{
			return Pouch.getJarName( fullPath );
		}
		finally
		{
			System.setProperty( "java.class.path", classPath );
		}
	}

	@Test
	void namesTheJarOfTheFirstClassPathEntry()
	{
		assertEquals( "pouch.jar", withClassPath( "/apps/pouch.jar", false ) );
		// Only the first entry counts: with a second entry the name is still pouch.jar, or the
		// full path when fullPath is true.
		assertEquals( "pouch.jar", withClassPath( "/apps/pouch.jar" + File.pathSeparator + "/lib/x.jar", false ) );
		assertEquals( "/apps/pouch.jar", withClassPath( "/apps/pouch.jar" + File.pathSeparator + "/lib/x.jar", true ) );
	}

	@Test
	void launcherRestartsTheViewerWithABiggerHeap( @TempDir File dir ) throws Exception
	{
		String pouch = Fixtures.makePouch( dir ).getPath();
		String classPath = System.getProperty( "java.class.path" );
		System.setProperty( "java.class.path", pouch );
		try
		{
			PouchLauncher.main( new String[0] );
		}
		finally
		{
			System.setProperty( "java.class.path", classPath );
		}
		ProcessHandle[] viewer = new ProcessHandle[1];
		Fixtures.await( () -> ( viewer[0] = ProcessHandle.current().children().findFirst().orElse( null ) ) != null );
		try
		{
			assertEquals( Optional.of( List.of( "-cp", pouch, "-Xmx256m", Pouch.class.getName() ) ),
					viewer[0].info().arguments().map( List::of ) );
		}
		finally
		{
			// The viewer runs in a separate process, so it must be destroyed here or it outlives
			// the test.
			viewer[0].destroy();
		}
	}

	@Test
	void withoutPouchContentItCannotStart() throws Exception
	{
		// Pouch.main runs on its own thread so this one can find and dismiss its message; then
		// main must end.
		Thread main = new Thread( () -> Pouch.main( new String[0] ) );
		main.start();
		JOptionPane message = Fixtures.showing( JOptionPane.class,
				pane -> Toolkit.getLocalizedMessage( "Pouch.CannotStartAppl" ).equals( pane.getMessage() ) );
		SwingUtilities.invokeAndWait( () -> message.setValue( JOptionPane.OK_OPTION ) );
		main.join( 10000 );
		assertEquals( false, main.isAlive() );
	}
}
