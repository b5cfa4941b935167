/*
 * Decrypts Base64 text with DES, using a key that the static initializer reads once from the
 * native library and shortens by its first five characters. decrypt hands back its input unchanged
 * when the input is empty or when any step throws, so callers get either the plain text or the
 * original string.
 */
package japanese.minano.common;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Adfadfhkj {
	private static String key = "";
	static{
        System.loadLibrary("hello-jni");
        key = adfjaksldjflkKAJSjdkl();
        key = key.substring(5);
    }
    private static native String adfjaksldjflkKAJSjdkl();

    public static String decrypt(String encryptedText){
        if(!encryptedText.isEmpty()){
            try {
                DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(keySpec);
                byte[] data = Base64.decode(encryptedText, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE,key);
                byte[] decryptedByteTem = cipher.doFinal(data);
                // The bytes are turned into text with the platform default charset, while the key
                // bytes were taken as UTF-8.
                encryptedText = new String(decryptedByteTem);
            } catch (Exception e) {
				Log.d("AA", encryptedText + ": null");
                e.printStackTrace();
            }
        }
        return encryptedText;
    }
}
