/*
 * Wraps an input stream and reverses XOROutputStream when reading. Each byte from read() is XOR-ed
 * with encryptCode at its position modulo the key length, for the first totalByteToEncrypt bytes,
 * or for all bytes when that limit is negative.
 */
package com.samsung.msci.aceh.module.quran.utility;

import com.samsung.islamicservicessdk.Logger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class XORBufferedInputStream extends BufferedInputStream {
	private byte[] encryptCode;
	private int totalByteToEncrypt;
	private int encryptByte = -1;

	public XORBufferedInputStream(InputStream in, byte[] encryptCode, int totalByteToEncrypt) throws FileNotFoundException {
		super(in);
		this.encryptCode = encryptCode;
		this.totalByteToEncrypt = totalByteToEncrypt;
		this.encryptByte = -1;
	}

	/**
	 * This method closes the input stream
	 */
	public void close() {
		try {
			super.close();
		} catch (IOException e) {
			Logger.elog(e.getMessage(), XORBufferedInputStream.class);
		}
	}

	public int read() throws IOException {
		int readedByte = super.read();
		if (readedByte < 0) {
			return readedByte;
		}
		
		// The counter starts at -1, so the first byte uses key index 0. End of stream returns
		// before the counter advances.
		encryptByte++;
		if (totalByteToEncrypt < 0 || encryptByte < totalByteToEncrypt) {
			readedByte = readedByte ^ encryptCode[(encryptByte % encryptCode.length)];
		}
		
		return readedByte;
	}
}
