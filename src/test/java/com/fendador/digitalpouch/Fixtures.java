package com.fendador.digitalpouch;

import static org.junit.jupiter.api.Assertions.fail;

import com.fendador.digitalpouch.core.MutableEnvelop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.SwingUtilities;

/**
 * Test images and profiles, pouches made by MutableEnvelop, and a way to run test code inside a
 * pouch as the viewer runs there.
 */
public final class Fixtures
{
	public static final ICC_Profile LINEAR = ICC_Profile.getInstance( ColorSpace.CS_LINEAR_RGB );
	/** The monitor profile's file, as the native helper's setting names it. */
	public static final File MONITOR = new File( System.getenv( "DIGITALPOUCH_MONITOR_PROFILE" ) );

	/** The JDK's sRGB profile, created at noon the given number of days ago. */
	public static ICC_Profile srgbDaysOld( int days )
	{
		return daysOld( ICC_Profile.getInstance( ColorSpace.CS_sRGB ), days );
	}

	/** A copy of the profile, created at noon the given number of days ago. */
	public static ICC_Profile daysOld( ICC_Profile profile, int days )
	{
		byte[] data = profile.getData();
		LocalDate date = LocalDate.now().minusDays( days );
		int[] fields = { date.getYear(), date.getMonthValue(), date.getDayOfMonth(), 12, 0, 0 };
		for ( int i = 0; i < fields.length; i++ )
		{
			data[24 + 2 * i] = (byte) ( fields[i] >> 8 );
			data[25 + 2 * i] = (byte) fields[i];
		}
		return ICC_Profile.getInstance( data );
	}

	/** Makes the profile the active monitor's; null leaves the monitor without one. */
	public static void setMonitor( ICC_Profile profile ) throws Exception
	{
		MONITOR.delete();
		if ( profile != null )
			profile.write( MONITOR.getPath() );
	}

	public static File write( File file, ICC_Profile profile ) throws Exception
	{
		profile.write( file.getPath() );
		return file;
	}

	/**
	 * An RGB image in the profile's colour space, grey left in its left half and right in its
	 * right half, written as a JPEG with the profile embedded, or as a TIFF.
	 */
	public static File image( File file, String format, ICC_Profile profile, int width, int height, int left, int right )
		throws Exception
	{
		ComponentColorModel model = new ComponentColorModel( new ICC_ColorSpace( profile ), false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_BYTE );
		WritableRaster raster = model.createCompatibleWritableRaster( width, height );
		for ( int y = 0; y < height; y++ )
			for ( int x = 0; x < width; x++ )
				for ( int band = 0; band < 3; band++ )
					raster.setSample( x, y, band, x < width / 2 ? left : right );
		BufferedImage image = new BufferedImage( model, raster, false, null );
		ImageWriter writer = ImageIO.getImageWritersByFormatName( format ).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		file.getParentFile().mkdirs();
		try ( ImageOutputStream out = ImageIO.createImageOutputStream( file ) )
		{
			writer.setOutput( out );
			writer.write( null, new IIOImage( image, null, writer.getDefaultImageMetadata( new ImageTypeSpecifier( image ), param ) ), param );
		}
		return file;
	}

	/**
	 * A pouch of three images: a.jpg with an embedded linear profile, another a.jpg and b.tif,
	 * both with the linear profile as lin.icc.
	 */
	public static File makePouch( File dir ) throws Exception
	{
		File profile = write( new File( dir, "lin.icc" ), LINEAR );
		File pouch = new File( dir, "pouch.jar" );
		MutableEnvelop envelop = new MutableEnvelop( pouch.getPath() );
		envelop.add( image( new File( dir, "a.jpg" ), "jpeg", LINEAR, 160, 80, 64, 255 ), null );
		envelop.add( image( new File( dir, "sub/a.jpg" ), "jpeg", LINEAR, 120, 90, 255, 64 ), profile );
		envelop.add( image( new File( dir, "b.tif" ), "tiff", LINEAR, 90, 120, 64, 64 ), profile );
		envelop.stuffit();
		return pouch;
	}

	/**
	 * Runs the static method of the test class inside the pouch: the project's classes and the
	 * tests' own come from a class loader over the pouch jar, so that Envelop reads its content.
	 */
	public static void inPouch( File pouch, Class<?> test, String method ) throws Throwable
	{
		URL tests = Fixtures.class.getProtectionDomain().getCodeSource().getLocation();
		try ( URLClassLoader loader = new URLClassLoader( new URL[] { pouch.toURI().toURL(), tests }, Fixtures.class.getClassLoader() )
		{
			protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
			{
				synchronized ( getClassLoadingLock( name ) )
				{
					Class<?> loaded = findLoadedClass( name );
					if ( loaded == null && name.startsWith( "com.fendador." ) )
						loaded = findClass( name );
					return loaded != null ? loaded : super.loadClass( name, resolve );
				}
			}
		} )
		{
			Method run = loader.loadClass( test.getName() ).getDeclaredMethod( method );
			run.setAccessible( true );
			run.invoke( null );
		}
		catch ( InvocationTargetException e )
		{
			throw e.getCause();
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> {
				for ( Window window : Window.getWindows() )
					window.dispose();
			} );
		}
	}

	public static void await( BooleanSupplier condition ) throws Exception
	{
		for ( int i = 0; i < 300 && !condition.getAsBoolean(); i++ )
			Thread.sleep( 100 );
		if ( !condition.getAsBoolean() )
			fail( "timed out" );
	}

	/** The first component of the type below the container that matches, or null. */
	public static <T extends Component> T find( Component root, Class<T> type, Predicate<T> which )
	{
		if ( type.isInstance( root ) && which.test( type.cast( root ) ) )
			return type.cast( root );
		if ( root instanceof Container )
			for ( Component child : ( (Container) root ).getComponents() )
			{
				T found = find( child, type, which );
				if ( found != null )
					return found;
			}
		return null;
	}

	/** Waits for a showing window that holds a matching component, and returns that component. */
	public static <T extends Component> T showing( Class<T> type, Predicate<T> which ) throws Exception
	{
		Object[] found = new Object[1];
		await( () -> {
			for ( Window window : Window.getWindows() )
				if ( window.isShowing() && ( found[0] = find( window, type, which ) ) != null )
					return true;
			return false;
		} );
		return type.cast( found[0] );
	}
}
