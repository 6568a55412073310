/*
 * Runs a file or byte array through XOROutputStream into memory and returns the result, XOR-ing
 * bytes with encryptCode cycled by position. XOR with the same key sequence undoes itself, so the
 * same encryptDecrypt path serves both directions, and decryptFile is simply another name for it.
 * The static totalByteToEncrypt sets how many leading bytes are transformed and must be set before
 * a call; -1 means every byte. The singleton instance only carries a cancellation flag.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class will read the file.
 *
 */
public class ReadFileUtility {
    public static int totalByteToEncrypt = -1;
    private static XOROutputStream xorOutputStream = null;
    public static byte[] encryptCode = {0, 1, 2, 3, 4,
            5, 6, 7, 8, 9};

    private static ReadFileUtility instance = null;


    private boolean isCancelled  = false;

    /**
     * This method will return the instance if already created or it create
     * @return the instance of the utility
     */
    synchronized public static ReadFileUtility getInstance() {
        if (instance == null) {

            instance = new ReadFileUtility();
        }
        // Every call clears the cancellation flag, so a cancel requested before another
        // getInstance call is lost.
        instance.setCancelled(false);
        
        return instance;
    }
    
    public void setCancelled(boolean cancelled) {
    	Log.d("Quran", "set isCancelled: " + cancelled);
		this.isCancelled = cancelled;
	}
    
    public boolean isCancelled() {
		return isCancelled;
	}

    public static void setTotalByteToEncrypt(int totalByteToEnc) {
        if (totalByteToEnc == -1) {
            totalByteToEncrypt = -1;
        } else {
            totalByteToEncrypt = totalByteToEnc;
        }
    }

    public static XOROutputStream getXorOutputStream() {
        return xorOutputStream;
    }

    public static int getTotalByteToEncrypt() {
        return totalByteToEncrypt;
    }

    public static byte[] getEncryptCode() {
        return encryptCode;
    }

    private static byte[] encryptDecrypt(InputStream fis) throws IOException {

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int dataChar;
        byte[] encryptedByte = null;

        BufferedInputStream bufferedInputStream = null;
        bufferedInputStream = new BufferedInputStream(fis);
        // The limit is read once here, so changing totalByteToEncrypt mid-call has no effect, and
        // the new stream replaces any earlier one in the static field. With a limit of 3 and 5
        // input bytes, bytes 0 to 2 are XOR-ed with key entries 0 to 2, and bytes 3 and 4 pass
        // through unchanged.
        xorOutputStream = new XOROutputStream(byteOutputStream, getTotalByteToEncrypt(), getEncryptCode());
        while ((dataChar = bufferedInputStream.read()) != -1) {
            getXorOutputStream().write((char) dataChar);
        }
        // XOROutputStream writes straight to its wrapped stream, so the ByteArrayOutputStream
        // already holds every byte without a flush.
        encryptedByte = ((ByteArrayOutputStream) getXorOutputStream().returnOutputStream()).toByteArray();
        return encryptedByte;
    }


    public static byte[] encryptDecrypt(String path) {
        FileInputStream fileInputStream = null;
        byte[] deCodedString = null;
        try {
            fileInputStream = new FileInputStream(path);
            deCodedString = encryptDecrypt(fileInputStream);
        } catch (FileNotFoundException e) {
            Log.e("", e.getMessage());
            e.printStackTrace();
            // A missing or unreadable file yields null rather than an exception.
            return null;
        } catch (IOException e) {
            Log.e("", e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception e) {
            }
        }
        return deCodedString;
    }


    public static byte[] encryptDecrypt(byte[] content) {
        byte[] deCodedString = null;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(content);
            try {
                deCodedString = encryptDecrypt(is);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        return deCodedString;
    }

    public static byte[] decryptFile(String path) throws IOException {
        return encryptDecrypt(path);
    }

    public static String decryptFileToString(String path) throws IOException {
        byte[] deCodedString = decryptFile(path);
        // A null result becomes a single space, not an empty string.
        if (deCodedString != null)
            return new String(deCodedString, "UTF-8");
        else
            return " ";
    }

}
