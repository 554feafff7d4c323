/*
 * Read-only description of a slot: description and manufacturer bytes, flag bitmask, and hardware
 * and firmware versions. Fields are set once by the protected constructor and returned by
 * reference from the getters.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Slot_Info {
	private byte[] fSlotDescription = null;
	private byte[] fManufacturerID = null;
	private long fFlags = 0;
	private CK_Version fHardwareVersion = null;
	private CK_Version fFirmwareVersion = null;
	
	/**
	 * コンストラクタ
	 * @param slotDescription スロットの詳細情報
	 * @param manufacturerID 製造者ID
	 * @param flags フラグ(ビットマスク)
	 *        CK_SLOT_TOKEN_PRESENT			(0x00000001)トークンがスロットにあるかないか
	 * 	      CK_SLOT_REMOVABLE_DEVICE		(0x00000002)トークンが動的に取り除ける(別のトークンをこのスロットで使用出来る)かどうか
	 * 	      CK_SLOT_HW_SLOT				(0x00000004)物理スロットからのトークンを使用しているのか、または、ソフトウェアレベルで偽装しているのかどうか
	 * @param hardwareVersion スロットのハードウェアのバージョン
	 * @param firmwareVersion スロットのファームウェアのバージョン
	 */
	protected CK_Slot_Info(byte[] slotDescription,
						   byte[] manufacturerID,
						   long	flags,
						   CK_Version hardwareVersion,
						   CK_Version firmwareVersion) {
		fSlotDescription = slotDescription;
		fManufacturerID = manufacturerID;
		// Bits combine: a value of 0x3 sets both 0x1 and 0x2, so test each with flags & bit != 0
		// rather than equality.
		fFlags = flags;
		fHardwareVersion = hardwareVersion;
		fFirmwareVersion = firmwareVersion;
	}
	
	/**
	 * スロットの詳細情報を取得
	 * @return  スロットの詳細情報
	 */
	public byte[] getSlotDescryption() {
		// Returns the same array that was passed in, so changes by a caller are visible to every
		// later reader.
		return fSlotDescription;
	}
	
	/**
	 * 製造者IDを取得
	 * @return 製造者ID
	 */
	public byte[] getManufacturerID() {
		return fManufacturerID;
	}
	
	/**
	 * フラグを取得
	 * @return フラグ
	 */
	public long getFlags() {
		return fFlags;
	}

	/**
	 * ハードウェアのバージョンを取得
	 * @return ハードウェアのバージョン
	 */
	public CK_Version getHardwareVersion() {
		return fHardwareVersion;
	}
	
	/**
	 * ファームウェアのバージョンを取得
	 * @return ファームウェアのバージョン
	 */
	public CK_Version getFirmwareVersion() {
		return fFirmwareVersion;
	}
}
