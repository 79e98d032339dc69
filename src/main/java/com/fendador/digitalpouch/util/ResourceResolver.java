/*
 * Maps a resource name to a URL locating that resource.
 */
package com.fendador.digitalpouch.util;

import java.net.URL;

public interface ResourceResolver
{
	URL resolve( String resourceName );
}
