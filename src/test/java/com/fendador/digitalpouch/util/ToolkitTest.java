/*
 * Tests Toolkit's colour matching of JPEG and TIFF images, its reading of ICC profile details, the
 * macOS helper extraction, message lookup, file filters and stream copying. Each test starts with
 * an sRGB monitor profile five days old set through Fixtures. Expected pixel values come from
 * Java's own linear-to-sRGB conversion, with tolerances for JPEG loss.
 */
package com.fendador.digitalpouch.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.core.ColorSpaceType;
import com.fendador.digitalpouch.core.IccProfileAdaptor;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolkitTest
{
	/**
	 * JUnit's default lifecycle makes a new test instance for each method, so this is fetched once
	 * per test.
	 */
	private final Toolkit mTools = Toolkit.instance();
	@TempDir
	File mDir;

	@BeforeEach
	void srgbMonitor() throws Exception
	{
		// The profile's age of 5 is what readsTheActiveMonitorProfileAndItsInfo asserts.
		Fixtures.setMonitor( Fixtures.srgbDaysOld( 5 ) );
	}

	/** The red of linear-light grey matched to the sRGB monitor. */
	private static int matched( int linear )
	{
		// Linear 64 is 64/255 ≈ 0.251, which sRGB encodes to roughly 0.54, or about 137 after
		// scaling back to 0..255.
		float[] rgb = ColorSpace.getInstance( ColorSpace.CS_LINEAR_RGB ).toRGB( new float[] { linear / 255f, linear / 255f, linear / 255f } );
		return Math.round( rgb[0] * 255 );
	}

	private static int red( java.awt.Image image, int x, int y )
	{
		// Shifting the packed ARGB value right by 16 and masking leaves the red byte; the cast
		// fails for any image that is not a BufferedImage.
		return ( ( (BufferedImage) image ).getRGB( x, y ) >> 16 ) & 0xFF;
	}

	@Test
	void matchesAJpegThroughItsEmbeddedProfile() throws Exception
	{
		File jpeg = Fixtures.image( new File( mDir, "a.jpg" ), "jpeg", Fixtures.LINEAR, 40, 20, 64, 255 );
		MatchedImage image = mTools.getMatchedImage( jpeg, null, jpeg.toURI().toURL(), "a.jpg" );
		try
		{
			// The stored file holds three bytes per pixel: 40 × 20 × 3 = 2400.
			assertEquals( 40 * 20 * 3, image.getFile().length() );
			assertEquals( "linear sRGB", image.getProfile().getDescription() );
			assertEquals( matched( 64 ), red( image.getImage(), 5, 10 ), 4 );
			assertEquals( 255, red( image.getImage(), 35, 10 ), 4 );
			// The requested 20-pixel width from x = 30 runs past the 40-pixel edge, so the part is
			// clipped to 10 wide; height 10 from y = 5 fits within 20.
			java.awt.Image part = image.getImagePart( 30, 5, 20, 10 );
			assertEquals( 10, part.getWidth( null ) );
			assertEquals( 10, part.getHeight( null ) );
			assertEquals( 255, red( part, 2, 2 ), 4 );
			// The 40 × 20 image fits the 20 × 20 box at half scale, keeping its 2:1 shape as 20 ×
			// 10.
			java.awt.Image scaled = image.getImageScaled( 20, 20 );
			assertEquals( 20, scaled.getWidth( null ) );
			assertEquals( 10, scaled.getHeight( null ) );
			// x = 2 in the scaled image maps back to x = 4, inside the left half.
			assertEquals( matched( 64 ), red( scaled, 2, 5 ), 4 );
		}
		finally
		{
			// Runs in finally so the image is removed even when an assert fails.
			image.removeImage();
		}
	}

	@Test
	void matchesATiffThroughTheGivenProfile() throws Exception
	{
		File tiff = Fixtures.image( new File( mDir, "b.tif" ), "tiff", ICC_Profile.getInstance( ColorSpace.CS_sRGB ), 8, 8, 64, 64 );
		File profile = Fixtures.write( new File( mDir, "lin.icc" ), Fixtures.LINEAR );
		// The TIFF is tagged sRGB, yet the expected red is the linear match, so the profile file
		// passed here takes precedence over the embedded one.
		MatchedImage image = mTools.getMatchedImage( tiff, profile, null, "b.tif" );
		assertEquals( matched( 64 ), red( image.getImage(), 4, 4 ), 2 );
		image.removeImage();
	}

	/** An image with no profile, its left half one grey and its right half another. */
	private File untaggedGrey( String name, int type, int left, int right ) throws Exception
	{
		BufferedImage image = new BufferedImage( 40, 20, type );
		// 257 maps 8-bit greys onto the 16-bit range: 255 × 257 = 65535 and 64 × 257 = 16448.
		int scale = type == BufferedImage.TYPE_USHORT_GRAY ? 257 : 1;
		for ( int y = 0; y < 20; y++ )
			for ( int x = 0; x < 40; x++ )
				image.getRaster().setSample( x, y, 0, ( x < 20 ? left : right ) * scale );
		File file = new File( mDir, name );
		ImageIO.write( image, Toolkit.getExtension( file ), file );
		return file;
	}

	@Test
	void matchesUntaggedGreyAndSixteenBitTiffs() throws Exception
	{
		File jpeg = untaggedGrey( "g.jpg", BufferedImage.TYPE_BYTE_GRAY, 64, 200 );
		File tiff = untaggedGrey( "g16.tif", BufferedImage.TYPE_USHORT_GRAY, 64, 200 );
		for ( File file : new File[] { jpeg, tiff } )
		{
			MatchedImage image = mTools.getMatchedImage( file, null, null, file.getName() );
			// grey with sRGB's 2.2 tone curve, matched to the sRGB monitor
			BufferedImage pixels = (BufferedImage) image.getImage();
			assertEquals( 40, pixels.getWidth(), file.getName() );
			assertEquals( 20, pixels.getHeight(), file.getName() );
			// 64 and 200 come back as 62 and 201 once the untagged grey is converted to the
			// monitor's space.
			assertEquals( 62, red( pixels, 5, 15 ), 2, file.getName() );
			assertEquals( 201, red( pixels, 35, 15 ), 2, file.getName() );
			// Red and blue agree within 1, so the grey stays neutral.
			assertEquals( red( pixels, 35, 15 ), pixels.getRGB( 35, 15 ) & 0xFF, 1, file.getName() );
			image.removeImage();
		}
	}

	@Test
	void anImageThatCannotBeReadIsNotMatched() throws Exception
	{
		// Profile bytes under a .jpg name cannot be decoded, and the result is null rather than an
		// exception.
		File text = Fixtures.write( new File( mDir, "x.jpg" ), Fixtures.LINEAR );
		assertNull( mTools.getMatchedImage( text, null, null, "x.jpg" ) );
	}

	@Test
	void tellsAnImagesColorSpaceAndImageState() throws Exception
	{
		ICC_Profile profile = ICC_Profile.getInstance( Fixtures.LINEAR.getData() );
		// The tag data ends in the four characters that the assert below expects as the image
		// state.
		profile.setData( 0x63696973, "sig \0\0\0\0scoe".getBytes() );
		Toolkit.ImageInfo info = mTools.getImageInfo( Fixtures.image( new File( mDir, "c.jpg" ), "jpeg", profile, 8, 8, 0, 0 ) );
		assertTrue( ColorSpaceType.RGB.equals( info.mColorSpace ) );
		assertEquals( "scoe", info.mImageState );
		// Without that added tag the image state is null.
		info = mTools.getImageInfo( Fixtures.image( new File( mDir, "d.tif" ), "tiff", Fixtures.LINEAR, 8, 8, 0, 0 ) );
		assertNull( info.mImageState );
	}

	@Test
	void readsTheActiveMonitorProfileAndItsInfo() throws Exception
	{
		IccProfileAdaptor monitor = mTools.getActiveMonitorProfile();
		assertEquals( 5, monitor.getAgeDays() );
		// Built from sRGB's bytes so the added tag lands in a separate profile object, not the one
		// getInstance(CS_sRGB) returns.
		ICC_Profile profile = ICC_Profile.getInstance( ICC_Profile.getInstance( ColorSpace.CS_sRGB ).getData() );
		profile.setData( 0x6c756d69, "XYZ \0\0\0\0\0\u0078\0\0\0\u0078\0\0\0\u0078\0\0".getBytes( "ISO-8859-1" ) );
		IccProfileAdaptor adaptor = new IccProfileAdaptor( profile );
		// The adaptor is filled in place, and null is accepted as the second argument.
		mTools.getMonitorProfileInfo( adaptor, null );
		assertEquals( 120.0, adaptor.getLuminance() );
		assertEquals( 2.2, adaptor.getGamma() );
		assertEquals( 6500, adaptor.getColorTemperature(), 50 );
	}

	@Test
	void extractsTheMacHelperForItsOwnerAlone() throws Throwable
	{
		// The check itself is the static runsTheMacHelper, handed to inPouch by name with this
		// class and the compiled-classes directory.
		Fixtures.inPouch( new File( "target/classes" ), ToolkitTest.class, "runsTheMacHelper" );
	}

	/** A fresh Toolkit that takes this machine for a Mac; os.name is back before AWT starts. */
	static void runsTheMacHelper() throws Exception
	{
		// Saved so the finally block can restore it for later code.
		String os = System.getProperty( "os.name" );
		System.setProperty( "os.name", "Mac OS X" );
		// Must come after os.name is changed for the Toolkit to take the Mac path.
		Toolkit tools = Toolkit.instance();
		try
		{
			assertEquals( Fixtures.MONITOR.getPath(), tools.getCurrentSelectedMonitorProfileName() );
			// The helper file is read from the private field by reflection.
			Field binary = Toolkit.class.getDeclaredField( "mNativeBinaryFile" );
			binary.setAccessible( true );
			File helper = (File) binary.get( tools );
			assertTrue( helper.getName().endsWith( "DigitalPouchNative_MAC" ) );
			// Owner-only read, write and execute; getPosixFilePermissions throws
			// UnsupportedOperationException on file systems without POSIX attributes.
			assertEquals( PosixFilePermissions.fromString( "rwx------" ), Files.getPosixFilePermissions( helper.toPath() ) );
		}
		finally
		{
			// The Toolkit is shut down before os.name is restored.
			tools.exit();
			System.setProperty( "os.name", os );
		}
	}

	@Test
	void answersEachKeyTheCodeUses()
	{
		String[] keys = { "Pouch.Title", "Pouch.NoMonitorProfile", "Pouch.CannotStartAppl", "Pouch.OutOfMemory",
				"MutableEnvelop.NoSuchImage", "MutableEnvelop.NoSuchProfile", "ProfileComparator.Pass",
				"ProfileComparator.Fail", "MenuActions.Help", "MenuActions.About", "PouchRenderer.ZoomIn",
				"PouchRenderer.ZoomOut", "PouchRenderer.SaveImageBtn", "PouchRenderer.Overwrite",
				"PouchRenderer.WriteFileError", "ProfileComparisonRenderer.HelpToolTip", "ThumbnailCellRenderer.ImageName",
				"ThumbnailCellRenderer.ProfileInfo", "ProfileComperator.Name", "ProfileComperator.ColorSpace" };
		for ( String key : keys )
		{
			// A missing key yields the "Unknown resource key" text instead of null, as the last
			// assert shows, so both checks are needed.
			assertFalse( Toolkit.getLocalizedMessage( key ).isBlank(), key );
			assertNotEquals( "Unknown resource key '" + key + "'", Toolkit.getLocalizedMessage( key ) );
		}
		assertEquals( "Pouch", Toolkit.getLocalizedMessage( "Pouch.Title" ) );
		assertEquals( "Unknown resource key 'Pouch.Nothing'", Toolkit.getLocalizedMessage( "Pouch.Nothing" ) );
	}

	@Test
	void filtersJarsAndImagesByExtension()
	{
		Toolkit.JarFilter jars = new Toolkit.JarFilter();
		// Directories pass, and extensions match regardless of case; a bare "jar" with no dot
		// fails.
		assertTrue( jars.accept( mDir ) );
		assertTrue( jars.accept( new File( "Pouch.JAR" ) ) );
		assertFalse( jars.accept( new File( "pouch.zip" ) ) );
		assertFalse( jars.accept( new File( "jar" ) ) );
		Toolkit.ImageFilter images = new Toolkit.ImageFilter();
		assertTrue( images.accept( mDir ) );
		for ( String name : new String[] { "a.jpg", "b.JPEG", "c.tif", "d.Tiff" } )
			assertTrue( images.accept( new File( name ) ), name );
		assertFalse( images.accept( new File( "e.png" ) ) );
		// Extensions come back lower-cased, and a name that starts or ends with the only dot has
		// none.
		assertEquals( "jpg", Toolkit.getExtension( new File( "Photo.JPG" ) ) );
		assertNull( Toolkit.getExtension( new File( ".profile" ) ) );
		assertNull( Toolkit.getExtension( new File( "a." ) ) );
	}

	@Test
	void copyClosesWhatTheMaskNames() throws Exception
	{
		byte[] data = new byte[10000];
		// The last byte is set so a dropped tail would fail the array comparison.
		data[9999] = 7;
		// Each mask value from CLOSE_NONE up to CLOSE_ALL is tried, and the two asserts below
		// check the source and destination bits separately.
		for ( int mask = Toolkit.CLOSE_NONE; mask <= Toolkit.CLOSE_ALL; mask++ )
		{
			boolean[] closed = new boolean[2];
			// The anonymous subclasses record close calls in place of closing.
			ByteArrayOutputStream out = new ByteArrayOutputStream()
			{
				public void close() { closed[1] = true; }
			};
			Toolkit.copy( new ByteArrayInputStream( data )
			{
				public void close() { closed[0] = true; }
			}, out, mask );
			assertArrayEquals( data, out.toByteArray() );
			assertEquals( ( mask & Toolkit.CLOSE_SOURCE ) != 0, closed[0] );
			assertEquals( ( mask & Toolkit.CLOSE_DEST ) != 0, closed[1] );
		}
	}
}
