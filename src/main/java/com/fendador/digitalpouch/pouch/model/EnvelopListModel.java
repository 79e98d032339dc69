/*
 * Presents an envelope's images to a Swing list. The constructor walks the envelope's image
 * collection once, skips null entries and wraps each image in a WeakImageHolder. getSize and
 * getElementAt read that private list, not the storage inherited from DefaultListModel.
 */
package com.fendador.digitalpouch.pouch.model;

import com.fendador.digitalpouch.core.Envelop;
import com.fendador.digitalpouch.util.MatchedImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;

public class EnvelopListModel extends DefaultListModel {
    private ArrayList mThumbnails = new ArrayList();

    public EnvelopListModel( Envelop envelop )
    {
        Collection images = envelop.getImages();

        Iterator iterator = images.iterator();
        while ( iterator.hasNext() )
        {
            MatchedImage next = (MatchedImage) iterator.next();
            if ( next != null )
            {
                mThumbnails.add( new WeakImageHolder( next ) );
            }
        }
    }

    public int getSize()
    {
        return mThumbnails.size();
    }

    public Object getElementAt( final int i )
    {
        // Can return null for an index whose image has been garbage-collected; callers such as the
        // list renderer must allow for that.
        return ((WeakImageHolder) mThumbnails.get( i )).getImage();
    }
}
