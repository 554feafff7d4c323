/*
 * Parses and builds ASN.1 identifier octets: the class sits in the top two bits, the constructed
 * flag in bit 0x20, and the tag number either in the low five bits or, when those are all ones, in
 * following octets of seven bits each whose high bit marks continuation. The parsing constructor
 * reads the octets at an index, keeps them as read, and unpacks the number into a big-endian byte
 * array. The building constructor goes the other way, deriving the octets from number, class and
 * flag. Comparisons work on the unpacked number; encoding copies the stored octets.
 */
package jp.co.lorlalin.security.toolkit.asn1;

import java.util.Vector;

/**
* A class that corresponds to ASN.1 identifier octets.
*/
public class ASN1Tag {

    /** Indicates the tag-class "UNIVERSAL". */
    public static final byte TAG_CLASS_UNIVERSAL        = 0x00;

    /** Indicates the tag-class "APPLICATION". */
    public static final byte TAG_CLASS_APPLICATION      = 0x40;

    /** Indicates the tag-class "CONTEXT_SPECIFIC". */
    public static final byte TAG_CLASS_CONTEXT_SPECIFIC = (byte)0x80;

    /** Indicates the tag-class "PRIVATE". */
    public static final byte TAG_CLASS_PRIVATE          = (byte)0xC0;

    /** Indicate the constructed.*/
    public static final boolean TAG_STRUCTURED_ON   = true;

    /** Indicate the primitive. */
    public static final boolean TAG_STRUCTURED_OFF   = false;

    /** Fixed values. */
    private static final byte TAG_CLASS_BIT = (byte)0xC0;
    private static final byte TAG_CLASS_BIT_SHIFT = 6;
    private static final byte TAG_STRUCTURED_BIT = (byte)0x20;
    private static final byte TAG_NO_MAX = 0x1F;
    /**
     * Each following identifier octet carries seven bits of the tag number.
     */
    private static final short TAG_TOKEN_BIT_LENGTH = 7;
    /**
     * High bit of a following octet; set on every one except the last.
     */
    private static final byte TAG_TOKEN_FLAG_BIT = (byte)0x80;
    private static final byte TAG_TOKEN_BIT = (byte)0x7F;

    private byte fClassId = 0;
    private boolean fStructuredFlg = false;
    /**
     * Tag number as big-endian bytes whose first byte has its high bit clear, e.g. {0x10} for 16
     * or {0x00, 0x80} for 128; equalTagNumber compares it byte for byte, so both sides must share
     * this layout.
     */
    private byte[] fTagNumber = null;
    /**
     * The identifier octets as encoded; a parsed tag keeps its input octets unchanged, so
     * re-encoding it reproduces them.
     */
    private byte[] fTagFiledByte = null;

    /**
     * fIndex must point inside tagField; reading starts there and nothing before it is looked at.
     */
    protected ASN1Tag(byte[] tagField, int fIndex) throws ASN1DecodingException {
        if(tagField == null) {
            throw new IllegalArgumentException("No input data given");
        }
        if(tagField.length == 0 || fIndex >= tagField.length) {
            throw new IllegalArgumentException("Illegal data length");
        }
        tagAnalyze(tagField,fIndex);
    }

    /**
     * The class must be one of the four class constants and the number's first byte must have its
     * high bit clear, so 128 has to be passed as {0x00, 0x80}; the identifier octets are then
     * built once from these values.
     */
    protected ASN1Tag(byte[] tagNumber, boolean structuredFlg, byte classId) {
        if(tagNumber == null) {
            throw new IllegalArgumentException("No input data given");
        }
        if(tagNumber.length == 0) {
            throw new IllegalArgumentException("Illegal data length");
        }
        if(classId != 0 && classId != TAG_CLASS_CONTEXT_SPECIFIC &&
            classId != TAG_CLASS_PRIVATE && classId != TAG_CLASS_APPLICATION) {
                throw new IllegalArgumentException("Illegal ClassID");
            }
        this.fClassId = classId;
        this.fStructuredFlg = structuredFlg;
        this.fTagNumber = tagNumber;

        // Check specified data
        if( (this.fTagNumber[0] & TAG_TOKEN_FLAG_BIT) == TAG_TOKEN_FLAG_BIT ) {
            throw new IllegalArgumentException("Illegal TagNumber");
        }

        setEncodeTagFieldByte();
    }

