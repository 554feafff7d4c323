/*
 * Builds a PDF signature or document time-stamp in two calls made around an external signer.
 * addSignPre does four things: it adds a signature dictionary with a zero-filled /Contents
 * placeholder and an oversized /ByteRange, it adds a widget field and AcroForm entries, it
 * serializes the document as an incremental update, and it patches the real ByteRange into those
 * bytes before returning the bytes the signer must cover. addSignPost then writes the hex-encoded
 * signature into the gap between the two ranges. Each call may run once, in that order, tracked by
 * two flags. expandContentsSize may run between them to enlarge the placeholder, and subclasses
 * supply dictionary values through the abstract getters.
 */
package jp.co.lorlalin.security.pades.parse;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.mdis.mistyguard.pdf.PDFStructure;
import jp.co.mdis.mistyguard.pdf.exception.PDFPaserException;
import jp.co.mdis.mistyguard.pdf.object.PDFObject;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectArray;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectDictionary;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectName;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectNumber;
import jp.co.mdis.mistyguard.pdf.object.PDFObjectString;
import jp.co.mdis.mistyguard.pdf.util.ByteArrayUtil;
import jp.co.mdis.mistyguard.pdf.util.PDFByteArrayOutputStream;
import jp.co.lorlalin.security.pades.PAdESParameterException;
import jp.co.lorlalin.security.pades.log.PAdESLogManager;
import jp.co.lorlalin.security.pades.util.PAdESUtil;

/**
 * 抽象PAdES署名/DTS生成器クラスです。<br/>
 */
public abstract class AbstractPAdESSignGenerator {
    /** 既定の署名コンテンツ保有の初期領域バイトサイズ */
    public static final int DEFAULT_CONTENTS_SIZE = 6144;

    /** ByteRange配列の要素数 */
    private static final int BYTERANGE_ARRAY_SIZE = 4;
    /** ByteRangeの値（区切り空白を含む）に確保する文字列バイト数 */
    private static final int BYTERANGE_VALUE_ENCODED_SIZE = 0x2b;;
    /** 0x00 のバイト */
    private static final byte BYTE_00 = 0x00;
    /** 0x30 のバイト */
    private static final byte BYTE_30 = 0x30;

    /** 空白オブジェクトを要素数に数えない配列拡張クラス */
    static class PDFObjectArrayEx extends PDFObjectArray {
        /** 直列化Uid */
        private static final long serialVersionUID = 20111227150000000L;

        /**
         * インスタンスを返します。
         * @param obj ByteArray
         * @throws PAdESParseException 例外
         * @return インスタンス
         */
        public static PDFObjectArrayEx getInstance(final int[] obj) throws PAdESParseException {

            // Any failure while building the number elements is wrapped. The cause is logged as a
            // warning and the wrapped exception as severe before it is rethrown.
            try {
                return new PDFObjectArrayEx(obj);

            } catch (Exception e) {

                String sErr = "ByteArrayオブジェクトの生成に失敗";
                PAdESParseException ee = new PAdESParseException(sErr, e);

                final Logger log = PAdESLogManager.getLogger();
                log.log(Level.WARNING, "ByteArrayオブジェクトの生成で例外発生", e);
                log.log(Level.SEVERE, "ByteArrayオブジェクトの生成に失敗", ee);
                throw ee;
            }
        }

        /**
         * PDFObjectArrayEx
         * @param obj ByteArray
         * @throws PDFPaserException 例外
         */
        public PDFObjectArrayEx(final int[] obj) throws PDFPaserException {
            // Each int becomes a number object in input order, so element i of the array matches
            // obj[i].
            for (int i = 0; i < obj.length; i++) {
                add(new PDFObjectNumber(obj[i]));
            }
        }

        /**
         * sizeのオーバーライド（空白の除外サイズ）
         * @return size サイズ
         */
        @Override
        public int size() {
            // Counts only elements that are not spacers, so the ByteRange array of four numbers
            // plus one PDFObjectSpace still reports 4. The spacer is added after the numbers, so
            // indexes 0 to 3 used by set in addSignPost address the numbers.
            int size = 0;
            for (int i = 0; i < super.size(); i++) {
                // 型がスペースオブジェクトかの判断
                if (!(get(i) instanceof PDFObjectSpace)) {
                    size++;
                }
            }
            return size;
        }
    }

