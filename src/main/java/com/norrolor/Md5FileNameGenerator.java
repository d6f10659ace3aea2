/*
 * Makes a short file name from a string: its MD5 digest printed as a base-36 number.
 */
package com.norrolor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {

   /**
    * 36 symbols: the digits plus the letters a to z.
    */
   private static final int RADIX = 10 + 26;
   private static final String HASH_ALGORITHM = "MD5";

   public static String generate(String imageUri) {
      byte[] md5 = getMD5(imageUri.getBytes());
      // BigInteger reads the bytes as signed, so abs removes any minus sign. Leading zeros are
      // dropped, so name lengths vary.
      BigInteger bi = new BigInteger(md5).abs();
      return bi.toString(RADIX);
   }

   private static byte[] getMD5(byte[] data) {
      byte[] hash = null;
      try {
         MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
         digest.update(data);
         hash = digest.digest();
      } catch (NoSuchAlgorithmException e) {
         // ignore
      }
      return hash;
   }
}
