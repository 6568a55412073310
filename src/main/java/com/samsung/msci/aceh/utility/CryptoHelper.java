package com.samsung.msci.aceh.utility;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to do en/decrypt using AES Algorithm
 */
public class CryptoHelper {
    
    static String algorithmHex = "414553";
    static String keyHex = "73616c61616d";
    
    
	static void hexdump(byte[] data) {
	       for(int i = 0; i < data.length; i++) {
	           System.out.printf("%02X ", data[i]);
	       }
	       System.out.println();
	}

	public static String decodeText(String hex) {
		StringBuilder sb = new StringBuilder();

		for (int i=0; i < hex.length(); i+=2) {
			sb.append((char) Integer.parseInt(hex.substring(i, i+2), 16));
		}

	    return sb.toString();
	}
	
	//generate a secret key from the user input key
	private static Key generateKey(String key) throws Exception
	{
		byte[] keyBytes = key.getBytes( "UTF-8" );
		MessageDigest sha = MessageDigest.getInstance( "SHA-1" );
		keyBytes = sha.digest( keyBytes );
		keyBytes = Arrays.copyOf( keyBytes, 16 );
		Key aesKey = new SecretKeySpec( keyBytes, decodeText(algorithmHex) );
		return aesKey;

	}
	
	//decrypt Base64 encoded cipher text with given key
	/**
	 * 
	 * @param encText Base64 encoded cipher text
	 * @param encKey hex encoded key, or an empty string to keep the current key
	 * @return the plain text, or null on failure
	 */
    public static String AESDecrypt(String encText, String encKey) {
    	
    	try {
    		
    		if (!encKey.equals("")) {
        		keyHex = encKey;
        	}
    		
    		Key aesKey = generateKey(decodeText(keyHex));
			Cipher c = Cipher.getInstance(decodeText(algorithmHex));
			c.init(Cipher.DECRYPT_MODE, aesKey);
			byte[] encBytes = Base64.decode(encText, Base64.NO_WRAP);
			String decBytes = new String(c.doFinal(encBytes), "UTF-8"); 
			
			return decBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return null;
    }
    
    /**
     * 
     * @param plainText text to encrypt
     * @param encKey hex encoded key, or an empty string to keep the current key
     * @return the Base64 encoded cipher text, or an empty string on failure
     */
    public static String AESEncrypt(String plainText, String encKey) {
    	
    	String encBytes = "";
    	try {

    		if (!encKey.equals("")) {
        		keyHex = encKey;
        	}
    		
    		Key aesKey = generateKey(decodeText(keyHex));
			Cipher c = Cipher.getInstance(decodeText(algorithmHex));
			c.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] encVal = c.doFinal(plainText.getBytes("UTF-8"));
			encBytes = Base64.encodeToString(encVal, Base64.NO_WRAP);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return encBytes;
    }
    
}
