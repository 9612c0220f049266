package com.evvitec.crypto.minimal.keygeneration;

/**
 * <p>
 * A seed generator class that produces random seeds whenever called.
 * 
 */
public class SeedGenerator {
	/**
	 * Any exception from the platform generator is raised as IllegalStateException; the weak
	 * timing-based generator is not handed out in its place.
	 */
	public static byte[] generateSeed(int numBytes) {
		try {
			// try to load our Java standard SecureRandom and getSeed
			java.security.SecureRandom rnd = new java.security.SecureRandom();
			byte[] res = rnd.generateSeed(numBytes);
			return res;
		} 
		catch (Exception e) {
			throw new IllegalStateException("Platform seed generator failed", e);
		}
	}

	/**
	 * Gives one byte per 250 ms window, so 20 bytes take about 5 seconds.
	 */
	public static byte[] generateSeedWithThread(int numBytes) {
		byte[] res = new byte[numBytes];
		for (int pos = 0; pos < numBytes; pos++) {
			int time = 0;
			byte v = 0;
			// A new busy thread starts for each byte so that scheduling changes the loop count. It
			// is never joined.
			NoisyThread bt = new NoisyThread();
			Thread t = new Thread(null, bt, "NoisyThread");
			t.start();
			time = 0;
			// count loop iterations for 250 ms while the noisy thread runs
			final long l = System.currentTimeMillis() + 250;
			while (System.currentTimeMillis() < l) {
				time++;
			}
			// The count is reduced modulo 255, so the byte is 0..254.
			v = (byte) (time % 255);
			res[pos] = v; // getting a byte for each random seed
		}
		return res;
	}

	private static class NoisyThread implements Runnable {
		public final void run() {
			try {
				// 5 × 50 ms = 250 ms, the same length as the counting window.
				for (int i = 0; i < 5; i++)
					Thread.sleep(50);

			} catch (Exception e) {
			}
		}
	}
}
