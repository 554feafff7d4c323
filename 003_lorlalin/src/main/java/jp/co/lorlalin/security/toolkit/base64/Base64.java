/*
 * Converts bytes to and from Base64 text with two lookup tables built on the first encode or
 * decode call. Encoding turns each three bytes into four table characters, marks zero padding with
 * byte 61 and breaks the result into lines ending in the system line separator. Decoding strips
 * line breaks, requires groups of four characters and rebuilds three bytes per group, dropping one
 * byte per trailing padding character.
 */
package jp.co.lorlalin.security.toolkit.base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Base64
{
  /**
   * Maps a 6-bit value to its output byte; encode masks every index with 0x3F, so only entries 0
   * to 63 are read.
   */
  private static byte[] encTable = null;
  private static byte[] decTable = null;
  private static final short BIT_NUM = 8;
  private static final short DIVIDE_BITS = 6;
  private static final int DEFAULT_RET_INDEX = 80;
  private static final String RETURN_LINE = "line.separator";
  private static final String ERRMSG_NULL_PARAMETER = "Parameter is null";
  private static final String ERRMSG_PARAMETER_ERROR = "The value of a parameter is unusual";
  
  private static void createEncTable()
  {
    encTable = new byte[256];
    for (int i = 0; i < encTable.length; i++) {
      encTable[i] = 0;
    }
    for (int i = 0; i < 26; i++) {
      encTable[i] = ((byte)(65 + i));
    }
    for (int i = 26; i < 52; i++) {
      encTable[i] = ((byte)(97 + (i - 26)));
    }
    for (int i = 52; i < 62; i++) {
      encTable[i] = ((byte)(48 + (i - 52)));
    }
    encTable[62] = 43;
    encTable[63] = 47;
  }
  
  private static void createDecTable()
  {
    decTable = new byte[256];
    for (int i = 0; i < decTable.length; i++) {
      decTable[i] = -1;
    }
    for (int i = 65; i <= 90; i++) {
      decTable[i] = ((byte)(i - 65));
    }
    for (int i = 97; i <= 122; i++) {
      decTable[i] = ((byte)(i - 97 + 26));
    }
    for (int i = 48; i <= 57; i++) {
      decTable[i] = ((byte)(i - 48 + 52));
    }
    decTable[43] = 62;
    decTable[47] = 63;
    // The padding byte 61 decodes as zero bits so a padded final group passes the validity check;
    // the surplus bytes it produces are cut at the end of decode.
    decTable[61] = 0;
  }
  
  public static byte[] encode(byte[] inputBytes)
  {
    return encode(inputBytes, 80);
  }
  
  public static byte[] encode(byte[] inputBytes, int breakCharIndex)
  {
    if (inputBytes == null) {
      throw new IllegalArgumentException("Parameter is null");
    }
    // Empty input returns before breakCharIndex is checked, so a non-positive line length is
    // accepted only here.
    if (inputBytes.length == 0) {
      return new byte[0];
    }
    if (breakCharIndex <= 0) {
      throw new IllegalArgumentException("The value of a parameter is unusual");
    }
    if (encTable == null) {
      createEncTable();
    }
    byte[] encodeImageData = inputBytes;
    // Pads with zero bytes to a multiple of three: 4 bytes give balance 1, a 6-byte copy and 8
    // characters, of which the last 2 become padding.
    int balance = encodeImageData.length % 3;
    if (balance != 0)
    {
      byte[] paddingBalanceData = new byte[encodeImageData.length + 3 - balance];
      
      System.arraycopy(encodeImageData, 
        0, 
        paddingBalanceData, 
        0, 
        encodeImageData.length);
      encodeImageData = paddingBalanceData;
    }
    byte[] calcResult = new byte[encodeImageData.length / 3 * 4];
    int calcCount = 0;
    for (int i = 0; i < encodeImageData.length; i += 3)
    {
      int tmpInt = 0;
      for (int j = 0; j < 3; j++) {
        // Packs three bytes big-endian into 24 bits; the 0xFF mask stops negative bytes from
        // sign-extending. The shifts 18, 12, 6 and 0 below then take four 6-bit indexes.
        tmpInt = tmpInt << 8 | encodeImageData[(i + j)] & 0xFF;
      }
      for (int z = 0; z < 4; z++) {
        calcResult[(calcCount++)] = encTable[(tmpInt >> 6 * (3 - z) & 0x3F)];
      }
    }
    if (balance != 0) {
      // The last 3 - balance characters come only from zero fill, so they are replaced with 61.
      for (int p = 0; p < 3 - balance; p++) {
        calcResult[(calcResult.length - p - 1)] = 61;
      }
    }
    return addReturnChar(calcResult, breakCharIndex);
  }
  
  public static byte[] decode(byte[] str64)
  {
    if (str64 == null) {
      throw new IllegalArgumentException("Parameter is null");
    }
    if (str64.length == 0) {
      return new byte[0];
    }
    if (decTable == null) {
      createDecTable();
    }
    str64 = removeReturnChar(str64);
    int inputLength = str64.length;
    if (inputLength % 4 != 0) {
      throw new IllegalArgumentException("InputLength wrong");
    }
    int outputLength = inputLength * 3 / 4;
    byte[] calcResult = new byte[outputLength];
    int calcCount = 0;
    for (int i = 0; i < inputLength; i += 4)
    {
      int tmpInt = 0;
      for (int j = 0; j < 4; j++)
      {
        if (decTable[(str64[(i + j)] & 0xFF)] < 0) {
          throw new IllegalArgumentException("Base64 decode exception");
        }
        // Four 6-bit values form 24 bits, split into three bytes by shifts of 16, 8 and 0.
        tmpInt = tmpInt << 6 | decTable[(str64[(i + j)] & 0xFF)] & 0x3F;
      }
      for (int z = 16; z >= 0; z -= 8)
      {
        calcResult[(calcCount++)] = ((byte)(tmpInt >> z));
      }
    }
    // Each 61 among the last two characters drops one byte: 8 characters ending in two padding
    // bytes shrink from 6 to 4 bytes.
    for (int p = 0; p < 2; p++) {
      if (str64[(inputLength - 1 - p)] == 61) {
        outputLength--;
      }
    }
    if (outputLength != calcResult.length)
    {
      byte[] calcResultTmp = new byte[outputLength];
      System.arraycopy(calcResult, 
        0, 
        calcResultTmp, 
        0, 
        calcResultTmp.length);
      calcResult = calcResultTmp;
    }
    return calcResult;
  }
  
  private static byte[] removeReturnChar(byte[] inputBytes)
  {
    // Reads the bytes as lines in the platform default charset, dropping every line terminator,
    // and encodes the joined text back with that charset; spaces and other characters stay and
    // fail the table check in decode.
    BufferedReader reader = null;
    try
    {
      ByteArrayInputStream input = 
        new ByteArrayInputStream(inputBytes);
      InputStreamReader text = new InputStreamReader(input);
      reader = new BufferedReader(text);
      String line = "";
      String buffer = "";
      while ((line = reader.readLine()) != null) {
        buffer = buffer + line;
      }
      reader.close();
      return buffer.getBytes();
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException("The value of a parameter is unusual");
    }
  }
  
  // Splits the encoded data into lines of breakCharIndex bytes, each followed by the line separator.
  private static byte[] addReturnChar(byte[] inputBytes, int breakCharIndex)
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try
    {
      int addReturnOffset = 0;
      int addReturnCount = 1;
      int writeLength = breakCharIndex < inputBytes.length ? breakCharIndex : inputBytes.length;
      byte[] returnCode = System.getProperty("line.separator")
        .getBytes();
      // For 200 bytes and a line length of 80 this writes 80, 80 and 40 bytes, each followed by a
      // separator, so the last line also ends in one; when the input fits one line, writeLength
      // starts at its full length.
      for (;;)
      {
        output.write(inputBytes, addReturnOffset, writeLength);
        
        output.write(returnCode);
        if (inputBytes.length == addReturnOffset + writeLength) {
          break;
        }
        addReturnOffset = breakCharIndex * addReturnCount;
        if (inputBytes.length < addReturnOffset + writeLength) {
          writeLength = inputBytes.length - addReturnOffset;
        }
        addReturnCount++;
      }
      return output.toByteArray();
    }
    catch (IOException ex1)
    {
      throw new IllegalArgumentException("Base64 encode exception");
    }
    finally
    {
      try
      {
        output.flush();
        output.close();
      }
      catch (IOException ex)
      {
        throw new IllegalArgumentException("Base64 encode exception");
      }
    }
  }
}
