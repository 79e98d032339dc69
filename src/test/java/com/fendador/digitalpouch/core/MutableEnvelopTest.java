/*
 * Checks the jar MutableEnvelop writes: a manifest that starts PouchLauncher, the viewer classes,
 * two native helpers, the current monitor profile, each image under content/, and a serialized map
 * from stored image names to profile names. It also checks that add and the constructor reject
 * missing files and a directory.
 */
package com.fendador.digitalpouch.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.util.Toolkit;

import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MutableEnvelopTest
{
	@Test
	void packsTheViewerTheMonitorProfileAndTheContent( @TempDir File dir ) throws Exception
	{
		// The monitor profile file is written first so its exact bytes can be compared with the
		// packed copy.
		Fixtures.setMonitor( Fixtures.srgbDaysOld( 3 ) );
		try ( JarFile pouch = new JarFile( Fixtures.makePouch( dir ) ) )
		{
			assertEquals( "com.fendador.digitalpouch.pouch.PouchLauncher",
					pouch.getManifest().getMainAttributes().getValue( "Main-Class" ) );
			assertNotNull( pouch.getEntry( "com/fendador/digitalpouch/pouch/Pouch.class" ) );
			assertNotNull( pouch.getEntry( "DigitalPouchNative_WIN" ) );
			assertNotNull( pouch.getEntry( "DigitalPouchNative_MAC" ) );
			assertArrayEquals( Files.readAllBytes( Fixtures.MONITOR.toPath() ),
					pouch.getInputStream( pouch.getEntry( "content/monitorprofile.icc" ) ).readAllBytes() );
			// The second image named a.jpg, from sub/, is stored as a1.jpg so it does not collide
			// with the first.
			assertArrayEquals( Files.readAllBytes( new File( dir, "sub/a.jpg" ).toPath() ),
					pouch.getInputStream( pouch.getEntry( "content/a1.jpg" ) ).readAllBytes() );
			// lin.icc is given for two images but stored once.
			assertEquals( 1, Collections.list( pouch.entries() ).stream()
					.map( ZipEntry::getName ).filter( "content/lin.icc"::equals ).count() );
			Map<String, String> expected = new LinkedHashMap<>();
			expected.put( "a.jpg", null );
			expected.put( "a1.jpg", "lin.icc" );
			expected.put( "b.tif", "lin.icc" );
			// The map compares by content, not order; null marks the image added without a profile
			// file.
			try ( ObjectInputStream map = new ObjectInputStream( pouch.getInputStream( pouch.getEntry( "pouchedFiles" ) ) ) )
			{
				assertEquals( expected, map.readObject() );
			}
		}
	}

	@Test
	void refusesMissingFilesAndADirectory( @TempDir File dir ) throws Exception
	{
		MutableEnvelop envelop = new MutableEnvelop( new File( dir, "p.jar" ).getPath() );
		File missing = new File( dir, "missing.jpg" );
		assertEquals( Toolkit.getLocalizedMessage( "MutableEnvelop.NoSuchImage" ) + missing.getAbsolutePath(),
				assertThrows( IllegalArgumentException.class, () -> envelop.add( missing, null ) ).getMessage() );
		// An existing file passes the image check whatever it holds, so this call fails on the
		// missing profile instead.
		File image = Fixtures.write( new File( dir, "x.jpg" ), Fixtures.LINEAR );
		assertEquals( Toolkit.getLocalizedMessage( "MutableEnvelop.NoSuchProfile" ) + missing.getAbsolutePath(),
				assertThrows( IllegalArgumentException.class, () -> envelop.add( image, missing ) ).getMessage() );
		// A directory as the output path fails in the constructor.
		assertThrows( java.io.IOException.class, () -> new MutableEnvelop( dir.getPath() ) );
	}
}