    protected byte getClassId() {
        return this.fClassId;
    }

    protected boolean getStructuredFlg() {
        return this.fStructuredFlg;
    }

    protected boolean equalTag(int number, byte classId){
        if(equalTagNumber(number) && (fClassId == classId)) {
            return true;
        }
        return false;
    }

    protected boolean equalTag(byte[] number, byte classId){
        if(equalTagNumber(number) && (fClassId == classId)) {
            return true;
        }
        return false;
    }

    protected boolean equalTagNumber(int number){
        // The int is converted by ASN1Util and compared byte for byte, so a match needs equal
        // length as well as equal bytes.
        return equalTagNumber(ASN1Util.integerToByteArray(number));
    }

    protected boolean equalTagNumber(byte[] number){
        if(fTagNumber.length != number.length) {
            return false;
        }
        for(int i = 0; i < fTagNumber.length; i++) {
            if(fTagNumber[i] != number[i]) {
                return false;
            }
        }
        return true;
    }

    protected void setStructuredFlg(boolean flag){
        if(fStructuredFlg != flag) {
            // Flips only the 0x20 bit of the first identifier octet and only when the flag
            // changes, keeping the stored octets in step with the flag.
            fTagFiledByte[0] = (byte)(fTagFiledByte[0] ^ TAG_STRUCTURED_BIT);
            fStructuredFlg = flag;
        }
    }

    protected byte[] getTagNumber(){
        return fTagNumber;
    }

    protected long encode(byte[] outBugffer, int offset) {
        // Check parameters
        if(outBugffer == null) {
            throw new IllegalArgumentException("No output buffer given");
        }
        // The whole identifier must fit after offset, otherwise nothing is written.
        if(getEncodedLength() + offset > outBugffer.length) {
        throw new IllegalArgumentException("Output buffer too small for specified offset and length");
        }

        long encodeData = fTagFiledByte.length;
        System.arraycopy(fTagFiledByte, 0, outBugffer, offset, (int)encodeData);
        return encodeData;
    }

    protected long getEncodedLength() {
        return fTagFiledByte.length;
    }

    protected long getTagFieldLength(){
        return fTagFiledByte.length;
    }

    protected byte[] getTagFieldByte() {
        return fTagFiledByte;
    }

    private int getSelectBit(byte data, int position){
         return ( data >>> ( position - 1) ) & 1;
    }

    private void tagAnalyze(byte[] tagByte, int fIndex)
                                            throws ASN1DecodingException {
        // Example: the single octet 0x30 gives class 0x00, constructed and number 0x10; the octets
        // 0xBF 0x81 0x00 give class 0x80, constructed, and number 128 taken from the two following
        // octets.
        byte[] sepaByte = this.getTagByte(tagByte, fIndex);
        // Set fTagNumber
        if(sepaByte.length != 1) {
            // The first octet holds only class, flag and the 0x1F marker, so it is dropped before
            // the seven-bit groups are joined.
            byte[] trimArray = new byte[sepaByte.length - 1];
            for(int i = 0;i < sepaByte.length - 1; i++) {
                trimArray[i] = sepaByte[i + 1];
            }
            fTagNumber = tagBitConnect(trimArray);
        } else {
            fTagNumber = new byte[1];
            fTagNumber[0] = (byte)( sepaByte[0] & TAG_NO_MAX );
        }

        // Prepend a zero byte when the high bit of the tag number is set
        if((fTagNumber[0]  & TAG_TOKEN_FLAG_BIT) == TAG_TOKEN_FLAG_BIT) {
            byte[] expandArray = new byte[fTagNumber.length + 1];
            expandArray[0] = 0x00;
            System.arraycopy(fTagNumber, 0, expandArray, 1, fTagNumber.length);
            fTagNumber = expandArray;
        }

        // Set fClassId
        fClassId = (byte)(sepaByte[0] & TAG_CLASS_BIT);
        // Set fStructuredFlg
        if((sepaByte[0] & TAG_STRUCTURED_BIT) == TAG_STRUCTURED_BIT) {
            fStructuredFlg = true;
        } else {
            fStructuredFlg = false;
        }
        fTagFiledByte = sepaByte;
    }

