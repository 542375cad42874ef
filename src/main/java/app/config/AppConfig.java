/*
 * Holds fixed build constants: debug off, the package name, release build type, flavor, version
 * code and name, and a build code.
 */
package app.config;

public final class AppConfig {
	public static final boolean DEBUG = false;
	public static final String PACKAGE_NAME = "com.example.go.baodian.jichu";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "jichu";
	public static final int VERSION_CODE = 3;
	public static final String VERSION_NAME = "1.0";
	public static final String BUILD_CODE = "Bd13";
}
