// Stand-in for the Nitro core's HybridObject (not served): the Kotlin half of an object whose
// other half lives in C++. Here no native library is loaded, so the C++ half is never created.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  /** Creates this object's handle on its C++ half; each spec class makes its own. */
  protected abstract fun createCxxPart(): CxxPart

  abstract class CxxPart(val javaPart: HybridObject) {
    /** Implemented in C++ by the generated spec; it is not called here, where no native code loads. */
    protected abstract fun initHybrid(): HybridData
  }
}