    private byte[] getTagByte(byte[] tagByte, int fIndex)
                                                 throws ASN1DecodingException {
        // Tag number without mask is 0x1F (0001 1111)
        byte tagNo = (byte)(tagByte[fIndex + 0] & TAG_NO_MAX);

        // A low-five-bit value below 31 means the number fits in the first octet, which is
        // returned alone.
        if(tagNo < TAG_NO_MAX) {
            byte[] onlyTag = new byte[1];
            onlyTag[0] = tagByte[fIndex + 0];
            return onlyTag;
        }

        // Otherwise the first octet is kept and following octets are collected while each has its
        // high bit set; the first octet without it is the last one taken.
        Vector tagVec = new Vector();
        tagVec.addElement(new Byte(tagByte[fIndex + 0]));
        int fIndex2 = 0;
        do {
            fIndex2++;
            tagVec.addElement(new Byte(tagByte[fIndex2 + fIndex]));
        // Loop-terminating if index is out of range.
        } while( ( (tagByte[fIndex2 + fIndex] & TAG_TOKEN_FLAG_BIT) != 0)
                                        && fIndex2 < tagByte.length - fIndex);

        // Change vector to byte array
        byte[] retTagField = new byte[tagVec.size()];
        // The first following octet may be neither a final octet holding a value under 31, which
        // would fit the short form, nor exactly 0x80, an empty leading group; either case throws.
        for(int i = 0; i < tagVec.size(); i++) {
            byte obj = ((Byte)tagVec.elementAt(i)).byteValue();

            // Check the first subsequent octet (tag number 31-127)
            if(i == 1 && (((obj & TAG_TOKEN_BIT) < TAG_NO_MAX && (obj & TAG_TOKEN_FLAG_BIT) == 0)
                | obj == TAG_TOKEN_FLAG_BIT)) {
                   throw new ASN1DecodingException((short) 25);
               }

            retTagField[i] = obj;
        }
        return retTagField;
    }

    private byte[] tagBitConnect(byte[] sepaTagField) {
        // Joins the seven-bit groups into bytes from the least significant end: two groups are 14
        // bits and need two bytes, and a zero leading byte is trimmed afterwards. Example: {0x81,
        // 0x00} gives the bits 1 0000000, stored as {0x00, 0x80} and trimmed to {0x80}.
        int remainder = (sepaTagField.length * TAG_TOKEN_BIT_LENGTH) % 8;
        int loopLength = (sepaTagField.length * TAG_TOKEN_BIT_LENGTH) / 8;
        if(remainder != 0) {
            loopLength++;
        }
        // The length depends on the highbit of left byte.
        byte[] tmpByteField = new byte[loopLength];

        // the counters
        int counter = 0;
        // bit positions in the source and destination bytes
        int srcBit = 0;
        int dstBit = 0;
        // byte positions in the source and destination arrays
        int srcIndex = sepaTagField.length - 1;
        int dstIndex = tmpByteField.length - 1;

        // Move bits for the specified bit number.
        while(counter < (sepaTagField.length * TAG_TOKEN_BIT_LENGTH)) {
            // Copies one bit at a time; srcBit runs only from 0 to 6, so a source octet's
            // continuation bit is never copied, and the compound assignment narrows the sum back
            // to a byte.
            tmpByteField[dstIndex] += ((sepaTagField[srcIndex] >>> srcBit) & 1) << dstBit;

            srcBit++;
            dstBit++;
            counter++;

            if(srcBit == TAG_TOKEN_BIT_LENGTH) {
                // move the next byte
                srcBit = 0;
                srcIndex--;
            }
            if(dstBit == 8) {
                // Move the next byte
                dstBit = 0;
                dstIndex--;
            }
        }
        int fIndex3 = 0;
        int fIndex4 = 0;
        byte[] tmpByteField1 = new byte[1];
        byte[] fTagNumber;
        // At most one leading zero byte is removed; tagAnalyze adds a zero byte back when the
        // remaining first byte has its high bit set.
        if(tmpByteField[0] == 0) {
            fTagNumber = new byte[tmpByteField.length - 1];
            fIndex3 = 1;
        } else {
            fTagNumber = new byte[tmpByteField.length];
        }
        int copyIdx = 0;

        // Use copyIdx to avoid int "+1" operation corresponding to fIndex3
        for(int i = fIndex3; i < tmpByteField.length; i++) {
            fTagNumber[copyIdx] = tmpByteField[i];
            copyIdx++;
        }
        return fTagNumber;
    }

