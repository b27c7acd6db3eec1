/*
 * STAND-IN for Verizon's VCAST licence library and its licence server, which can't be had here.
 * It always refuses: every check answers NOT_LICENSED, never the valid statuses 0 or 1.
 */
package com.verizon.vcast.apps;

import android.content.Context;

public class LicenseAuthenticator
{
	public static final int NOT_LICENSED = 2;

	public LicenseAuthenticator(Context context)
	{
	}

	public int checkLicense(String keyword)
	{
		return NOT_LICENSED;
	}

	public int checkTestLicense(String keyword, int testStatus)
	{
		return NOT_LICENSED;
	}
}
