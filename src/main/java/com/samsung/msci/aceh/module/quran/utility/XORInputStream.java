package com.samsung.msci.aceh.module.quran.utility;

import com.samsung.islamicservicessdk.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class XORInputStream extends InputStream {
	private int temp;
	private InputStream inputStream;
	private byte[] encryptionCode;
	private int totalByteToEncryptStream;
	private static int encryptByte = -1;

	/**
	 * This constructs the object to be ready for the decryption.
	 *
	 * @param in
	 *            the input stream.
	 * @param encryptionCode
	 *            the encryption code array.
	 * @param totalByteToEncryptStream
	 *            the total number of bytes to decrypt back.
	 * @throws FileNotFoundException
	 *             if the file not found.
	 */
	public XORInputStream(InputStream in, byte[] encryptionCode, int totalByteToEncryptStream) throws FileNotFoundException {
		inputStream = in;
		this.encryptionCode = encryptionCode;
		this.totalByteToEncryptStream = totalByteToEncryptStream;
		encryptByte = -1;
	}

	/**
	 * This method closes the input stream
	 */
	public void close() {
		if (inputStream != null) {
			try {
				super.close();
			} catch (IOException e) {
				Logger.elog(e.getMessage(), XORInputStream.class);
			}
		}
	}

	/**
	 * This method returns the decrypted byte read from the inputStream.
	 *
	 * @return the decrypted byte.
	 */
	public int read() {
		int i = -1;
		try {
			temp = inputStream.read();
			if (totalByteToEncryptStream == -1) {
				encryptByte++;
				if (temp != -1) {
					i = temp ^ (encryptionCode[(encryptByte % encryptionCode.length)]);
				} else {
					i = temp;
				}

			} else {
				encryptByte++;
				if (encryptByte < totalByteToEncryptStream) {
					i = temp ^ (encryptionCode[(encryptByte % encryptionCode.length)]);
				} else {
					i = temp;
				}
			}
		} catch (IOException e) {
			Logger.elog(e.getMessage(), XORInputStream.class);
		}
		return i;
	}
}