    /**
     * Returns the bit count from the highest set bit of the first byte to the end of the array,
     * e.g. 9 for {0x01, 0x00}. When the first byte is zero the mask shifts out after eight steps
     * and the zero test matches, giving length*8 - 8, e.g. 8 for {0x00, 0x80}.
     */
    private int getRemZeroByteNum(byte[] tagByte) {
        // Byte array tagByte processed way
        int index1 = 0;
        // Byte array tagByte processed way specified target bit position.
        int index2 = 0;

        // left bit
        final int firstBit = 0x80;

        for(index2 = 0; index2 < tagByte.length * 8; index2++) {
            if( (tagByte[index1] & (firstBit >>> index2)) == (firstBit >>> index2) ) {
                break;
            }
            if(index2 != 0 && (index2 % 8) == 0) {
                // Move the next byte
                index1++;
                index2 = 0;
            }
        }
        index2 = (tagByte.length * 8) - index2;
        return index2;
    }

    private void setEncodeTagFieldByte() {
        // Set fTagFiledByte( Byte array fTagFiledByte from Byte array fTagNumber)
        // get length field as primitive byte array
        int fIndex = 0;
        // The octet count comes from the private getEncodedLength(byte[]); the first octet starts
        // as class plus constructed bit and then receives either the number or the 0x1F marker.
        int dataSize = (int)getEncodedLength(fTagNumber);
        fTagFiledByte = new byte[dataSize];
        fTagFiledByte[fIndex] = fClassId;

        // set structured bit
        if(getStructuredFlg()) {
            fTagFiledByte[fIndex] += ASN1Tag.TAG_STRUCTURED_BIT;
        }

        if(dataSize == 1) {
            // In case of 0-30
            fTagFiledByte[fIndex] += fTagNumber[0];
        } else {
            // In case of tag number is more than 31
            fTagFiledByte[fIndex] += ASN1Tag.TAG_NO_MAX;

            // Check whether the tag number is more than 127
            byte[] fTagFiledByte3 = fTagNumber;
            // Numbers above 127 need more than one following octet and are spread bit by bit; 31
            // to 127 fit one following octet with its high bit clear and are copied directly.
            if(ASN1Util.byteArrayToUnsignedInteger(fTagFiledByte3) > 127) {
                int totalBitSize = fTagNumber.length * 8;
                // bit_counter: the counter of whole byte array
                // bit_counter2: the counter of one of byte array
                int writeSize = getRemZeroByteNum(fTagNumber) / ASN1Tag.TAG_TOKEN_BIT_LENGTH;
                if( (getRemZeroByteNum(fTagNumber) % ASN1Tag.TAG_TOKEN_BIT_LENGTH) != 0 ) {
                    writeSize++;
                }
                writeSize *= ASN1Tag.TAG_TOKEN_BIT_LENGTH;

                int bit_counter = 0;
                int bit_counter2 = 0;
                int byte_counter1 = 0;
                int byte_counter2 = 1;


                //  Calculate the write position(int this byte) of tag number corresponding to a bit
                bit_counter = totalBitSize - getRemZeroByteNum(fTagNumber);
                bit_counter2 = (writeSize + 1) - getRemZeroByteNum(fTagNumber);
                fTagFiledByte[fIndex + byte_counter2] += (int)ASN1Tag.TAG_TOKEN_FLAG_BIT;

                for(int i = bit_counter; i < totalBitSize; i++) {
                    // Tag character field:
                    // Field copying ( Add highbit "1" in the encoding byte array fTagFiledByte:
                    //every 7 palces and the end.)
                    //Check every 7 places
                    if( bit_counter2 % 8 == 0) {
                        // Position 8 means the output octet is full: move to the next octet,
                        // restart at data position 1 and preset its continuation flag.
                        if(i != 0) {
                            byte_counter2++;
                            bit_counter2 = 1;
                        }
                        // add high-bit (token_flag)
                        fTagFiledByte[fIndex + byte_counter2] += (int)ASN1Tag.TAG_TOKEN_FLAG_BIT;
                    }

                    // Tag number bit transfering
                    if( bit_counter % 8 == 0 ) {
                        // Moves on to the next source byte after its eight bits are used.
                        if(i != 0) {
                            byte_counter1++;
                            bit_counter = 0;
                        }
                    }
                    // Isolates one source bit and shifts it right or left by the gap between its
                    // source and output positions so it lands in place in the output octet.
                    short temp1 = (short)(fTagNumber[byte_counter1] & (0x80
                                                                 >>> bit_counter));
                    short temp2;
                    // Move shift the specified rail.
                    if( (bit_counter2 - bit_counter) >= 0 ) {
                        temp2 = (short)(temp1 >>> ((bit_counter2 - bit_counter)));
                    } else {
                        temp2 = (short)(temp1 << ((bit_counter - bit_counter2)));
                    }

                    // Merger the data to save
                    fTagFiledByte[fIndex + byte_counter2] += temp2;

                    bit_counter2++;
                    bit_counter++;
                }

                // Clear the high bit of the last byte
                fTagFiledByte[fIndex + writeSize / ASN1Tag.TAG_TOKEN_BIT_LENGTH]
                                     = (byte)(fTagFiledByte[fIndex + writeSize / ASN1Tag.TAG_TOKEN_BIT_LENGTH]
                                              & (int)ASN1Tag.TAG_TOKEN_BIT);
            } else {
                fTagFiledByte[1] = fTagNumber[0];
            }
        }
    }

