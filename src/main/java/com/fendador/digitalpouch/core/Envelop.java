/*
 * Unpacks a pouch from the running jar. The constructor reads a serialized map of image names to
 * optional profile names, plus the monitor profile. A background LoadThread then walks that map,
 * copying each image and its profile to temp files and turning them into MatchedImage objects kept
 * in an ImageVector. Callers construct with load true, call startLoading with a LoadInfo to get
 * progress, and read getImages; stopLoading and removeData end loading early and release the
 * images.
 */
package com.fendador.digitalpouch.core;

import com.fendador.digitalpouch.util.InJarResolver;
import com.fendador.digitalpouch.util.MatchedImage;
import com.fendador.digitalpouch.util.ResourceResolver;
import com.fendador.digitalpouch.util.Toolkit;

import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Envelop
{
	private final Toolkit mTools = Toolkit.instance();
	final private Map mPouchedFilesMap;

	protected class ImageVector extends Vector
	{
		/**
		 * Copies the image, and the profile when one is given, into temp files, has the toolkit
		 * build a MatchedImage from them, and appends it. The temp files are deleted in finally
		 * whether or not that succeeds, so they exist only for the getMatchedImage call.
		 */
		void addImage(String imageName, URL image, URL profile) throws Exception
		{
			File imageFile = null, profileFile = null;
			try
			{
				imageFile = File.createTempFile( "envelop", "picture" );
				
				Toolkit.copy( image.openStream(), new FileOutputStream( imageFile ), Toolkit.CLOSE_DEST );
	
				if( profile != null )
				{
					profileFile = File.createTempFile( "envelop", "profile" );
					
					Toolkit.copy( profile.openStream(), new FileOutputStream( profileFile ), Toolkit.CLOSE_DEST );
				}
	
				add( mTools.getMatchedImage( imageFile, profileFile, image, imageName ) );
            }
			finally
			{
				if( imageFile != null )
					imageFile.delete();
				
				if (profileFile != null)
					profileFile.delete();
			}
		}

		void removeImages()
		{
			Enumeration enumeration = elements();

			while( enumeration.hasMoreElements() )
			{
				MatchedImage mi = (MatchedImage)enumeration.nextElement();
				mi.removeImage();
			}
			removeAllElements();
		}
	}

	/**
	 * Progress callbacks from the loading thread. setName and setIndex come before each entry with
	 * a non-empty name, and loadComplete follows every entry, with false when that entry threw.
	 */
	public static abstract class LoadInfo 
	{
		public abstract void setName( String name );
		public abstract void setIndex( int index );
		public abstract void loadComplete( boolean ok );
	}

	private class LoadThread extends Thread
	{
		private final LoadInfo mLoadInfo;
		private volatile boolean mRunning = true;
		private boolean mStopped = false;

		public LoadThread( LoadInfo loadInfo)
		{
			mLoadInfo = loadInfo;
		}

		/**
		 * Clears the flag the loop checks before each entry, then joins until run has set
		 * mStopped, so no callbacks arrive after this returns. An interrupt only repeats the wait.
		 */
		public void stopRunning()
		{
			mRunning = false;
			while( !mStopped )
				try
				{
					join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		}

		@Override
        public void run()
		{
			int index = 0;
			Iterator pouchedFilesEntries = mPouchedFilesMap.entrySet().iterator();
			while( pouchedFilesEntries.hasNext() && mRunning )
			{
				boolean ok = true;
				try
				{
					Map.Entry entry = (Map.Entry)pouchedFilesEntries.next();
					
					Object entryKey = entry.getKey();
					String key = entryKey != null
						? entryKey.toString()
						: null;
					if( key != null && key.length() > 0 )
					{
						mLoadInfo.setName( key );
						mLoadInfo.setIndex( index );

						// Keys and values are names relative to the content directory, so key k
						// resolves to /content/k. An empty or null value means the image has no
						// profile.
						URL imageUrl = mResolver.resolve( '/' + getContentDir() + key );
						URL profileUrl =  null;

						Object entryValue =entry.getValue();
						String value = entryValue != null
							? entryValue.toString()
							: null;

						if( value != null && value.length() > 0 )
							profileUrl = mResolver.resolve( '/' + getContentDir() + value );    

						mImageVector.addImage( key, imageUrl, profileUrl );
					}
                }
				catch( Exception e)
				{
					e.printStackTrace();
					ok = false;
                }
				
				// Advances for skipped and failed entries too, so it stays the entry's position in
				// map order.
				index++;
				mLoadInfo.loadComplete( ok );
			}
			mStopped = true;
        }
    }

	private final ImageVector mImageVector = new ImageVector();
	private final ResourceResolver mResolver = new InJarResolver();

	private IccProfileAdaptor mMonitorProfile = null;
	LoadThread mLoadThread = null;

	/**
	 * With load true, a missing resource or unreadable map or profile throws out of the
	 * constructor. With load false the map stays null, for a subclass that writes pouches instead.
	 */
	public Envelop( boolean load) throws Exception
	{
		if( load)
		{
			URL url = mResolver.resolve( '/'+ getPouchedFilesName() );
			ObjectInputStream in = new ObjectInputStream( url.openStream() );
			mPouchedFilesMap = (Map)in.readObject();
			in.close();

			url = mResolver.resolve( '/' + getContentDir() + getMonitorProfileName() );

			InputStream profileIn = url.openStream();
			mMonitorProfile = new IccProfileAdaptor( ICC_Profile.getInstance( profileIn ) );
			profileIn.close();

			mTools.getMonitorProfileInfo( mMonitorProfile, null );
		}
		else
		{
			mPouchedFilesMap = null;
		}
	}

	/**
	 * Valid only when constructed with load true, since otherwise the map is null.
	 */
	public int getNumberOfPouchedFiles()
	{
		return mPouchedFilesMap.size();
	}

	public void startLoading( LoadInfo loadInfo ) throws Exception
	{
		if( loadInfo != null )
		{
			mLoadThread = new LoadThread( loadInfo );
			mLoadThread.start();
		}
	}

	public void stopLoading()
	{
		if( mLoadThread != null )
			mLoadThread.stopRunning();
	}

	public void removeData()
	{
		if( mImageVector != null )
			mImageVector.removeImages();
	}

	public void setMonitorProfile( IccProfileAdaptor monitorProfile )
	{
		mMonitorProfile = monitorProfile;
	}

	/**
	 * Returns the live vector that the loading thread may still be filling.
	 */
	public Collection getImages()
	{
		return mImageVector;
	}

	public IccProfileAdaptor getMonitorProfile()
	{
		return mMonitorProfile;
	}

	protected String getPouchedFilesName()
	{
		return "pouchedFiles";
	}

	protected String getContentDir()
	{
		return "content/";
	}
	
	protected String getMonitorProfileName()
	{
		return "monitorprofile.icc";
	}

	protected String getEntryName( File file )
	{
		return getEntryName( file.getName() );
	}
	
	protected String getEntryName( String file)
	{
		return getContentDir() + file;
	}
	
	/**
	 * Every name handed out by getUniqueName, including renamed ones.
	 */
	private ArrayList<String> _fileNames = new ArrayList<String>();
	
	/**
	 * Keeps the file's name unless that exact name was already handed out. Otherwise it puts the
	 * first free number before the extension: with a.jpg taken, another a.jpg becomes a1.jpg, then
	 * a2.jpg. A name without a dot gets the number appended, as readme becomes readme1.
	 */
	protected String getUniqueName(File file)
	{
		String name = file.getName();
		
		if (_fileNames.contains(name))
		{
			String ext = "";
			if (name.lastIndexOf(".") > -1)
			{
				ext = name.substring(name.lastIndexOf("."));
				name = name.substring(0, name.lastIndexOf("."));
			}
			
			name += getNextInt(name, ext) + ext;
		}
		
		_fileNames.add(name);
		
		return name;
	}
	
	/**
	 * Tries 1, 2, 3 and so on, and returns the first n for which name+n+ext equals no recorded
	 * name, lowercasing both the base name and each recorded name.
	 */
	private int getNextInt(String name, String ext)
	{
		name = name.toLowerCase();
		int nextNumber = 0;
		
		boolean pass = false;
		while(!pass)
		{
			nextNumber += 1;
			pass = true;
			for (String nm : _fileNames)
			{
				nm = nm.toLowerCase();
				if (nm.equals(name + nextNumber + ext))
				{
					pass = false;
					break;
				}
			}
		}
		
		return nextNumber;
	}
		
}
