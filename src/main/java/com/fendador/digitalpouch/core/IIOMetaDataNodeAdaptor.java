/*
 * Wraps an image metadata node so a caller can step to a single descendant by tag name and read
 * its user object.
 */
package com.fendador.digitalpouch.core;

import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NodeList;

public class IIOMetaDataNodeAdaptor
{
	private final IIOMetadataNode mNode;

	public IIOMetaDataNodeAdaptor( IIOMetadataNode node)
	{
		mNode = node;
	}

	/**
	 * Returns null when no descendant has the tag and throws when more than one does.
	 */
	public IIOMetaDataNodeAdaptor findNodeByTagName( String name )
	{
		NodeList elements = mNode.getElementsByTagName( name );

		if( elements.getLength() > 1 )
			throw new RuntimeException( "element name is ambigous" );
		else if( elements.getLength() == 0 )
			return null;
			
		return new IIOMetaDataNodeAdaptor( (IIOMetadataNode)elements.item( 0 ) );
	}
	
	public Object getUserObject()
	{
		return mNode.getUserObject();
	}
}