    /**
     * Counts identifier octets: a one-byte number under 31 takes 1, 31 to 127 takes 2 and above
     * 127 takes 3. A longer array's bit width is split into seven-bit groups, one group is added
     * if any leftover top bits of its first byte are set, and one octet for the first identifier
     * octet; {0x00, 0x80} gives 16 / 7 = 2, zero leftover bits add nothing, total 3.
     */
    private long getEncodedLength(byte[] tagNumber) {
        // Calculate the encoded length from tagNumber of setted information
        // in the tag and return result.
        int encodeLength = 0;
        encodeLength = tagNumber.length;

        if(encodeLength == 1) {
            // In case of a single-byte tag number
            int oneTagNumber = ASN1Util.byteArrayToUnsignedInteger(tagNumber);
            if(oneTagNumber >= ASN1Tag.TAG_NO_MAX && oneTagNumber <= 127) {
                encodeLength += 1;
            } else if(oneTagNumber > 127) {
                encodeLength += 2;
            }
        } else {
            int totalBitSize = tagNumber.length * 8;

            // Tag number requires each 7 bits
            encodeLength = totalBitSize / TAG_TOKEN_BIT_LENGTH;

            // Check if remain field is bigger than 1.
            if( (totalBitSize % TAG_TOKEN_BIT_LENGTH) != 0 ) {
                int remainDataNum = totalBitSize % TAG_TOKEN_BIT_LENGTH;

                // Set the check word
                byte temp;
                // Byte array processed way
                int index1 = 0;
                // Byte array processed way specified target bit position.
                int index2 = 0;
                // Shifting the sign-extended byte left by 24 + index2 brings its bit 7 - index2 to
                // the sign position, so the loop checks the top remainDataNum bits of the first
                // byte.
                temp = tagNumber[index1];

                // Check the bit and the word
                for(index2 = 0; index2 < remainDataNum; index2++) {
                    // leftest bit
                    int firstBit = 0x80000000;

                    // Check the bit
                    if(((temp << (index2 + 24)) & firstBit) == firstBit) {
                        // Add 1 if remaining bit > 0
                        encodeLength++;
                        break;
                    }
                }
            }

            // length octets
            encodeLength += 1;
        }
        return encodeLength;
    }

}
