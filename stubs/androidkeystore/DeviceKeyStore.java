/*
 * A JCA provider registered under the AndroidKeyStore name that keeps generated AES keys in a
 * static in-memory map, so the keys vanish when the process ends, unlike Android's key store,
 * which keeps them on the device.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: AES keys made under an
 * alias, kept in memory while the program runs. The start and the tests install it.
 */
public final class DeviceKeyStore extends Provider {

	private static final long serialVersionUID = 1L;

	static final Map<String, Key> KEYS = new HashMap<String, Key>();

	public DeviceKeyStore() {
		super("AndroidKeyStore", "1.0", "device key store stand-in");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static void install() {
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new DeviceKeyStore());
	}

	public static final class Store extends KeyStoreSpi {
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		public int engineSize() {
			return KEYS.size();
		}

		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		public void engineLoad(InputStream stream, char[] password) {
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		public Date engineGetCreationDate(String alias) {
			return null;
		}

		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		protected void engineInit(SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		protected void engineInit(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Always makes a 32-byte key and ignores the spec's key size, purposes and block modes,
		 * which Android's key store honours and enforces.
		 */
		protected SecretKey engineGenerateKey() {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			KEYS.put(alias, key);
			return key;
		}
	}
}
