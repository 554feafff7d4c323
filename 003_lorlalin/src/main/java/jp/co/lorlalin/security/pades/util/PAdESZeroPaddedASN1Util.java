/*
 * Finds where the first ASN.1 element in a byte array ends, so that a signature value followed by
 * zero padding can be cut to its encoded length. The public entry point creates a fresh instance
 * and starts at offset 0. The private recursive method reads the tag field through
 * getDecodedLength and getTagByte, then decodes the length field with getByteLength. For an
 * indefinite-length element it calls itself for each child until the end-of-contents pair. Every
 * position it returns is an exclusive end counted from the start of the array, so a child's result
 * can be used directly as the next child's start.
 */
package jp.co.lorlalin.security.pades.util;

import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.lorlalin.security.pades.PAdESGeneralException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.toolkit.asn1.ASN1Util;

/**
 * <p>
 * <b>ゼロパディングされたPDF署名のバイト長算出ユーティリティクラス。</b>
 * <br />
 * </p>
 * <p>
 * このクラスはPDF署名の先頭バイトから、ASN.1エンコーディングで表現された実際の署名値の長さを算出する。
 * </p>
 */
public final class PAdESZeroPaddedASN1Util {
  /** byteのトークン(Tag, Length)を表しているbitは1である */
  private static final byte TOKEN_FLAG_BIT = (byte)0x80;

  /** トークン(Tag, Length)を表しているbitのみを抽出するためのbitでTOKEN_FLAG_BITの反転 */
  private static final byte TOKEN_BIT = (byte)0x7F;

  /** Tag number value that indicates the high-tag-number form */
  private static final byte TAG_NO_MAX = 0x1F;
  /** log message */
  private static final String LOG_MSG1 = "PDF署名の0パディング除去長の計算で例外発生";
  /** log message */
  private static final String LOG_MSG2 = "PDF署名のASN.1 Lengthタグの長さ計算で例外発生";

  /** 不定長形式の内部要素を解析した際の終端位置を格納する */
  private long m_lLengthValue = 0;