    /** 任意の空白サイズを指定可能な空白オブジェクト */
    static class PDFObjectSpace extends PDFObject {
        /** 直列化Uid */
        private static final long serialVersionUID = 20111227150100000L;
        /** 任意の空白サイズ */
        private int m_nSpaceSize = 0;

        /**
         * 空白オブジェクトのコンストラクタ
         * @param nSpaceSize サイズ
         */
        public PDFObjectSpace(final int nSpaceSize) {
            // Starts at zero in addNewSignatureFields. addSignPost later sets the width that keeps
            // the serialized array as wide as the placeholder.
            setSize(nSpaceSize);
        }

        /**
         * 空白サイズを取得する
         * @return サイズ
         */
        public int getSize() {
            return m_nSpaceSize;
        }

        /**
         * 空白のサイズをセットする
         * @param nSpaceSize サイズ
         */
        public void setSize(final int nSpaceSize) {
            m_nSpaceSize = nSpaceSize;
        }

        /**
         * PDFバイトを作成して書き込みバッファに流す
         * @param pbaos 出力ストリーム
         * @throws PDFPaserException 例外
         * @throws IOException 例外
         */
        @Override
        public void write(final PDFByteArrayOutputStream pbaos) throws PDFPaserException, IOException {
            // Writes exactly m_nSpaceSize single-space bytes. A size of zero or less writes
            // nothing.
            for (int i = 0; i < m_nSpaceSize; i++) {
                pbaos.write(" ".getBytes());
            }
        }
    }

    /** ログの可否(FINER) */
    private static final boolean LOGGABLE_FINER = PAdESLogManager.getLogger().isLoggable(Level.FINER);

    /** 署名シグネチャの保有領域のサイズ */
    private int CONTENTS_SIZE;
    /** 0埋めバイナリ配列オブジェクト */
    private byte[] CONTENTS_ZERO_PADDING_BINARY;
    /** 0埋めバイナリ16進数文字列オブジェクト */
    private byte[] CONTENTS_ZERO_PADDING_STRING;

    /** 処理対象となるPDF原本 */
    private final byte[] TARGET_ORIGINAL_PDF;
    /** 処理対象となるPDF原本のバイトサイズ */
    private final int TARGET_ORIGINAL_PDF_BYTE_SIZE;

    /** 署名/DTS対象 */
    private PAdESDocument m_oPDF = null;

    /** 空白オブジェクト */
    private PDFObjectSpace m_pdfSpace = null;
    /** ByteRangeの位置(0,1,2,3)、各々のサイズを保持する */
    private int[] m_nByteRange = new int[BYTERANGE_ARRAY_SIZE];
    /** 出力PDFの総バイトサイズ */
    private int m_nTotalByteSize = -1;
    /** 処理結果 */
    private byte[] m_bOutputPDF = null;

    /** 署名シーケンス前半部分の呼び出し済みフラグ */
    private boolean m_fIsAddSignPreCalled = false;
    /** 署名シーケンス後半部分の呼び出し済みフラグ */
    private boolean m_fIsAddSignPostCalled = false;

    /** 署名辞書 */
    private PDFObjectDictionary m_pdfSigDict = null;

    /**
     * コンストラクタ
     * @param oTargetPDF 署名対象PDFオブジェクト
     * @throws PAdESParseException 例外
     */
    AbstractPAdESSignGenerator(final PAdESDocument oTargetPDF)
            throws PAdESParseException {
        // DEFAULT_CONTENTS_SIZE reserves 6144 signature bytes, which appear as 12288 hex digits in
        // the output.
        this(oTargetPDF, DEFAULT_CONTENTS_SIZE);
    }

