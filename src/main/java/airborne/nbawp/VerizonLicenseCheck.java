/*
 * Reports the app licensed only when the license library returns status 0 or 1 for the keyword.
 * Emulator builds ("google_sdk" or "sdk") use the test-license call instead. Any other status, or
 * any Throwable, leaves the result false.
 */
package airborne.nbawp;

import android.content.Context;
import android.os.Build;

import com.verizon.vcast.apps.LicenseAuthenticator;

public class VerizonLicenseCheck {
	public static boolean checkValidity(Context context) {
		boolean isValid = false;
		
		try {
			LicenseAuthenticator licenseLib = new LicenseAuthenticator(context);
			int status = 0;
			if (Build.PRODUCT.equals("google_sdk")
						|| Build.PRODUCT.equals("sdk")) {
				// for emulators
				status = licenseLib.checkTestLicense(VersionDefinition.VERIZON_KEYWORD, 0);
			} else {
				status = licenseLib.checkLicense(VersionDefinition.VERIZON_KEYWORD);
			}
			switch (status) {
				case 0:
				case 1:
					isValid = true;
					break;
				default :
					detailedLicenseStatus(context, status);
					break;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
		return isValid;
	}
	
	private static void detailedLicenseStatus(Context context, int status) {
		switch (status) {
		default:
			return;
		}
	}
}