  /**
   * <p>
   * 引数で指定されたバイト配列を先頭からASN.1エンコーディングに従い、ASN.1署名部分の長さのみを取り出し、
   * PDF署名の実際の長さを算出し、返却する。
   * </p>
   * <p>
   * 例)  引数でPDF署名が渡された時，ASN.1署名部分は0x30から始まる。<br />
   *      この時、0x30からの長さ分のASN.1署名部分を抜き出し、その長さを返す。
   * </p>
   * 
   * @param inSrc 処理対象データ
   * @return PDF署名の実際の長さ（inSrcがnullの場合は0）
   * @throws PAdESGeneralException ASN.1エンコーディングの解析に失敗した場合
   */
  public static long getSignatureLength(final byte[] inSrc) throws PAdESGeneralException {
    // A null array gives 0 rather than an exception; any other array must begin with a well-formed
    // element or a PAdESGeneralException results.
    if (PAdESUtil.isNull(inSrc)) {
      return 0;
    }

    try {
      // Starting at 0, the returned end position equals the length of the first element, and bytes
      // after it, such as zero padding, are never read. A new instance per call keeps
      // m_lLengthValue from being shared between calls.
      return new PAdESZeroPaddedASN1Util().getSignatureLength(inSrc, 0);
    }
    catch (final StackOverflowError e) {
      // Only indefinite-length elements are descended into, so stack depth grows with their
      // nesting; the overflow is turned into the checked exception callers already handle.
      final PAdESGeneralException ex = new PAdESGeneralException("Nesting of indefinite length elements in PDFSignature is too deep", e);
      PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, ex);
      throw ex;
    }
  }

  /**
   * このクラスの唯一のコンストラクタ。
   */
  private PAdESZeroPaddedASN1Util() {}

  /**
   * <p>
   * 引数で指定されたバイト配列のinOffset目から始まるASN.1要素を解析し、
   * 配列の先頭からその要素の終端までのバイト長を返す。
   * 不定長形式の場合は内部要素を再帰的に解析し、終端マーカー(0x00, 0x00)までを含める。
   * </p>
   * 
   * @param inSrc 処理対象データ
   * @param inOffset byte配列inSrcで解析を始める位置の先頭から何文字目なのかを示す
   * @return 配列の先頭から当該要素の終端までの長さ
   * @throws PAdESGeneralException ASN.1エンコーディングの解析に失敗した場合
   */
  private long getSignatureLength(final byte[] inSrc, final int inOffset) throws PAdESGeneralException {
    //////////////////////////////////////
    // local variables
    /////////////////////////////////////
    // Length Field의 시작 위치
    int inOffset2 = 0;
    // Holds an absolute end position counted from the start of inSrc, not a length relative to
    // inOffset.
    long lLength = 0;

    //////////////////////////////////////
    // input tag field 처리
    //////////////////////////////////////
    // Tag Field가 차지하는 바이트 사이즈를 더해 Length Field의 위치를 얻는다,
    inOffset2 = this.getDecodedLength(inSrc, inOffset) + inOffset;

    //////////////////////////////////////
    // input length field 처리
    //////////////////////////////////////
    if (inOffset2 >= inSrc.length) {
      // The tag field reached the last byte, so no length octet follows it.
      final PAdESGeneralException e = new PAdESGeneralException("not exist length field in PDFSignature");
      PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
      throw e;
    }
    // Calculate length token
    final byte lengthSrc = inSrc[inOffset2];
    // bit를 flag처리하기 위한 연산(as 10000000b)
    final byte lengthType = (byte)(lengthSrc & ~TOKEN_BIT);
    // Bit 8 of the length octet, isolated in lengthType, chooses the form. Short form example: 30
    // 03 02 01 05 at offset 0 gives a 1-byte tag, inOffset2 1, value 3 and end 3 + 1 + 1 = 5.
    byte[] lengthTokenByteArray = new byte[1];

    // short form: Length가 1byte로 표현된다,
    if (lengthType == 0) {
      // token으로 사용되는 bit만 체크하기 위한 연산(as 01111111b)
      lengthTokenByteArray[0] = (byte)(inSrc[inOffset2] & TOKEN_BIT);
      // +1: Length Field 1바이트 분
      lLength = this.getByteLength(lengthTokenByteArray) + inOffset2 + 1;
    }
    // long form 또는 indefinite form
    else {
      // 후속 Length 바이트 수
      final int tokenLength = inSrc[inOffset2] & TOKEN_BIT;
      // First byte after the initial length octet: the first child's tag in indefinite form
      // (initial octet exactly 0x80), or the first subsequent length byte in long form.
      int nOffset2 = inOffset2 + 1;
      // indefinite form: 내부 요소를 end of octet data까지 순서대로 해석한다,
      if (tokenLength == 0) {
        // Check end of octet data
        while (true) {
          // Two bytes are needed to test for the 0x00 0x00 end-of-contents marker; running out
          // before it is found is an error.
          if (inSrc.length <= (1 + nOffset2)) {
            // not exist end of octet data in PDFSignature
            final PAdESGeneralException e = new PAdESGeneralException("not exist end of octet data in PDFSignature");
            PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
            throw e;
          }

          if ((inSrc[nOffset2] == 0) && (inSrc[1 + nOffset2] == 0)) {
            // end of octet data 이면 종료,
            break;
          }

          // Each child ends at least two bytes past its start, because its tag and length fields
          // take at least one byte each, so this loop always advances and terminates. The child's
          // own check keeps its end within the array.
          m_lLengthValue = this.getSignatureLength(inSrc, nOffset2);
          // The int cast cannot lose bits because every returned end has already passed the check
          // against inSrc.length.
          nOffset2 = (int)m_lLengthValue;
        }

        // +=2: end of octet data marker(0x00, 0x00)를 위해서
        lLength = nOffset2 + 2;
      }
      else {
        lengthTokenByteArray = new byte[tokenLength];

        // System.arraycopy throws when the declared number of length bytes runs past the end of
        // the array; that is reported as a PAdESGeneralException with the original exception as
        // cause.
        try {
          // +1: Length Field 첫 바이트 다음부터 후속 Length 바이트를 복사한다,
          System.arraycopy(inSrc, (1 + inOffset2), lengthTokenByteArray, 0, tokenLength);
        }
        catch (final Exception e) {
          final PAdESGeneralException ex = new PAdESGeneralException("Fail to copy length field in PDFSignature", e);
          PAdESLogManager.getLogger().log(Level.WARNING, LOG_MSG1, e);
          PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, ex);
          throw ex;
        }

        // End = value + inOffset2 + 1 initial octet + length bytes. Example: 30 82 01 00 at offset
        // 0 gives inOffset2 1, tokenLength 2, value 256 and end 256 + 2 + 2 = 260.
        lLength = this.getByteLength(lengthTokenByteArray) + nOffset2 + tokenLength;
      }
    }

    // An end equal to inSrc.length is accepted because ends are exclusive; an end past it means
    // the length field claims more bytes than exist.
    if ((lLength < 0) || (lLength > inSrc.length)) {
      final PAdESGeneralException e = new PAdESGeneralException("Length field in PDFSignature exceeds the signature data");
      PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
      throw e;
    }

    return lLength;
  }

  /**
   * <p>
   * バイト配列のinOffset目から始まるASN.1要素のタグフィールドのバイト長を返却する。
   * </p>
   * 
   * @param inSrc ASN.1バイト配列
   * @param inOffset バイト配列inSrcで解析を始める位置の先頭から何文字目なのかを示す
   * @return タグフィールドのバイト長
   * @throws PAdESGeneralException ASN.1エンコーディングの解析に失敗した場合
   */
  private int getDecodedLength(final byte[] inSrc, final int inOffset) throws PAdESGeneralException {
    final byte[] encodedTag = this.getTagByte(inSrc, inOffset);
    // Only the size of the tag field is used; the tag value itself is never interpreted.
    return encodedTag.length;
  }

  /**
   * 各種タグを表すバイト配列を取得する。
   * 
   * @param src ASN1バイト配列
   * @param inOffset バイト配列inSrcで解析を始める位置の先頭から何文字目なのかを示す
   * @return タグを表すバイト配列
   * @throws PAdESGeneralException バイト配列の処理（解析）が失敗した場合
   */
  private byte[] getTagByte(final byte[] src, final int inOffset) throws PAdESGeneralException {
    // Rejects negative offsets and an element that would start at or past the array end.
    if ((inOffset < 0) || (inOffset >= src.length)) {
      final PAdESGeneralException e = new PAdESGeneralException("not exist tag field in PDFSignature");
      PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
      throw e;
    }
    // Masking with 0x1F keeps the low five bits of the identifier octet; all five set selects the
    // high-tag-number form. Example: 0x30 & 0x1F = 0x10, below 0x1F, so the tag is one byte.
    final byte tagNoSrc = src[0 + inOffset];
    // class/constructedを表すbitを除いた部分がタグ番号となる(TAG_NO_MAX値と比較して多いか少ないかの比較判定だけを行う)
    final byte tagNo = (byte)(tagNoSrc & TAG_NO_MAX);

    int i = 0;
    byte byteTemp = 0;
    int tempNo = 0;
    byte[] tagTokenByteArray = new byte[1];

    // low-tag-number form: Tag는 1바이트,
    if (tagNo < TAG_NO_MAX) {
      tagTokenByteArray[0] = tagNoSrc;
    }
    // high-tag-number form: Tag필드 길이 계산을 위한 처리,
    else {
      // Collects the identifier octet followed by every subsequent tag byte.
      final ArrayList<Byte> byteTokenArrayList = new ArrayList<Byte>();
      byteTokenArrayList.add(new Byte(tagNoSrc));
      i = 0;

      // Subsequent bytes are appended while bit 8 is set; the first byte with bit 8 clear is the
      // last. Example: BF 81 00 has 0x1F in its first byte, then 0x81 continues and 0x00 stops, so
      // the tag field is 3 bytes.
      do {
        // The next tag byte would lie past the array end.
        if ((i + 1 + inOffset) >= src.length) {
          final PAdESGeneralException e = new PAdESGeneralException("Tag field in PDFSignature is truncated");
          PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
          throw e;
        }
        byteTokenArrayList.add(new Byte(src[i + 1 + inOffset]));
        i++;
        // tempNo is the byte just appended, read as an unsigned value from 0 to 255 for the
        // continuation test.
        tempNo = src[i + inOffset] & (byte)0xFF;
      }
      // 최상위 bit가 1인 동안에는 후속 바이트가 있으므로 계속 반복한다,
      while (((tempNo & (byte)(TOKEN_FLAG_BIT & 0xFF)) != 0) && (i < (src.length - inOffset)));

      tagTokenByteArray = new byte[byteTokenArrayList.size()];

      for (i = 0; i < byteTokenArrayList.size(); i++) {
        // Only the first subsequent byte, at list index 1, is checked for a non-minimal encoding.
        byteTemp = byteTokenArrayList.get(i).byteValue();

        // Tag field redundant check
        if ((i == 1) && this.isTagFieldRedundantly(byteTemp)) {
          // Tag field in PDFSignature is redundantly
          final PAdESGeneralException e = new PAdESGeneralException("Tag field in PDFSignature is redundantly");
          PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG1, e);
          throw e;
        }

        tagTokenByteArray[i] = byteTemp;
      }
    }

    return tagTokenByteArray;
  }

  /**
   * バイト配列で表されたASN.1 Lengthフィールドの値を符号なし整数として取り出して返却する。
   * 
   * @param inSrc Lengthフィールドの値を表すバイト配列
   * @return Lengthフィールドが示すバイト長
   * @throws PAdESGeneralException バイト長取得に失敗した場合
   */
  private long getByteLength(final byte[] inSrc) throws PAdESGeneralException {
    long lLength = 0;
    ///////////////////////////////////////
    // 바이트길이를 계산하여 반환한다,
    ///////////////////////////////////////
    try {
      // The length bytes are read as an unsigned integer.
      lLength = ASN1Util.byteArrayToUnsignedInteger(inSrc);
    }
    catch (final IllegalArgumentException e) {
      final PAdESGeneralException ex = new PAdESGeneralException("Fail to calculate bytes length of length field", e);
      PAdESLogManager.getLogger().log(Level.WARNING, LOG_MSG2, e);
      PAdESLogManager.getLogger().log(Level.SEVERE, LOG_MSG2, ex);
      throw ex;
    }

    return lLength;
  }

  /**
   * Tag field check for strict test of the first subsequent byte in high-tag-number form
   * 1. Tag number could have been encoded in low-tag-number form
   * 2. Tag number has a redundant leading 0x80 byte
   * 
   * @param byteTemp Tag field is needed check
   * @return true if the tag field is redundantly encoded
   */
  private boolean isTagFieldRedundantly(final byte byteTemp) {
     // Tag's high-tag-no encoding is redundant number format
    if (((byteTemp & TOKEN_BIT) < TAG_NO_MAX) && ((byteTemp & TOKEN_FLAG_BIT) == 0)) {
       // A first subsequent byte with bit 8 clear and a value below 0x1F ends the tag with a
       // number that fits the low-tag-number form. Example: 9F 05 encodes tag 5, which one byte
       // can hold.
       return true;
    }
    else if(byteTemp == TOKEN_FLAG_BIT) {
      // Tag number has a redundant leading zero
      return true;
    }

    // A byte of exactly 0x80 is also rejected above, as a leading 7-bit group of zero. Example of
    // acceptance: 9F 1F passes, since tag 0x1F cannot be written in low-tag-number form.
    return false;
  }
}
