/*
 * Renders each MatchedImage in a JList as a thumbnail cell with a tooltip giving its name and, if
 * it has a profile, the profile's description and colour space. One ThumbnailListItem is built per
 * image on its first render and then cached; later calls reuse it and only restyle it.
 */
package com.fendador.digitalpouch.pouch.ui;

import com.fendador.digitalpouch.core.IccProfileAdaptor;
import com.fendador.digitalpouch.util.MatchedImage;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.Component;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ThumbnailListCellRenderer implements ListCellRenderer
{
	private final Toolkit mTools = Toolkit.instance();
	/**
	 * MatchedImage does not override equals or hashCode, so lookups match by identity; entries are
	 * only ever added here, never removed.
	 */
	private Hashtable<MatchedImage, ThumbnailListItem> mImageCache = new Hashtable<MatchedImage, ThumbnailListItem>();
	
	/* (non-Javadoc)
	* @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	*      java.lang.Object, int, boolean, boolean)
	*/
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
	{
		ThumbnailListItem result;
		MatchedImage matchedImage = ( MatchedImage ) value;
		
		if ( mImageCache.containsKey( matchedImage ) )
		{
			result = mImageCache.get( matchedImage );
		}
		else
		{

			result = createThumbnailListItem( matchedImage );
			mImageCache.put( matchedImage, result );
		}

		// The same component comes back for the same image each time, so its colours and enabled
		// state must be reset on every call.
		setSelected( list, result, isSelected );
		result.setEnabled( list.isEnabled() );
		return result;
	}

	private ThumbnailListItem createThumbnailListItem( MatchedImage matchedImage )
	{
		ThumbnailListItem result = new ThumbnailListItem();

		// 110x110 keeps the thumbnail inside the 120x120 item; this is null on a read failure,
		// which leaves only the background painted.
		Image drawImage = matchedImage.getImageScaled( 110, 110 );
		result.setImage( drawImage );

		MultilineToolTipText tooltip = new MultilineToolTipText();
		tooltip.addLine( Toolkit.getLocalizedMessage( "ThumbnailCellRenderer.ImageName" ) + ": " + matchedImage.getName() );
		IccProfileAdaptor profile = matchedImage.getProfile();
		if ( profile != null )
		{
			try
			{
				// Its result is unused; if any call in this block throws, the later profile lines
				// are skipped and the earlier ones stay.
				mTools.getMonitorProfileInfo( profile, null );
				tooltip.addLine( "" );
				tooltip.addLine( Toolkit.getLocalizedMessage( "ThumbnailCellRenderer.ProfileInfo" ) );
				tooltip.addLine( Toolkit.getLocalizedMessage( "ProfileComperator.Name" ) + ":\t" + profile.getDescription() );
				tooltip.addLine( Toolkit.getLocalizedMessage( "ProfileComperator.ColorSpace" ) + ":\t" + profile.getColorSpaceType() );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		result.setToolTipText( tooltip.toString() );

		return result;
	}

	private void setSelected( JList list, ThumbnailListItem item, boolean isSelected )
	{
		item.setBackground( list.getBackground() );

		if ( isSelected )
		{
			item.setBackground( list.getSelectionBackground() );
			item.setForeground( list.getSelectionForeground() );
		}
		else
		{
			item.setBackground( list.getBackground() );
			item.setForeground( list.getForeground() );
		}
	}

}
