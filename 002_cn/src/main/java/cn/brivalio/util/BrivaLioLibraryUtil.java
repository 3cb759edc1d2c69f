/*
 * Declares two native string methods that bind to the "encryption" library, which is loaded when
 * the class initializes.
 */
package cn.brivalio.util;

public class BrivaLioLibraryUtil {
    public native String encryption(String message);
    public native String decryption(String encryptionString);
    public static void main(String[] args) {
    }
    static {
        System.loadLibrary("encryption");
    }
}
