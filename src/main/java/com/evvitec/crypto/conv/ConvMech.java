/*
 * One-shot wrapper over ConvState: it starts a state for the algorithm, mode, key and IV, runs the
 * whole message through it, and returns a copy trimmed to the number of bytes produced.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.pad.PadMode;

/**
 * A simple API to encrypt, decrypt or MAC a message in one call.
 * 
 */
public class ConvMech {
	/**
	 * Processes the whole of <code>data</code>.
	 * 
	 * @param convtype algorithm to be used
	 * @param mode the convmode to be used
	 * @param pmode padding mode to use
	 * @param key the key (or keys if using triple DES)
	 * @param iv the initialization vector (ignored by ECB and MAC)
	 * @param data the message
	 * @return an array of bytes containing the result
	 * @throws ConvException
	 */
	public static byte[] conv_mes(ConvType convtype, ConvMode mode, PadMode pmode, byte[] key, byte[] iv, byte[] data)
			throws ConvException {
		ConvState state = ConvState.conv_start_mode(convtype, mode, key, iv);
		// The buffer is two blocks longer than the input; rlen records how much of it is filled.
		byte[] output = new byte[data.length + 2 * state.blocksize()];
		int rlen;

		int modeValue = mode.toInt();
		// Modes are compared by number. The CFB and OFB modes send the data through conv_do_mode,
		// and the stop call gets only the output and its length; every other mode hands all the
		// data to conv_stop_mode.
		if (modeValue == ConvMode.CFBE.toInt() || modeValue == ConvMode.CFBD.toInt()
				|| modeValue == ConvMode.OFB.toInt()) {
			// CFB and OFB output everything in conv_do_mode
			rlen = state.conv_do_mode(data, 0, data.length, output, 0);
			state.conv_stop_mode(pmode, output, rlen);
		} else {
			rlen = state.conv_stop_mode(pmode, data, 0, data.length, output, 0);
		}

		byte[] res = new byte[rlen];
		System.arraycopy(output, 0, res, 0, rlen);
		return res;
	}
}
