// Stand-in for the BuildConfig that Gradle generates for the react-native-screens library, whose
// sources (node_modules) this build compiles without Gradle.
package com.swmansion.rnscreens;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.swmansion.rnscreens";

  private BuildConfig() {}
}
