package com.fendador.digitalpouch.util;

import java.awt.Desktop;
import java.lang.reflect.Method;

/**
 * Registers methods of a target object as the application's About and Quit handlers on Mac,
 * through java.awt.Desktop.
 */
public class OSXAdapter
{
	public static void setAboutHandler( final Object target, final Method handler )
	{
		Desktop.getDesktop().setAboutHandler( e -> invoke( target, handler ) );
	}

	/**
	 * The handler's boolean answer says whether to quit.
	 */
	public static void setQuitHandler( final Object target, final Method handler )
	{
		Desktop.getDesktop().setQuitHandler( ( e, response ) -> {
			if ( Boolean.TRUE.equals( invoke( target, handler ) ) )
				response.performQuit();
			else
				response.cancelQuit();
		} );
	}

	private static Object invoke( Object target, Method handler )
	{
		try
		{
			return handler.invoke( target );
		}
		catch ( Exception ex )
		{
			throw new RuntimeException( ex );
		}
	}
}
