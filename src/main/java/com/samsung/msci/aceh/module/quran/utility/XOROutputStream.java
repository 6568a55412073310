package com.samsung.msci.aceh.module.quran.utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class encrypts the file.
 *
 */
public class XOROutputStream extends BufferedOutputStream {
    static OutputStream wrappedStream;
    byte[] encryptCode;
    int totalByteToEncrypt;
    int totalByteToBeEncrypted;

    /**
     * This constructs the object to be ready for the encryption.
     *
     * @param out        the output stream.
     * @param totalByte  the total number of byte to be encrypted.
     * @param encryptArr the array that contains the encryption code.
     */
    public XOROutputStream(OutputStream out, int totalByte, byte[] encryptArr) {
        super(out);
        wrappedStream = out;
        encryptCode = encryptArr;
        totalByteToEncrypt = 0;
        totalByteToBeEncrypted = totalByte;
    }


    /**
     * This method writes the byte which is to be encrypted.
     *
     * @param oneByte the byte to be encrypted.
     * @throws IOException if IO exception occurs.
     */
    
    public void write(int oneByte) throws IOException {
        if (totalByteToBeEncrypted != -1) {
            if (totalByteToEncrypt < totalByteToBeEncrypted) {
                int encryptedByte = oneByte ^ (encryptCode[(totalByteToEncrypt % encryptCode.length)]);
                super.out.write(encryptedByte);
                totalByteToEncrypt++;
            } else {
                super.out.write(oneByte);
            }
        } else {
            int encryptedByte = oneByte ^ (encryptCode[(totalByteToEncrypt % encryptCode.length)]);
            super.out.write(encryptedByte);
            totalByteToEncrypt++;
        }
    }
    
    public OutputStream returnOutputStream() {
        return super.out;
    }
    

}
