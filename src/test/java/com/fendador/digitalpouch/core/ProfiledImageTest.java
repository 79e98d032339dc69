/*
 * Checks that ProfiledImage names itself from its URL, reads a JPEG's embedded profile or null,
 * and saves a JPEG that reads back at the same size and colour.
 */
package com.fendador.digitalpouch.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fendador.digitalpouch.Fixtures;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfiledImageTest
{
	@Test
	void readsTheEmbeddedProfile( @TempDir File dir ) throws Exception
	{
		File jpeg = Fixtures.image( new File( dir, "photo.jpg" ), "jpeg", Fixtures.LINEAR, 16, 8, 64, 64 );
		ProfiledImage image = new ProfiledImage( jpeg.toURI().toURL() );
		assertEquals( "photo.jpg", image.getName() );
		assertArrayEquals( Fixtures.LINEAR.getData(), image.getProfile().getData() );
	}

	@Test
	void aJpegWithoutProfileHasNone( @TempDir File dir ) throws Exception
	{
		File jpeg = new File( dir, "plain.jpg" );
		// Written by plain ImageIO with no profile supplied, so getProfile must give null.
		ImageIO.write( new BufferedImage( 8, 8, BufferedImage.TYPE_INT_RGB ), "jpeg", jpeg );
		assertNull( new ProfiledImage( jpeg.toURI().toURL() ).getProfile() );
	}

	@Test
	void savesAJpeg( @TempDir File dir ) throws Exception
	{
		BufferedImage image = new BufferedImage( 40, 30, BufferedImage.TYPE_INT_RGB );
		Graphics graphics = image.getGraphics();
		graphics.setColor( Color.ORANGE );
		graphics.fillRect( 0, 0, 40, 30 );
		File file = new File( dir, "saved.jpg" );
		// The ProfiledImage is built on the URL of a file that does not yet exist; save writes the
		// given image to the path.
		new ProfiledImage( file.toURI().toURL() ).save( image, file.getPath() );
		BufferedImage read = ImageIO.read( file );
		assertEquals( 40, read.getWidth() );
		assertEquals( 30, read.getHeight() );
		// JPEG is lossy, so orange's green of 200 is allowed to be off by 8.
		assertEquals( Color.ORANGE.getGreen(), new Color( read.getRGB( 20, 15 ) ).getGreen(), 8 );
		// Linux only: no open descriptor of this process may still point at the saved file, so
		// save must have closed its stream.
		for ( File descriptor : new File( "/proc/self/fd" ).listFiles() )
			assertNotEquals( file.getCanonicalFile(), descriptor.getCanonicalFile() );
	}
}