    /**
     * コンストラクタ
     * @param oTargetPDF 署名対象PDFオブジェクト
     * @param nContentByteSize 署名辞書用署名辞書Contents確保領域サイズ
     * @throws PAdESParseException 例外
     */
    AbstractPAdESSignGenerator(final PAdESDocument oTargetPDF, final int nContentByteSize)
            throws PAdESParseException {
        // Both checks run before any field is assigned, so a rejected argument leaves no partly
        // initialised generator.
        if (PAdESUtil.isNull(oTargetPDF)) {
            PAdESParseException e = new PAdESParseException("署名/DTS対象PDFがnullまたは空");
            PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTS生成パラメータが不正", e);
            throw e;
        }
        if (PAdESUtil.isZeroOrMinus(nContentByteSize)) {
            String sErr = "署名/DTS用署名辞書Contents確保領域サイズが不正";
            PAdESParseException e = new PAdESParseException(sErr);
            PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTS生成パラメータが不正", e);
            throw e;
        }

        // The zero-byte array becomes the /Contents placeholder value. The array filled with 0x30
        // (ASCII '0') is used only for its length: twice CONTENTS_SIZE, because each byte encodes
        // as two hex digits.
        CONTENTS_SIZE = nContentByteSize;
        final byte[] b0Paddings = new byte[CONTENTS_SIZE];
        Arrays.fill(b0Paddings, BYTE_00);
        CONTENTS_ZERO_PADDING_BINARY = b0Paddings;

        final byte[] b0PaddingsString = new byte[CONTENTS_SIZE * 2];
        Arrays.fill(b0PaddingsString, BYTE_30);
        CONTENTS_ZERO_PADDING_STRING = b0PaddingsString;

        // The original bytes are captured before any object is added. Their length later serves as
        // the starting offset for every search in updateByteRange.
        TARGET_ORIGINAL_PDF = oTargetPDF.getDocument().getCurrentPdfBin();
        TARGET_ORIGINAL_PDF_BYTE_SIZE = TARGET_ORIGINAL_PDF.length;

        m_oPDF = oTargetPDF;
    }

    /************************************************/
    /*                                              */
    /*               PUBLIC FINAL METHODS           */
    /*                                              */
    /************************************************/

    /**
     * 署名シーケンスの前半部分<br/>
     * ①署名辞書・署名フィールドを追加し、PDFインクリメンタルアップデートを行う。<br/>
     * ②ByteRangeを更新し、署名対象を返す。<br/>
     * @return 署名シーケンスの前半部分処理結果
     * @throws PAdESParseException 例外
     */
    public final byte[] addSignPre()
            throws PAdESParseException {
        // Runs only when neither sequence step has completed. A second call, or a call after
        // addSignPost, throws. The pre flag is set inside getSignTarget, so a failure here leaves
        // it false.
        if (!m_fIsAddSignPreCalled && !m_fIsAddSignPostCalled) {
            generatePDFAddedEmptySign();
            return getSignTarget();
        }
        PAdESParseException e = new PAdESParseException("署名/DTS追加シーケンス不正");
        PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTS追加シーケンス不正", e);
        throw e;
    }

    /**
     * 署名対象の作成
     * @return 署名対象バイト配列
     */
    private byte[] getSignTarget() {
        // The target omits the /Contents value and its two delimiters, so its length is the total
        // minus 2*CONTENTS_SIZE minus 2, which matches m_nByteRange[1] + m_nByteRange[3]. For
        // example, with CONTENTS_SIZE 6144, range [0, 1200, 13490, 500] and 13990 output bytes,
        // the target holds 13990-12288-2 = 1700 bytes: 1200 from offset 0 and 500 from offset
        // 13490.
        final byte[] bSignTarget = new byte[m_nTotalByteSize - CONTENTS_ZERO_PADDING_STRING.length - 2];
        System.arraycopy(m_bOutputPDF, 0, bSignTarget, 0, m_nByteRange[1]);
        System.arraycopy(m_bOutputPDF, m_nByteRange[2], bSignTarget, m_nByteRange[1], m_nByteRange[3]);

        // Set here rather than in addSignPre, so a target returned by expandContentsSize also
        // leaves the sequence ready for addSignPost.
        m_fIsAddSignPreCalled = true;
        // ログの可否判断
        if (LOGGABLE_FINER) {
            PAdESLogManager.getLogger().log(Level.FINER,
                    "署名/DTS追加 前処理結果", this.toString());
        }

        return bSignTarget;
    }

    /**
     * 現在の利用可能な署名格納Contentsサイズ
     * @return 利用可能な署名格納Contentsサイズ
     */
    public final int getAllocatedContentsSize() {
        return CONTENTS_SIZE;
    }

