/*
 * Builds a jar with one entry in a temporary directory and checks that ExternJarResolver, given
 * that jar's path, resolves the entry to a URL whose stream yields exactly the bytes written.
 */
package com.fendador.digitalpouch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternJarResolverTest
{
	@Test
	void resolvesAnEntryOfAJarOutsideTheClassPath( @TempDir File dir ) throws Exception
	{
		File jar = new File( dir, "other.jar" );
		try ( JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) ) )
		{
			out.putNextEntry( new JarEntry( "content/note.txt" ) );
			out.write( "inside".getBytes() );
		}
		// The name is passed with a leading slash although the entry was stored without one.
		try ( InputStream in = new ExternJarResolver( jar.getPath() ).resolve( "/content/note.txt" ).openStream() )
		{
			assertEquals( "inside", new String( in.readAllBytes() ) );
		}
	}
}
