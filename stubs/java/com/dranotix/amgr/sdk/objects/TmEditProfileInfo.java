// Stand-in for the ticket account SDK's TmEditProfileInfo (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmEditProfileInfo {
}
