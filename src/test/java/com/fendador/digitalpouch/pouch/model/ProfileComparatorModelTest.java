/*
 * Checks the pass or fail icon and status the comparator model shows for a monitor profile of a
 * given age.
 */
package com.fendador.digitalpouch.pouch.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendador.digitalpouch.Fixtures;
import com.fendador.digitalpouch.core.IccProfileAdaptor;
import com.fendador.digitalpouch.util.Toolkit;

import org.junit.jupiter.api.Test;

class ProfileComparatorModelTest
{
	private static void assertState( IccProfileAdaptor active, String icon, String status )
	{
		// The second argument is left null; only the active profile decides the result here.
		ProfileComparatorModel model = new ProfileComparatorModel( active, null );
		assertTrue( model.getIcon().getDescription().endsWith( icon ) );
		assertEquals( Toolkit.getLocalizedMessage( status ), model.getStatus() );
	}

	@Test
	void passesAMonitorProfileAtMostThirtyDaysOld()
	{
		// The limit is inclusive: 30 days old passes, 31 fails, and no monitor profile at all
		// fails.
		assertState( new IccProfileAdaptor( Fixtures.srgbDaysOld( 30 ) ), "/green_check.png", "ProfileComparator.Pass" );
		assertState( new IccProfileAdaptor( Fixtures.srgbDaysOld( 31 ) ), "/red_x.png", "ProfileComparator.Fail" );
		assertState( null, "/red_x.png", "ProfileComparator.Fail" );
	}
}
