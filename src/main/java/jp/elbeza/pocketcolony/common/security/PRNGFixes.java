/*
 * apply() runs two steps in order: it seeds OpenSSL's generator through reflection, then puts
 * LinuxPRNGSecureRandomProvider first for SHA1PRNG and checks that a new SecureRandom picks it.
 * All engine instances share one read stream and one write stream to /dev/urandom, each opened
 * lazily under sLock. Either step throws SecurityException when it can't finish. Instances created
 * before apply() keep the provider they already had.
 */
package jp.elbeza.pocketcolony.common.security;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fixes for the weak default PRNG of Android 4.1 to 4.3 (API 16-18): seeds OpenSSL's PRNG from
 * /dev/urandom and installs a SecureRandom provider reading /dev/urandom as the most preferred
 * SHA1PRNG. Newer versions need neither, and apply() leaves them as they are.
 */
public final class PRNGFixes {

	private static final int VERSION_CODE_JELLY_BEAN = 16;
	private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;
	private static final File URANDOM_FILE = new File("/dev/urandom");
	/**
	 * Guards only the lazy opening of the two shared streams, so each direction is opened at most
	 * once per process.
	 */
	private static final Object sLock = new Object();
	private static DataInputStream sUrandomIn;
	private static OutputStream sUrandomOut;

	private PRNGFixes() {
	}

	/**
	 * @throws SecurityException when a fix can't be applied
	 */
	public static void apply() {
		applyOpenSSLFix();
		installLinuxPRNGSecureRandom();
	}

	private static void applyOpenSSLFix() throws SecurityException {
		// Only API 16 through 18 take the OpenSSL step; any other version returns at once.
		if (Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN || Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
			return;
		}
		try {
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			// NativeCrypto is reached by name through reflection, so a device without the class or
			// method fails here and ends as SecurityException.
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) generateSeed());
			int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
					.invoke(null, URANDOM_FILE.getPath(), 1024L);
			// RAND_load_file was asked for 1024 bytes, and any other count is treated as a
			// failure.
			if (bytesRead != 1024) {
				throw new IOException("Unexpected number of bytes read from Linux PRNG: " + bytesRead);
			}
		} catch (Exception e) {
			throw new SecurityException("Failed to seed OpenSSL PRNG", e);
		}
	}

	private static void installLinuxPRNGSecureRandom() throws SecurityException {
		if (Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
			return;
		}
		Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
		// The provider is inserted only when it isn't already first, so a repeated apply() leaves
		// the provider list as it is.
		if (providers == null || providers.length < 1 || !LinuxPRNGSecureRandomProvider.class.equals(providers[0].getClass())) {
			Security.insertProviderAt(new LinuxPRNGSecureRandomProvider(), 1);
		}
		// A fresh default SecureRandom shows which provider callers get when they name no
		// algorithm.
		SecureRandom rng = new SecureRandom();
		if (!LinuxPRNGSecureRandomProvider.class.equals(rng.getProvider().getClass())) {
			throw new SecurityException("new SecureRandom() backed by wrong Provider: " + rng.getProvider().getClass());
		}
	}

	private static class LinuxPRNGSecureRandomProvider extends Provider {
		LinuxPRNGSecureRandomProvider() {
			super("LinuxPRNG", 1.0, "A Linux-specific random number provider that uses /dev/urandom");
			put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
			put("SecureRandom.SHA1PRNG ImplementationType", "Software");
		}
	}

	/** SecureRandom engine reading /dev/urandom; seeds given to it are mixed in by writing them there. */
	public static class LinuxPRNGSecureRandom extends SecureRandomSpi {
		/**
		 * Set by the finally block even when the write fails, so engineNextBytes seeds each
		 * instance at most once.
		 */
		private boolean mSeeded;

		@Override
		protected void engineSetSeed(byte[] bytes) {
			try {
				OutputStream out;
				synchronized (sLock) {
					if (sUrandomOut == null) {
						sUrandomOut = new FileOutputStream(URANDOM_FILE);
					}
					out = sUrandomOut;
				}
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				// some devices don't allow writing to /dev/urandom: the seed is then left out
			} finally {
				mSeeded = true;
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			if (!mSeeded) {
				// When an instance is used before it was ever seeded, generateSeed is written to
				// /dev/urandom before the first read.
				engineSetSeed(generateSeed());
			}
			try {
				DataInputStream in;
				synchronized (sLock) {
					if (sUrandomIn == null) {
						sUrandomIn = new DataInputStream(new FileInputStream(URANDOM_FILE));
					}
					in = sUrandomIn;
				}
				// Locking the shared stream keeps each readFully in one piece when several engines
				// read at once; readFully blocks until the whole array is filled.
				synchronized (in) {
					in.readFully(bytes);
				}
			} catch (IOException e) {
				// A failed read can't be skipped the way a failed write is, because there would be
				// no bytes to return.
				throw new SecurityException("Failed to read from " + URANDOM_FILE, e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int size) {
			byte[] seed = new byte[size];
			engineNextBytes(seed);
			return seed;
		}
	}

	/** Seed made of the time, the process and the device: mixed in, not relied on alone. */
	private static byte[] generateSeed() {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			// Two longs and two ints give 8+8+4+4 = 24 fixed bytes, followed by the
			// variable-length fingerprint and serial text.
			out.writeLong(System.currentTimeMillis());
			out.writeLong(System.nanoTime());
			out.writeInt(Process.myPid());
			out.writeInt(Process.myUid());
			out.write((Build.FINGERPRINT + Build.SERIAL).getBytes("UTF-8"));
			out.close();
			return buf.toByteArray();
		} catch (IOException e) {
			throw new SecurityException("Failed to generate seed", e);
		}
	}
}
