/*
 * Resolves names through this class's getResource, giving null when nothing is found.
 */
package com.fendador.digitalpouch.util;

import java.net.URL;

public class InJarResolver implements ResourceResolver
{
	public URL resolve( String resourceName )
	{
		return getClass().getResource( resourceName );
	}
}
