/*
 * Checks that the licence check, run against the application context, answers false in this test
 * environment.
 */
package airborne.nbawp;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
	@Test
	public void theLicenceServerStandInRefuses()
	{
		assertFalse(VerizonLicenseCheck.checkValidity(RuntimeEnvironment.getApplication()));
	}
}
