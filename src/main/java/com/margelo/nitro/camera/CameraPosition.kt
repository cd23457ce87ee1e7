package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class CameraPosition(@DoNotStrip @Keep val value: Int) {
  BACK(0),
  FRONT(1),
  EXTERNAL(2);
}
