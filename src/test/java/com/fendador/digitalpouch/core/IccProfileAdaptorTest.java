package com.fendador.digitalpouch.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendador.digitalpouch.Fixtures;

import java.awt.color.ICC_Profile;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IccProfileAdaptorTest
{
	@Test
	void describesTheProfile( @TempDir File dir ) throws Exception
	{
		ICC_Profile profile = Fixtures.srgbDaysOld( 0 );
		profile.setData( ICC_Profile.icSigCopyrightTag, "text\0\0\0\0No copyright\0".getBytes() );
		IccProfileAdaptor adaptor = new IccProfileAdaptor( Fixtures.daysOld( profile, 10 ) );

		// the JDK's colour management writes itself into the header as the profile's creator
		assertEquals( "lcms", adaptor.getCreator() );
		assertTrue( adaptor.getCopyright().contains( "No copyright" ) );
		assertEquals( LocalDate.now().minusDays( 10 ),
				adaptor.getCreationDate().toInstant().atZone( ZoneId.systemDefault() ).toLocalDate() );
		assertEquals( 10, adaptor.getAgeDays() );
		assertEquals( "sRGB built-in", adaptor.getDescription() );
		assertSame( ColorSpaceType.RGB, adaptor.getColorSpaceType() );
		assertSame( ColorSpaceType.XYZ, adaptor.getConnectionColorSpaceType() );
		assertSame( ProfileClassType.DISPLAY, adaptor.getProfileClass() );
		File file = new File( dir, "p.icc" );
		adaptor.write( file );
		assertArrayEquals( adaptor.getData(), Files.readAllBytes( file.toPath() ) );

		// the desc tag's ASCII count, 300 here with the closing nul, is a big-endian 32-bit number
		String text = "x".repeat( 299 );
		profile.setData( ICC_Profile.icSigProfileDescriptionTag, ( "desc\0\0\0\0\0\0\u0001\u002c" + text + "\0" ).getBytes( "ISO-8859-1" ) );
		assertEquals( text, new IccProfileAdaptor( profile ).getDescription() );
	}
}
