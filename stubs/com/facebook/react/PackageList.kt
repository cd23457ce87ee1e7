// Stand-in for the PackageList that React Native's Gradle plugin generates from autolinking.
// The autolinked libraries (push SDK bridge, screens) register no module this project uses here.
package com.facebook.react

import android.app.Application

class PackageList(@Suppress("unused") private val application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = ArrayList()
}
