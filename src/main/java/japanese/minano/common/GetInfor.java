/*
 * Holds the FTP host, user name and password used by DownloadHelper, all read once from native
 * methods when the class loads. The password has its first five characters dropped.
 */
package japanese.minano.common;

class GetInfor {
	private static String password = "";
	private static String userName="";
	private static String hostName="";
	static {
		System.loadLibrary("hello-jni");
		password = adfjaksldjflkKAJSjdkl();
		password = password.substring(5);
		userName=getUser();
		hostName=getHost();
	}

	static String getPassword(){
		return password;
	}

	static String getUserName(){return userName;};
	static String getHostName(){return hostName;};
	private static native String adfjaksldjflkKAJSjdkl();
	private static native String getHost();
	private static native String getUser();
}