    /**
     * 署名格納Contentsサイズを拡張します。
     * @param nContentByteSize 署名辞書用署名辞書Contents確保領域サイズ
     * @return 拡張後の署名対象バイト配列
     * @throws PAdESParseException 例外
     * @throws PAdESParameterException 例外
     */
    public final byte[] expandContentsSize(final int nContentByteSize)
            throws PAdESParseException, PAdESParameterException {
        // The new size must be strictly larger than the current one; an equal or smaller value
        // throws before any state changes. This method checks neither sequence flag and relies on
        // the signature dictionary built by addSignPre.
        if (getAllocatedContentsSize() >= nContentByteSize) {
            PAdESParameterException e = new PAdESParameterException(
                    "署名格納Contents拡張サイズが不正。" + getAllocatedContentsSize() + ">=" + nContentByteSize);
            PAdESLogManager.getLogger().log(Level.SEVERE, "署名格納Contents拡張に失敗", e);
            throw e;
        }
        final PDFStructure pdfDoc = m_oPDF.getDocument();
        final PDFObjectDictionary pdfSig = m_pdfSigDict;

        // The padding is rebuilt as in the constructor, so getSignTarget and addSignPost measure
        // against the new size.
        CONTENTS_SIZE = nContentByteSize;
        final byte[] b0Paddings = new byte[nContentByteSize];
        Arrays.fill(b0Paddings, BYTE_00);
        CONTENTS_ZERO_PADDING_BINARY = b0Paddings;

        final byte[] b0PaddingsString = new byte[nContentByteSize * 2];
        Arrays.fill(b0PaddingsString, BYTE_30);
        CONTENTS_ZERO_PADDING_STRING = b0PaddingsString;

        // The placeholder inside the existing signature dictionary is replaced, so the document
        // still holds a single signature object.
        PDFObjectString pdfObj = (PDFObjectString) PAdESParseUtil.getEntryOfDictionary(
                pdfSig, "/Contents");
        try {
            pdfObj.setValue(b0Paddings);
        } catch (PDFPaserException e) {
            final String sErr = "署名/DTS追加処理のContents領域拡張";
            final PAdESParseException ee = new PAdESParseException(sErr + "で例外発生", e);
            PAdESLogManager.getLogger()
                    .log(Level.WARNING, sErr + "で例外発生", e);
            PAdESLogManager.getLogger()
                    .log(Level.SEVERE, sErr + "に失敗", ee);
            throw ee;
        }

        // The incremental update is serialized again from the document, which shifts every offset
        // after /Contents. The ByteRange must therefore be recomputed from these new bytes.
        final byte[] bDummySignedPDF = incrementalUpdate(pdfDoc);
        int[] nByteRange = updateByteRange(bDummySignedPDF);

        m_nByteRange = nByteRange;
        m_bOutputPDF = bDummySignedPDF;
        m_nTotalByteSize = bDummySignedPDF.length;

        return getSignTarget();
    }

