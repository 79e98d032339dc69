/*
 * Paints PouchBorder with a caption onto a white 300 by 60 image and checks its black top band and
 * where the yellow caption lands.
 */
package com.fendador.digitalpouch.pouch.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PouchBorderTest
{
	@Test
	void paintsAYellowCaptionCentredOnABlackBand()
	{
		BufferedImage image = new BufferedImage( 300, 60, BufferedImage.TYPE_INT_RGB );
		Graphics2D graphics = image.createGraphics();
		graphics.setColor( Color.WHITE );
		graphics.fillRect( 0, 0, 300, 60 );
		PouchBorder border = new PouchBorder( "Proof" );
		border.paintBorder( null, graphics, 0, 0, 300, 60 );

		// The band is the 20-pixel top inset: row 0 turns black, row 20 stays white.
		assertEquals( 20, border.getBorderInsets( null ).top );
		assertEquals( Color.BLACK.getRGB(), image.getRGB( 0, 0 ) );
		assertEquals( Color.WHITE.getRGB(), image.getRGB( 0, 20 ) );
		// These start values leave right below left if no yellow pixel is found.
		int left = 300, right = -1;
		for ( int y = 0; y < 20; y++ )
			for ( int x = 0; x < 300; x++ )
				if ( image.getRGB( x, y ) == Color.YELLOW.getRGB() )
				{
					left = Math.min( left, x );
					right = Math.max( right, x );
				}
		assertTrue( right > left, "no caption" );
		// The caption's middle must lie within 4 pixels of 150, half the width.
		assertEquals( 150, ( left + right ) / 2, 4 );
	}
}
