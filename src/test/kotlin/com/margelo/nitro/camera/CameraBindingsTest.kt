package com.margelo.nitro.camera

import com.margelo.nitro.core.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CameraBindingsTest {
  private class Device : HybridCameraDeviceSpec() {
    override fun createCxxPart() = throw UnsupportedOperationException()
  }

  private class Config : HybridCameraSessionConfigSpec() {
    override fun createCxxPart() = throw UnsupportedOperationException()
  }

  /** The README's example: the caller's implementation of the spec. */
  private class Cameras(private val devices: Array<HybridCameraDeviceSpec>) : HybridCameraDeviceFactorySpec() {
    private val listeners = mutableListOf<(Array<HybridCameraDeviceSpec>) -> Unit>()
    override var userPreferredCamera: HybridCameraDeviceSpec = devices.first()
    override val cameraDevices = devices
    override val supportedMultiCamDeviceCombinations = arrayOf(devices)
    override fun getCameraForId(id: String) = devices.first()
    override fun getDefaultCamera(position: CameraPosition) = devices.first()
    override fun getSupportedExtensions(camera: HybridCameraDeviceSpec) =
      Promise<Array<HybridCameraExtensionSpec>>().apply { resolve(emptyArray()) }
    override fun addOnCameraDevicesChangedListener(listener: (devices: Array<HybridCameraDeviceSpec>) -> Unit): ListenerSubscription {
      listeners += listener
      listener(devices)
      return ListenerSubscription { listeners -= listener }
    }

    fun addFromNative(listener: Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__): ListenerSubscription =
      javaClass.superclass.getDeclaredMethod("addOnCameraDevicesChangedListener_cxx", Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__::class.java)
        .apply { isAccessible = true }
        .invoke(this, listener) as ListenerSubscription
  }

  @Test
  fun aSessionConnectionWrapsAKotlinCallback() {
    val device = Device()
    val selected = mutableListOf<HybridCameraSessionConfigSpec>()
    val connection = CameraSessionConnection(device, arrayOf(), arrayOf(), 1.0, null) { config: HybridCameraSessionConfigSpec -> selected += config }
    val config = Config()
    connection.onSessionConfigSelected!!.invoke(config)
    assertEquals(listOf(config), selected)
    assertNull(CameraSessionConnection(device, arrayOf(), arrayOf(), null, null, null as ((HybridCameraSessionConfigSpec) -> Unit)?).onSessionConfigSelected)

    val output = CameraOutputConfiguration()
    val a = CameraSessionConnection(device, arrayOf(output), arrayOf(), 2.0, 0.5, connection.onSessionConfigSelected)
    val b = CameraSessionConnection(device, arrayOf(output), arrayOf(), 2.0, 0.5, connection.onSessionConfigSelected)
    assertEquals(a, b)
    assertEquals(a.hashCode(), b.hashCode())
  }

  @Test
  fun theFactoryTakesListenersFromNativeCode() {
    val devices = arrayOf<HybridCameraDeviceSpec>(Device())
    val cameras = Cameras(devices)
    var seen: Array<HybridCameraDeviceSpec>? = null
    cameras.addFromNative(object : Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__ {
      override fun invoke(devices: Array<HybridCameraDeviceSpec>) {
        seen = devices
      }
    })
    assertSame(devices, seen)
    assertEquals("[HybridObject CameraDeviceFactory]", cameras.toString())
  }

  @Test
  fun pixelFormatsCarryTheirWireValues() {
    assertEquals(0, PixelFormat.UNKNOWN.value)
    assertEquals(10, PixelFormat.RGB_BGRA_8_BIT.value)
    assertEquals(20, PixelFormat.PRIVATE.value)
    assertEquals((0..20).toList(), PixelFormat.values().map { it.value })
  }
}
