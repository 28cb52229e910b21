// Stand-in for Splunk MINT's crash-report client (com.splunk.mint.Mint): no crash service here,
// breadcrumbs only go to the log.
package com.splunk.mint;

import timber.log.Timber;

public class Mint {
	public static void leaveBreadcrumb(String breadcrumb) {
		Timber.d("Breadcrumb: %s", breadcrumb);
	}
}
