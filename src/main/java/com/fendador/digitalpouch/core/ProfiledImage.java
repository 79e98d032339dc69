/*
 * Wraps an image URL together with an ICC color profile. On demand it opens an ImageIO reader
 * chosen by the file suffix. If the image metadata carries an embedded profile, that profile
 * replaces the one given at construction. An inner progress listener passes the reader's events on
 * to registered ProfiledImageListener objects, naming this instance as the image. getProfile calls
 * the synchronized prepareImage when no profile is set, and prepareImage builds the reader only
 * while none exists.
 */
package com.fendador.digitalpouch.core;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class ProfiledImage {
	/**
	 * Turns ImageIO read-progress callbacks into ProfiledImageListener calls; as an inner class it
	 * passes the enclosing ProfiledImage, not the reader, to each listener.
	 */
	private class ImageListener extends IIOReadProgressListenerAdaptor {

		public void imageProgress(ImageReader source, float percentageDone) {
			// Walks the shared ArrayList directly, so listeners must not be added or removed from
			// inside a callback, or the iterator fails.
			Iterator iterator = mListeners.iterator();
			while(iterator.hasNext()) {
				ProfiledImageListener li = (ProfiledImageListener) iterator.next();
				// percentageDone runs from 0 to 100 as a float; the int cast truncates, so 99.7 is
				// reported as 99.
				li.loadProgress(ProfiledImage.this, (int) percentageDone);
			}
		}

		public void imageComplete(ImageReader source) {
			Iterator iterator = mListeners.iterator();
			while(iterator.hasNext()) {
				ProfiledImageListener li = (ProfiledImageListener) iterator.next();
				li.loadCompleted(ProfiledImage.this);
			}
		}

		public void imageStarted(ImageReader source, int imageIndex) {
			Iterator iterator = mListeners.iterator();
			while(iterator.hasNext()) {
				ProfiledImageListener li = (ProfiledImageListener) iterator.next();
				li.loadStarted(ProfiledImage.this);
			}
		}

	}
	private BufferedImage mImage = null;
	/**
	 * Starts as the profile passed in, possibly null; prepareImage overwrites it when the image
	 * metadata holds an embedded profile.
	 */
	private ICC_Profile mProfile;
	/**
	 * Becomes true only when mProfile was taken from the image metadata.
	 */
	private boolean mIsEmbeddedProfile = false;
	private final URL mURL;
	private ColorSpaceType mColorSpaceType = null;
	/**
	 * Stays null until prepareImage succeeds; once set, later prepareImage calls do nothing.
	 */
	private ImageReader mReader = null;
	private Dimension mOptionalSize = null;
	private ArrayList mListeners = new ArrayList();
	static int foobar = 0;

	/**
	 * A null profile is allowed; getProfile then loads the reader to look for a profile embedded
	 * in the image.
	 */
	public ProfiledImage(URL source, ICC_Profile profile) {
		mProfile = profile;
		mURL = source;
	}

	/**
	 * Disposes the reader, which can hold native resources, when the object is collected; the
	 * source URL must be non-null because its path is printed first.
	 */
	protected void finalize() throws Throwable {
		System.out.println("finalizing " +this.getSource().getFile());
		if(mReader!=null) {
			mReader.dispose();
		}
		super.finalize();
	}

	private ProfiledImage(URL source, ICC_Profile profile, Dimension size) {
		this(source, profile);
		mOptionalSize = size;
	}

	/**
	 * Reads the ICC profile from the stream at the profile URL; a null URL leaves the profile null
	 * and defers to an embedded one.
	 */
	public ProfiledImage(URL source, URL profile) throws IOException {
		this(source, profile != null ? ICC_Profile.getInstance(profile.openStream()) : null);
	}


	public ProfiledImage(URL source) {
		this(source, (ICC_Profile) null);
	}

	public URL getSource() {
		return mURL;
	}

	public void addProgressListener(ProfiledImageListener listener) {
		mListeners.add(listener);
	}

	public void removeProgressListener(ProfiledImageListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Keeps the text after the last slash of the URL path, so "/img/a.jpg" gives "a.jpg"; with no
	 * slash, lastIndexOf gives -1 and the whole path is returned.
	 */
	public String getName() {
		String fullName = getSource().getFile();
		return fullName.substring(fullName.lastIndexOf('/')+1);
	}

	/**
	 * With no profile yet, the reader is prepared so an embedded profile can fill mProfile; the
	 * result is still null if the image has none.
	 */
	public ICC_Profile getProfile() {
		if(mProfile == null) {
			prepareImage();
		}
		return mProfile;
	}

	/**
	 * Synchronized like prepareImage, so the check sees a consistent mImage across threads.
	 */
	public synchronized boolean isLoaded() {
		return mImage != null;
	}

	/**
	 * Encodes the image as a JPEG to the given file path; an encoder or file error is printed
	 * rather than thrown.
	 */
	public void save(BufferedImage image, String name) {
		try(BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(name))) {
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
			int quality =50;
			quality = Math.max(0,Math.min(quality,100));
			// The 0 to 100 quality scale maps to the encoder's 0.0 to 1.0 range, so 50 becomes
			// 0.5.
			param.setQuality((float)quality/100.0f,false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(image);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void setImage(BufferedImage image) {
		mImage = image;
	}

	/**
	 * Each subsampling factor is the ceiling of source size over target size, so the result fits
	 * inside size. A 4000x3000 image into 1000x1000 gives factors 4 and 3, which read as
	 * 1000x1000. mReader must already be set by prepareImage.
	 */
	private BufferedImage readScaled(Dimension size) throws IOException {
		int xSubsampling = (int) Math.ceil(mReader.getWidth(0) / size.getWidth());
		int ySubsampling = (int) Math.ceil(mReader.getHeight(0) / size.getHeight());
		ImageReadParam param = mReader.getDefaultReadParam();
		param.setSourceSubsampling(xSubsampling, ySubsampling, 0, 0);
		BufferedImage  image = mReader.read(0,param);
		System.out.println("Size = " +size+", maxSize = "+", w = " +image.getWidth()+", h = " +image.getHeight());

		return image;

	}


	protected synchronized void prepareImage() {
		try {
			if(mReader==null) {

				long start = System.currentTimeMillis();
				ImageInputStream input = ImageIO.createImageInputStream(new BufferedInputStream(getSource().openStream()));
				// The reader is picked by the URL's suffix; if no reader handles that format,
				// next() throws, and the error is rethrown as a RuntimeException below.
				mReader = ImageIO.getImageReadersByFormatName(getSourceSuffix()).next();
				mReader.setInput(input);
				System.out.println("image preparation took " +(System.currentTimeMillis()-start)+ "ms");

				// The listener is registered before any image read so that loadStarted reaches the
				// listeners.
				mReader.addIIOReadProgressListener(new ImageListener());
				try {
					start = System.currentTimeMillis();
					// Only the metadata of image 0 is examined; an IIOException while reading it
					// is ignored, keeping the profile given at construction.
					ICC_Profile profile = extractEmbeddedProfile(mReader.getImageMetadata(0));
					System.out.println("profile extraction took " +(System.currentTimeMillis()-start)+ "ms");
					if (profile != null) {
						mIsEmbeddedProfile = true;
						mProfile = profile;
					}
				}catch(IIOException ex) {}
			}
		} catch(Exception e) {
			// Any other failure, such as the URL not opening, surfaces unchecked, and mReader may
			// still be null, so a later call tries again.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks for a collection on a separate thread so the caller does not wait on System.gc.
	 */
	private void runGarbageCollector() {
		(new Thread(new Runnable() {

			public void run() {
				System.gc();
			}
		})).start();
	}

	/**
	 * Returns the text after the last dot of the URL path, so "photo.JPG" gives "JPG"; with no dot
	 * the whole path is returned.
	 */
	private String getSourceSuffix() {
		int lastDot = getSource().getFile().lastIndexOf(".");
		return getSource().getFile().substring(lastDot+1);

	}
	/**
	 * Tries each metadata format in turn, walking JPEGvariety, then app0JFIF, then app2ICC, and
	 * returns that node's user object as the profile. A missing node or a wrong object type in one
	 * format is caught and the next format is tried; if no format yields a profile, null is
	 * returned.
	 */
	private ICC_Profile extractEmbeddedProfile(IIOMetadata metaData) {
		String[] formats = metaData.getMetadataFormatNames();
		for(int i=0; i<formats.length; i++) {
			IIOMetaDataNodeAdaptor node = new IIOMetaDataNodeAdaptor(
					(IIOMetadataNode) metaData.getAsTree(formats[i]));
			try {
				IIOMetaDataNodeAdaptor profile = node.findNodeByTagName(
						"JPEGvariety").findNodeByTagName("app0JFIF").findNodeByTagName(
								"app2ICC");
				if (profile == null) {continue;}

				return (ICC_Profile) profile.getUserObject();
			} catch(Exception e) {

			}
		}
		return null;
	}

}
