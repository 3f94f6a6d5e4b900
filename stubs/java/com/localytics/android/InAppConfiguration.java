// Stand-in for the Localytics SDK's InAppConfiguration (not served by any registry); passed through only.
package com.localytics.android;

public class InAppConfiguration {
}