    /**
     * 署名シーケンスの後半部分<br/>
     * ①生成した署名を署名辞書に格納する。<br/>
     * @param bSign 署名/DTS
     * @return 署名された後のPDFバイト
     * @throws PAdESParseException 例外
     */
    public final byte[] addSignPost(final byte[] bSign)
            throws PAdESParseException {
        // Requires a completed addSignPre, or an expandContentsSize after it, and rejects a second
        // call.
        if (m_fIsAddSignPreCalled && !m_fIsAddSignPostCalled) {
            if (PAdESUtil.isNull(bSign)) {
                PAdESParseException e = new PAdESParseException("署名/DTSがnullまたは空");
                PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTSがnullまたは空", e);
                throw e;
            }
            // The limit is checked in signature bytes. The hex form is twice as long, so it fits
            // in the 2*CONTENTS_SIZE placeholder digits. A shorter signature leaves the trailing
            // placeholder digits as they were.
            if (CONTENTS_SIZE < bSign.length) {
                PAdESParseException e = new PAdESParseException("署名/DTS用署名辞書のContents領域不足");
                PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTS用署名辞書のContents領域不足", e);
                throw e;
            }

            // Hex digits without separators go into a copy of the prepared output, starting one
            // byte after range[1] (the offset of '<') so the delimiter is kept. m_bOutputPDF
            // itself keeps the placeholder.
            final byte[] bSignBase16 = PAdESParseUtil.bytesToHexString(bSign, "").getBytes();
            final byte[] bSignedPDF = new byte[m_bOutputPDF.length];
            System.arraycopy(m_bOutputPDF, 0, bSignedPDF, 0, m_bOutputPDF.length);
            System.arraycopy(bSignBase16, 0, bSignedPDF, m_nByteRange[1] + 1, bSignBase16.length);

            // The signature is also written from index 0 into the bytes held by the /Contents
            // object, so the document model carries it as well as the returned bytes.
            PDFObjectString pdfContents = (PDFObjectString) PAdESParseUtil.getEntryOfDictionary(
                    m_pdfSigDict, "/Contents");
            System.arraycopy(bSign, 0, pdfContents.getInnerBytes(), 0, bSign.length);

            // The placeholder numbers are replaced with the real offsets. The loop sums the digit
            // count of the four numbers plus the three spaces that separate them.
            PDFObjectArray pdfByteRange = PAdESParseUtil.getArrayEntry(m_pdfSigDict, "/ByteRange");
            int nSizeOfByteRangeValue = 0;
            for (int i = 0; i < BYTERANGE_ARRAY_SIZE; i++) {
                pdfByteRange.set(i, new PDFObjectNumber(m_nByteRange[i]));
                nSizeOfByteRangeValue += String.valueOf(m_nByteRange[i]).length();
                if (i + 1 != BYTERANGE_ARRAY_SIZE) {
                    // 最終以外は配列要素の空白数を加える
                    nSizeOfByteRangeValue++;
                }
            }
            // The spacer fills the rest of the 43 characters the placeholder used (four 10-digit
            // numbers and three spaces). For range [0, 1200, 13490, 500], the numbers use 1+4+5+3
            // = 13 characters, plus 3 spaces makes 16, so the spacer becomes 27.
            m_pdfSpace.setSize(BYTERANGE_VALUE_ENCODED_SIZE - nSizeOfByteRangeValue);

            // Marking the sequence complete blocks any further addSignPre or addSignPost call.
            m_fIsAddSignPostCalled = true;
            return bSignedPDF;
        }
        PAdESParseException e = new PAdESParseException("署名/DTS追加シーケンス不正");
        PAdESLogManager.getLogger().log(Level.SEVERE, "署名/DTS追加シーケンス不正", e);
        throw e;
    }

    /************************************************/
    /*                                              */
    /*               PUBLIC GET METHODS             */
    /*                                              */
    /************************************************/

    /**
     * ByteRangeの値
     * @return ByteRangeの値
     */
    public final int[] getByteRange() {
        // Returns a copy so callers cannot change the stored offsets. Before addSignPre the array
        // holds four zeros.
        if (m_nByteRange == null) {
            return null;
        }
        int[] nReturn = new int[BYTERANGE_ARRAY_SIZE];
        System.arraycopy(m_nByteRange, 0, nReturn, 0, BYTERANGE_ARRAY_SIZE);
        return nReturn;
    }

    /**
     * 署名辞書のオブジェクト番号
     * @return 署名辞書のオブジェクト番号
     */
    public final int getObjectNumberOfSignatureDictionary() {
        // Returns -1 until addSignPre has built the signature dictionary.
        if (m_pdfSigDict == null) {
            return -1;
        }
        return PAdESParseUtil.getObjectNumber(m_pdfSigDict);
    }

    /**
     * 署名辞書のジェネレーション番号
     * @return 署名辞書のジェネレーション番号
     */
    public final int getGenerationNumberOfSignatureDictionary() {
        // Returns -1 under the same condition as the object number.
        if (m_pdfSigDict == null) {
            return -1;
        }
        return PAdESParseUtil.getGenerationNumber(m_pdfSigDict);
    }

    /**
     * toString
     * @return プロパティの文字列
     */
    @Override
    public final String toString() {
        // The output PDF is summarised by its length only. toStringSub appends subclass fields
        // before the closing bracket.
        final StringBuilder oBuf = new StringBuilder();
        oBuf.append("[").append(this.getClass().getSimpleName()).append(":");
        oBuf.append(" ByteRange: ").append(Arrays.toString(m_nByteRange));
        oBuf.append(" TotalByteSize: ").append(m_nTotalByteSize);
        oBuf.append(" IsAddSignPreCalled: ").append(m_fIsAddSignPreCalled);
        oBuf.append(" IsAddSignPostCalled: ").append(m_fIsAddSignPostCalled);
        if (m_bOutputPDF != null) {
            oBuf.append(" OutputPDF:")
                    .append("(omitted. bytes length=").append(m_bOutputPDF.length);
            oBuf.append(")");
        } else {
            oBuf.append(" OutputPDF: null");
        }
        toStringSub(oBuf);

        oBuf.append("]");
        return oBuf.toString();
    }

