/*
 * Builds jar: URLs to entries inside an external jar file, given the jar's path.
 */
package com.fendador.digitalpouch.util;

import java.net.MalformedURLException;
import java.net.URL;

public class ExternJarResolver implements ResourceResolver
{
	private String mJarName;
	
	public ExternJarResolver( String jarName )
	{
		mJarName = jarName.replace( '\\', '/' );
		
		int colon = 0;

		// Only the first colon is cut, together with the character before it: "C:\lib\x.jar"
		// becomes "/lib/x.jar".
		if( ( colon = mJarName.indexOf( ':' ) ) != -1 )
		{
			String firstPart = mJarName.substring( 0, colon - 1 );
			String lastPart = mJarName.substring( colon + 1 );
			mJarName = firstPart + lastPart;
		}
	}

	public URL resolve( String resourceName )
	{
		try
		{
			return new URL( "jar:file://" + mJarName + "!" + resourceName );
		}
		catch ( MalformedURLException ex )
		{
			// A malformed URL surfaces as an unchecked exception.
			throw new RuntimeException( ex );
		}
	}
}
