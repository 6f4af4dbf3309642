/**
 * AppInfo contains static data for the MyPrivacyKey application.
**/

public final class AppInfo {
	/** Constants describing the application and its origin. */
	static final String[] APP_INFO = new String[] {
		"MyPrivacyKey",
		"Version 0.1, Build 123",
		"Build Time: 2008/01/30 13:18:26",
		"\u00A9 Example Software Co. 2007",
		"All rights reserved."
	};
}
