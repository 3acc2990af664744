/*
 * Computes a file's MD5 as a 32-character lowercase hex string by memory-mapping the whole file
 * read-only and passing the mapping to a MessageDigest. An I/O failure while opening or mapping
 * gives an empty string instead of an exception, and the stream is closed in every case.
 */
package org.egret.launcher.egret_android_launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
  //用来将字节转换成16进制表示的字符
  private static final char hexDigits[]={'0','1','2','3','4','5','6','7',
          '8','9','a','b','c','d','e','f'};

  public static String getFileMd5(File file) {
    FileInputStream fis = null;
    String md5 = "";
    try {
      fis = new FileInputStream(file);
      FileChannel ch = fis.getChannel();
      // The mapping spans offset 0 to file.length(), so the whole file is hashed by a single
      // update call in toHexMd5.
      MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
      md5 = toHexMd5(byteBuffer);
    } catch (FileNotFoundException e) {
      // 读取失败时返回空串
    } catch (IOException e) {
      // 读取失败时返回空串
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        // 忽略关闭错误
      }
    }
    // Stays empty when opening or mapping the file failed.
    return md5;
  }

  private static String toHexMd5(ByteBuffer byteBuffer){
    String md5="";
    try {
      //获得MD5摘要算法的 MessageDigest 对象
      MessageDigest mdInst = MessageDigest.getInstance("MD5");
      //使用指定的字节更新摘要
      mdInst.update(byteBuffer);
      //完成哈希计算,得到16字节摘要
      byte[] md=mdInst.digest();
      //以下代码将摘要转换为 32位16进制数
      char[] chars =new char[32];
      int k=0;
      // 16进制转换
      for (int i = 0; i < 16; i++) {
        byte b=md[i];
        // Each byte gives two characters, high nibble first. The mask after the shift drops the
        // sign bits that int promotion adds. For example, byte 0xA3 (-93) becomes 0xFFFFFFA3, and
        // >>>4 then &0xf gives 0xA, so the output is "a3".
        chars[k++]=hexDigits[b >>> 4 & 0xf];
        chars[k++]=hexDigits[b & 0xf];
      }
      md5= new String(chars);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return  md5;
  }
}
