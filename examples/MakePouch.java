/*
 * The README's example: the part of the program that chose the images, which is not part of this
 * project. It packs them into a pouch jar.
 *
 *   java -cp target/digitalpouch.jar examples/MakePouch.java OUT.jar IMAGE[=PROFILE]...
 */
import com.fendador.digitalpouch.core.MutableEnvelop;

import java.io.File;

public class MakePouch
{
	public static void main( String[] args ) throws Exception
	{
		MutableEnvelop envelop = new MutableEnvelop( args[0] );
		for ( int i = 1; i < args.length; i++ )
		{
			String[] imageAndProfile = args[i].split( "=", 2 );
			envelop.add( new File( imageAndProfile[0] ),
					imageAndProfile.length > 1 ? new File( imageAndProfile[1] ) : null );
		}
		envelop.stuffit();
	}
}
