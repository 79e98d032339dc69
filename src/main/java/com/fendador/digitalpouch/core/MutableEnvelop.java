/*
 * Writes a self-contained pouch jar. Images and optional profiles are queued with add into
 * parallel lists, index for index. stuffit then writes the viewer entries copied from the
 * Pouch.jar resource, the monitor profile, two native resources, and each image and profile under
 * a unique name in the content directory. The serialized image-to-profile map goes last, under the
 * name Envelop's load path reads.
 */
package com.fendador.digitalpouch.core;

import com.fendador.digitalpouch.util.Toolkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class MutableEnvelop extends Envelop
{
	Toolkit mTools = Toolkit.instance(); 

	private File mTarget = null;
	private ArrayList<File> mImages = new ArrayList<File>();
	private ArrayList<File> mProfiles = new ArrayList<File>();

	/**
	 * Passes false so nothing is read from the jar; the monitor profile comes from the active
	 * monitor instead.
	 */
	public MutableEnvelop( String fileName) throws Exception
	{
		super( false );

		File target = new File( fileName );
		if( target.isDirectory() )
			throw new IOException( "file is a direcotry" );

		mTarget = target;

		setMonitorProfile( mTools.getActiveMonitorProfile() );
	}

	/**
	 * Rejects missing files when they are queued. A null profile is queued as null so the two
	 * lists stay aligned.
	 */
	public void add(File image, File profile) 
	{
		if( !image.exists())
			throw new IllegalArgumentException( Toolkit.getLocalizedMessage( "MutableEnvelop.NoSuchImage" )+image.getAbsolutePath() );
		
		if( profile != null && !profile.exists())
			throw new IllegalArgumentException( Toolkit.getLocalizedMessage( "MutableEnvelop.NoSuchProfile" )+profile.getAbsolutePath() );
		
		mImages.add( image );
		mProfiles.add( profile );
	}

	/**
	 * Queues each element, which must be a File, with the same profile.
	 */
	public void add(Collection images, File profile) 
	{
		Iterator iterator = images.iterator();

		while( iterator.hasNext() )
			add( (File)iterator.next(), profile );
    }

	/**
	 * On any failure the partly written target is deleted and the exception rethrown. The map must
	 * be the last entry, because closing its ObjectOutputStream also closes the jar stream beneath
	 * it.
	 */
	public void stuffit() throws Exception
	{
		try
		{
			JarOutputStream jar = new JarOutputStream( new BufferedOutputStream(new FileOutputStream( mTarget ) ) );

			appendPouchViewer( jar );
			Map map = appendContent( jar );
			
			jar.putNextEntry(new JarEntry(getPouchedFilesName()));
			ObjectOutputStream o = new ObjectOutputStream(jar);
			o.writeObject(map);
			o.close();
			jar.flush();
			jar.close();
		}
		catch( Exception e )
		{
			if( mTarget != null )
				mTarget.delete();

			throw e;
		}
	}

	private void appendPouchViewer( JarOutputStream jar ) throws IOException
	{
		File temp = null;
		try
		{
			// JarFile needs a file on disk, so the resource is first copied to a temp file, which
			// is deleted in finally.
			temp = File.createTempFile( "lgo", "tmp" );

			URL url = getClass().getResource( "/Pouch.jar" );
			
			if( null == url )
				throw new IOException( "no Pouch.jar" );

			Toolkit.copy( url.openStream(), new FileOutputStream( temp ), Toolkit.CLOSE_ALL );

			JarFile pouchViewerJar = new JarFile( temp );				

			Enumeration e = pouchViewerJar.entries();

			while( e.hasMoreElements() )
			{
				ZipEntry ze = (ZipEntry)e.nextElement();
				// Each viewer entry is re-added with its own ZipEntry, so the output starts as a
				// copy of that jar.
				jar.putNextEntry( ze );
				Toolkit.copy( pouchViewerJar.getInputStream( ze ), jar, Toolkit.CLOSE_SOURCE );    
				jar.closeEntry();
			}
			pouchViewerJar.close();
		}
		finally
		{
			if( temp != null )
				temp.delete();
		}
	}

	private Map appendContent( JarOutputStream jar ) throws IOException, FileNotFoundException
	{
		appendMonitorProfile( getMonitorProfile(), jar );

		appendResource( "DigitalPouchNative_WIN", jar );
		appendResource( "DigitalPouchNative_MAC", jar );

		return append( jar);
	}

	private void appendMonitorProfile( IccProfileAdaptor monitorProfileAdaptor, JarOutputStream jar ) throws IOException
	{
		if( monitorProfileAdaptor != null )
		{
			jar.putNextEntry( new JarEntry( getContentDir() + getMonitorProfileName() ) );
			monitorProfileAdaptor.write( jar );
			jar.closeEntry();
		}
	}

	private void appendResource( String name, JarOutputStream jar ) throws IOException 
	{
		// Stored at the jar root rather than under the content directory. A missing resource
		// aborts the build.
		URL url = getClass().getResource( '/' + name );

		if( null == url )
			throw new IOException("no " + name);

		jar.putNextEntry( new JarEntry( name ) );
		Toolkit.copy( url.openStream(), jar, Toolkit.CLOSE_NONE );
		jar.closeEntry();
	}

	private Map append( JarOutputStream jar ) throws IOException, FileNotFoundException 
	{
		// LinkedHashMap keeps add order, which the loader follows when it iterates the map.
		Map map = new LinkedHashMap();
		// Keyed by File, so a profile shared by several images is written only once. For example,
		// two images using p.icc produce one content/p.icc entry, and both map values name p.icc.
		Map profileNames = new HashMap();

		int size = mImages.size();

		for( int i = 0; i < size; i++)
		{
			File image = mImages.get( i );
			File profile = mProfiles.get( i );
			
			// Images and profiles draw names from one shared pool, so they cannot collide. Map
			// keys and values omit the content directory prefix.
			String imageName = getUniqueName(image);
			jar.putNextEntry( new JarEntry( getEntryName(imageName) ) );
			Toolkit.copy( new FileInputStream( image ), jar, Toolkit.CLOSE_SOURCE );
			jar.closeEntry();

			if( profile != null)
			{
				// each profile file is stored only once, under a name that no other file has
				String profileName = (String)profileNames.get( profile );
				if( profileName == null )
				{
					profileName = getUniqueName( profile );
					profileNames.put( profile, profileName );
					jar.putNextEntry( new JarEntry( getEntryName( profileName ) ) );
					Toolkit.copy( new FileInputStream( profile ), jar, Toolkit.CLOSE_SOURCE );
					jar.closeEntry();
				}
				
				map.put( imageName, profileName );
			}
			else
			{
				// A null value tells the loader that this image has no profile.
				map.put( imageName, null );
			}
		}

		return map;
    }
}
