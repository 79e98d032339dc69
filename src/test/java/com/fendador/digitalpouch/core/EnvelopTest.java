/*
 * Checks that an Envelop created inside a pouch finds the three pouched images and loads them on
 * its own thread. It must report name, index and outcome for each image in order, give each image
 * a raw data file, and delete those files on removeData.
 */
package com.fendador.digitalpouch.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.util.MatchedImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvelopTest
{
	@Test
	void loadsEachPouchedImage( @TempDir File dir ) throws Throwable
	{
		Fixtures.inPouch( Fixtures.makePouch( dir ), EnvelopTest.class, "loadFromThePouch" );
	}

	static void loadFromThePouch() throws Exception
	{
		Envelop envelop = new Envelop( true );
		assertEquals( 3, envelop.getNumberOfPouchedFiles() );
		List<String> told = new ArrayList<>();
		// Records each callback as text so the exact sequence can be compared.
		envelop.startLoading( new Envelop.LoadInfo()
		{
			public void setName( String name ) { told.add( name ); }
			public void setIndex( int index ) { told.add( "#" + index ); }
			public void loadComplete( boolean ok ) { told.add( "" + ok ); }
		} );
		( (Thread) envelop.mLoadThread ).join();
		assertEquals( List.of( "a.jpg", "#0", "true", "a1.jpg", "#1", "true", "b.tif", "#2", "true" ), told );

		List<File> data = new ArrayList<>();
		for ( Object image : envelop.getImages() )
		{
			MatchedImage matched = (MatchedImage) image;
			// Three bytes per pixel, e.g. a 160 by 80 image gives a 38400-byte file.
			assertEquals( matched.getWidth() * matched.getHeight() * 3, matched.getFile().length() );
			data.add( matched.getFile() );
		}
		assertEquals( 3, data.size() );
		envelop.removeData();
		assertTrue( envelop.getImages().isEmpty() );
		data.forEach( file -> assertFalse( file.exists() ) );
	}
}