    /************************************************/
    /*                                              */
    /*             ABSTRACT METHODS                 */
    /*                                              */
    /************************************************/

    /**
     * Type
     * @return Type
     */
    abstract String getSigType();

    /**
     * SigFilter
     * @return SigFilter
     */
    abstract String getSigFilter();

    /**
     * SubFilter
     * @return SubFilter
     */
    abstract String getSigSubFilter();

    /**
     * SigMOpt
     * @return SigMOpt
     */
    abstract String getSigMOpt();

    /**
     * SigNameOpt
     * @return SigNameOpt
     */
    abstract String getSigNameOpt();

    /**
     * SigFiledT
     * @return SigFiledT
     */
    abstract String getSigFiledT();

    /**
     * SigFiledF
     * @return SigFiledF
     */
    abstract Integer getSigFiledF();

    /**
     * 追加フィールドPの可否
     * @return true:/P追加可能 false:/P追加不可
     */
    abstract boolean isAllowedToAddSigFieldP();

    /**
     * toString文字列のサブメソッド
     * @param oBuf StringBuilder
     */
    abstract void toStringSub(final StringBuilder oBuf);

    /************************************************/
    /*                                              */
    /*               PRIVATE METHODS                */
    /*                                              */
    /************************************************/

    /**
     * 無効なContentsを保有する最低限PDF互換署名を追加します。
     * @throws PAdESParseException 例外
     */
    private void generatePDFAddedEmptySign()
            throws PAdESParseException {

        // Order matters: objects must be added before serializing, and the ByteRange offsets exist
        // only in the serialized bytes.
        final PDFStructure pdfDoc = m_oPDF.getDocument();

        addNewSignatureFields(pdfDoc);

        final byte[] bDummySignedPDF = incrementalUpdate(pdfDoc);
        final int[] nByteRange = updateByteRange(bDummySignedPDF);

        // Fields are stored only after both serialization and patching succeed.
        m_nByteRange = nByteRange;
        m_bOutputPDF = bDummySignedPDF;
        m_nTotalByteSize = bDummySignedPDF.length;
    }

    /**
     * 増分更新を行います。
     * @param pdfDoc PDFオブジェクト
     * @return フィールドが追加された結果
     * @throws PAdESParseException 例外
     */
    private byte[] incrementalUpdate(final PDFStructure pdfDoc)
            throws PAdESParseException {
        // Parser failures are logged and rewrapped, so callers see only PAdESParseException.
        try {
            return pdfDoc.getUpdatePDFBytes();
        } catch (PDFPaserException e) {
            PAdESParseException ee = new PAdESParseException("署名/DTS追加処理のPDFデータ操作で例外発生", e);
            PAdESLogManager.getLogger()
                    .log(Level.WARNING, "署名/DTSオブジェクト作成および増分更新に失敗", e);
            PAdESLogManager.getLogger()
                    .log(Level.SEVERE, "署名/DTS用署名辞書の生成に失敗", ee);
            throw ee;
        }
    }

    /**
     * 署名辞書・署名フィールドを追加します。
     * @param pdfStrct PDFオブジェクト
     * @throws PAdESParseException 例外
     */
    private void addNewSignatureFields(final PDFStructure pdfStrct)
            throws PAdESParseException {
        // /V 0 and the zero-filled hex /Contents give a complete signature dictionary whose value
        // is filled in later.
        final PDFObjectDictionary pdfSig = new PDFObjectDictionary();
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/Type", new PDFObjectName(getSigType()));
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/Filter", new PDFObjectName(getSigFilter()));
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/SubFilter",
                new PDFObjectName(getSigSubFilter()));
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/V", new PDFObjectNumber(0));
        PDFObjectString pdfStrContents = PAdESParseUtil
                .generateStringObjectHex(CONTENTS_ZERO_PADDING_BINARY);
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/Contents", pdfStrContents);

