/*
 * Fixed-size panel that paints one image centred over its opaque background, used as a list cell.
 */
package com.fendador.digitalpouch.pouch.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ThumbnailListItem extends JPanel
{
	public final static int WIDTH = 120;
	public final static int HEIGHT = 120;

	Image _drawImage;

	public ThumbnailListItem()
	{
		setOpaque( true );
	}

	public void setImage( Image drawImage )
	{
		_drawImage = drawImage;
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		if ( _drawImage == null )
			return;

		int width = getWidth();
		int height = getHeight();

		int imageWidth = _drawImage.getWidth( null );
		int imageHeight = _drawImage.getHeight( null );

		// Integer division: a 110x55 image in a 120x120 cell lands at (5, 32); a larger image gets
		// negative offsets and is cropped on both sides.
		int x = ( width - imageWidth ) / 2;
		int y = ( height - imageHeight ) / 2;

		g.drawImage( _drawImage, x, y, null );
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension( WIDTH, HEIGHT );
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

}
