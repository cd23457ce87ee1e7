// Device stand-in: Android's key store, the "AndroidKeyStore" JCA provider, which a JVM doesn't
// have. Its EC key pairs are real, made by the JVM for the alias and curve of a
// KeyGenParameterSpec, and kept for the life of the process as a device keeps them.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import org.bouncycastle.jce.provider.BouncyCastleProvider

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Android key store stand-in") {
  init {
    put("KeyStore.AndroidKeyStore", Store::class.java.name)
    put("KeyPairGenerator.EC", EcKeyPairGenerator::class.java.name)
  }

  private class Entry(val keyPair: KeyPair, val certificate: Certificate, val created: Date)

  /** Stands where Android's self-signed certificate does: it carries the public key. */
  private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
    /**
     * Gives only the encoded public key, while Android gives a self-signed X.509 certificate;
     * since this class does not extend X509Certificate, a cast to it fails.
     */
    override fun getEncoded(): ByteArray = key.encoded

    override fun verify(key: PublicKey) = throw UnsupportedOperationException("Not a signed certificate")

    override fun verify(key: PublicKey, sigProvider: String) = verify(key)

    override fun toString(): String = "PublicKeyCertificate(${key.algorithm})"

    override fun getPublicKey(): PublicKey = key
  }

  class Store : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
      throw UnsupportedOperationException("The Android key store is not exported")

    /**
     * Gives a JVM private key whose getEncoded returns the key bytes, while private keys from
     * Android's key store return null there.
     */
    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.keyPair?.private

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
      entries[alias]?.let { arrayOf(it.certificate) }

    override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate

    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

    /**
     * Android imports keys given with a KeyProtection, but every import throws here.
     */
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
      throw UnsupportedOperationException("Keys are made by the key store's own generator")

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
      throw UnsupportedOperationException("Keys are made by the key store's own generator")

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
      throw UnsupportedOperationException("Keys are made by the key store's own generator")

    override fun engineDeleteEntry(alias: String) {
      entries.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

    override fun engineSize(): Int = entries.size

    override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? =
      entries.entries.firstOrNull { it.value.certificate == cert }?.key
  }

  class EcKeyPairGenerator : KeyPairGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun initialize(keysize: Int, random: SecureRandom?) =
      throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
      spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
    }

    override fun generateKeyPair(): KeyPair {
      val spec = checkNotNull(spec) { "Not initialized" }
      // Only the alias and the curve are read from the spec, so purposes, digests and
      // user-authentication settings that Android enforces are ignored.
      val curve = spec.algorithmParameterSpec as? ECGenParameterSpec ?: ECGenParameterSpec("secp256r1")
      val keyPair = KeyPairGenerator.getInstance("EC", BouncyCastleProvider()).apply { initialize(curve) }.generateKeyPair()
      entries[spec.keystoreAlias] = Entry(keyPair, PublicKeyCertificate(keyPair.public), Date())
      return keyPair
    }
  }

  private companion object {
    val entries: MutableMap<String, Entry> = Collections.synchronizedMap(linkedMapOf())
  }
}