        // Four 10-digit placeholders make the serialized array wide enough for the real offsets.
        // The empty spacer is grown later so the array keeps this width.
        PDFObjectArray pdfArrayByteRange = PDFObjectArrayEx.getInstance(new int[] {
                1000000000, 1000000000, 1000000000, 1000000000
        });
        PDFObjectSpace pdfSpace = new PDFObjectSpace(0);
        m_pdfSpace = pdfSpace;
        pdfArrayByteRange.add(pdfSpace);
        PAdESParseUtil.addEntryToDictionary(pdfSig, "/ByteRange", pdfArrayByteRange);

        // /M and /Name are added only when PAdESUtil.isNull rejects the value returned by the
        // subclass.
        final String sSigM = getSigMOpt();
        if (!PAdESUtil.isNull(sSigM)) {
            PAdESParseUtil.addEntryToDictionary(pdfSig, "/M",
                    PAdESParseUtil.generateStringObjectLiteral(sSigM.getBytes()));
        }
        final String sSigName = getSigNameOpt();
        if (!PAdESUtil.isNull(sSigName)) {
            PAdESParseUtil.addEntryToDictionary(pdfSig, "/Name",
                    PAdESParseUtil.generateStringObjectLiteral(sSigName.getBytes()));
        }
        // The dictionary becomes a document object before the field refers to it indirectly
        // through /V.
        PAdESParseUtil.addObjectToDocument(pdfStrct, pdfSig);

