package com.simple.note.app

import android.util.Base64
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Checks an Ed25519 signature given as Base64 (64 bytes) against a raw Base64 public key (32
 * bytes). Input that does not decode, or has the wrong length, does not verify.
 */
object ArEd25519Verifier {
  fun verifyEncoded(message: ByteArray, signature: String, publicKey: String): Boolean {
    val signatureBytes: ByteArray
    val publicKeyBytes: ByteArray
    try {
      signatureBytes = Base64.decode(signature, Base64.DEFAULT)
      publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT)
    } catch (_: IllegalArgumentException) {
      return false
    }
    if (signatureBytes.size != Ed25519PublicKeyParameters.KEY_SIZE * 2 ||
      publicKeyBytes.size != Ed25519PublicKeyParameters.KEY_SIZE
    ) {
      return false
    }
    return Ed25519Signer().run {
      init(false, Ed25519PublicKeyParameters(publicKeyBytes, 0))
      update(message, 0, message.size)
      verifySignature(signatureBytes)
    }
  }
}
