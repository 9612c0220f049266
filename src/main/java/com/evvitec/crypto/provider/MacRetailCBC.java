/*
 * Computes an 8-byte MAC over everything fed to the update methods: bytes are collected in a
 * growing buffer, and at doFinal the whole buffer goes to DesMech with ANSIMAC mode, OPAD padding
 * and an all-zero IV. engineInit must come first; it accepts only a SecretKey3Des, stores it and
 * empties the buffer, while engineReset empties the buffer and keeps the key.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.des.DesMech;
import com.evvitec.crypto.des.DesMode;
import com.evvitec.crypto.des.DesType;
import com.evvitec.crypto.pad.PadMode;

import java.security.InvalidParameterException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

public class MacRetailCBC extends MacSpi {

	private byte[] _buffer=new byte[256];
	private boolean _initialized=false;
	private int _usedbuffer=0;

	private SecretKey3Des _key=null;

	public void engineUpdate(byte b) {

		if (!_initialized) {
			throw new InvalidParameterException("Mac not initialised");
		}

		// Capacity doubles when the buffer is full, so a 257th byte grows it from 256 to 512.
		if (_usedbuffer == _buffer.length) {
			// expand buffer
			byte[] tmp=new byte[2*_buffer.length];
			System.arraycopy(_buffer,0,tmp,0,_usedbuffer);
			_buffer=tmp;
		}

		_buffer[_usedbuffer++]=b;

	}

	public void engineUpdate(byte[] b, int offset, int length) {

		if (!_initialized) {
			throw new InvalidParameterException("Mac not initialised");
		}

		// Doubles until the data fits with a byte to spare; 200 used plus 56 new gives 256, which
		// is not below 256, so the buffer grows to 512.
		while (_usedbuffer + length >= _buffer.length) {
			// expand buffer
			byte[] tmp=new byte[2*_buffer.length];
			System.arraycopy(_buffer,0,tmp,0,_usedbuffer);
			_buffer=tmp;
		}

		System.arraycopy(b,offset,_buffer,_usedbuffer,length);
		_usedbuffer+=length;
	}

	public void engineInit(Key key, AlgorithmParameterSpec
			params) {

		if (!(key instanceof SecretKey3Des)) {
			throw new InvalidParameterException("wrong key format");
		}

		_key=(SecretKey3Des)key;

		_usedbuffer=0;
		_initialized=true;

	}

	public int engineGetMacLength() {
		return 8;
	}

	public void engineReset() {
		_usedbuffer=0;
	}

	public byte[] engineDoFinal() {

		if (!_initialized || _key==null) {
			throw new InvalidParameterException("Mac not initialised");
		}

		byte[] b=new byte[8];
		byte[] deskey = _key.getEncoded();

		byte[] iv = {0,0,0,0,0,0,0,0};

		try {
			// Only the first _usedbuffer bytes are processed, and any failure inside DesMech is
			// rethrown as InvalidParameterException carrying its message.
			b=DesMech.des_mes(DesType.DES,DesMode.ANSIMAC,PadMode.OPAD,deskey,iv,_buffer,_usedbuffer);
		} catch (Exception e) {
			throw new InvalidParameterException(e.getMessage());
		}

		return b;

	}


}