        // The field is a Sig widget annotation with a zero /Rect, so it covers no page area. Its
        // /T and /F values come from the subclass.
        final PDFObjectDictionary pdfSigF = new PDFObjectDictionary();
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/T",
                PAdESParseUtil.generateStringObjectLiteral(getSigFiledT().getBytes()));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/Type", new PDFObjectName("Annot"));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/Subtype", new PDFObjectName("Widget"));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/FT", new PDFObjectName("Sig"));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/F", new PDFObjectNumber(getSigFiledF()));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/V", PAdESParseUtil.getIndirectObject(pdfSig));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/Rect",
                PAdESParseUtil.generateIntArrayObject(new int[] {0, 0, 0, 0}));
        PAdESParseUtil.addEntryToDictionary(pdfSigF, "/MK", new PDFObjectDictionary());
        PAdESParseUtil.addObjectToDocument(pdfStrct, pdfSigF);

        final PDFObjectDictionary pdfCatalog = PAdESParseUtil.getCatalog(pdfStrct);
        // Page index 0, the first page, is fetched, but /P links to it only when the subclass
        // allows it.
        final PDFObjectDictionary pdfPage = PAdESParseUtil.getPageObject(pdfStrct, 0);

        if (isAllowedToAddSigFieldP()) {
            PAdESParseUtil.addEntryToDictionary(pdfSigF, "/P",
                    PAdESParseUtil.getIndirectObject(pdfPage));
        }

        // When there is no AcroForm, a new indirect one is created with /SigFlags 3, which sets
        // both SignaturesExist and AppendOnly in the PDF flag bits. Its /Fields array holds only
        // this field.
        PDFObjectDictionary pdfAcroForm =
                PAdESParseUtil.getAcroform(pdfCatalog, false, null);
        if (pdfAcroForm == null) {
            pdfAcroForm = new PDFObjectDictionary();
            PAdESParseUtil.addObjectToDocument(pdfStrct, pdfAcroForm);
            PAdESParseUtil.addEntryToDictionary(pdfCatalog, "/AcroForm",
                    PAdESParseUtil.getIndirectObject(pdfAcroForm));
            PAdESParseUtil.addEntryToDictionary(pdfAcroForm, "/SigFlags", new PDFObjectNumber(3));
            PDFObjectArray pdfFields = PAdESParseUtil.generateArrayObject();
            pdfFields.add(PAdESParseUtil.getIndirectObject(pdfSigF));
            PAdESParseUtil.addEntryToDictionary(pdfAcroForm, "/Fields", pdfFields);
        } else {
            // An existing AcroForm keeps its /SigFlags. If no /Fields array is found, any existing
            // /Fields entry is removed and replaced with a new array before the field is appended.
            PDFObjectArray pdfFields = PAdESParseUtil.getArrayEntry(pdfAcroForm, "/Fields");
            if (pdfFields == null) {
                pdfFields = PAdESParseUtil.generateArrayObject();
                PAdESParseUtil.removeEntry(pdfAcroForm, "/Fields");
                PAdESParseUtil.addEntryToDictionary(pdfAcroForm, "/Fields", pdfFields);
            }
            pdfFields.add(PAdESParseUtil.getIndirectObject(pdfSigF));
        }

        // The catalog /Version becomes 1.7, overwriting any value already present.
        final PDFObjectName pdfVersion = PAdESParseUtil.getNameEntry(pdfCatalog, "/Version");
        if (pdfVersion != null) {
            pdfVersion.setValue("1.7");
        } else {
            PAdESParseUtil.addEntryToDictionary(pdfCatalog, "/Version", new PDFObjectName("1.7"));
        }

        // Assigned last, so the getters and expandContentsSize see a dictionary only after the
        // whole structure was built.
        m_pdfSigDict = pdfSig;
    }

    /**
     * ByteRangeを更新（無効の可能性あり）します。（完全な署名をセットする時点で上書き）
     * @param bDummyPDFBytes 未署名＋ByteRange未整形のバイト配列
     * @return 補正されたByteRangeの位置
     */
    private int[] updateByteRange(final byte[] bDummyPDFBytes) {
        // Every search starts at the original file length, so only the appended update is scanned.
        final int nOrgPDFByteSize = TARGET_ORIGINAL_PDF_BYTE_SIZE;

        // /Adobe.PPKLite anchors the search for this signature's /Contents. The offsets are
        // meaningful only when getSigFilter yields that name.
        final int nIndexOfFilter =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "/Adobe.PPKLite".getBytes(),
                        nOrgPDFByteSize);
        final int nIndexOfContentsKey =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "/Contents".getBytes(),
                        nIndexOfFilter);
        // Both delimiters are searched from the /Contents key. The placeholder holds only hex
        // digits, so the first '>' closes it.
        final int nIndexOfContentsBegin =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "<".getBytes(), nIndexOfContentsKey);
        final int nIndexOfContentsEnd =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, ">".getBytes(), nIndexOfContentsKey);
        final int nIndexOfByteRangeKey =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "/ByteRange".getBytes(),
                        nOrgPDFByteSize);
        final int nIndexOfByteRangeBegin =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "[".getBytes(), nIndexOfByteRangeKey);
        final int nIndexOfByteRangeEnd =
                PAdESParseUtil.indexOfByteArray(bDummyPDFBytes, "]".getBytes(), nIndexOfByteRangeKey);
        // The width of the serialized array including both brackets, which is the room the
        // rewritten text must fit into.
        final int nByteRangeAreaLen = nIndexOfByteRangeEnd - nIndexOfByteRangeBegin + 1;

        final int[] range = new int[BYTERANGE_ARRAY_SIZE];
        // range[1] is the offset of '<' and range[2] the byte after '>', so the gap spans the
        // whole hex string with its delimiters. range[3] runs to the end of the file.
        range[0] = 0;
        range[1] = nIndexOfContentsBegin;
        range[2] = nIndexOfContentsEnd + 1;
        range[3] = bDummyPDFBytes.length - range[2];

        // Spaces pad the text to one less than the area width and ']' closes it, so the length
        // matches the area and no later offset moves. For a 46-byte area and "[0 1200 13490 500"
        // (17 characters), 28 spaces precede ']'.
        final StringBuilder buf = new StringBuilder();
        buf.append("[").append(String.valueOf(range[0])).append(" ");
        buf.append(String.valueOf(range[1])).append(" ");
        buf.append(String.valueOf(range[2])).append(" ");
        buf.append(String.valueOf(range[3]));
        for (int i = buf.length(); i < nByteRangeAreaLen - 1; i++) {
            buf.append(" ");
        }
        buf.append("]");
        final String strRange = buf.toString();
        // Overwrites the given array in place; that array becomes m_bOutputPDF, while the parsed
        // document model is left unchanged here.
        ByteArrayUtil.writeFrom(bDummyPDFBytes, strRange.getBytes(), nIndexOfByteRangeBegin);

        return range;
    }
}
