/*
 * Read-only record of library information: Cryptoki version, manufacturer ID, a flag bitmask, a
 * description and the library version. The constructor is protected, so instances come from code
 * in this package or a subclass, and the getters return the stored references unchanged.
 */
package jp.co.lorlalin.security.toolkit.pkcs11.wrapper;

public class CK_Info {
	private CK_Version fCryptokiVersion = null;
	/**
	 * Raw bytes as supplied; no character decoding or trimming is done here.
	 */
	private byte[] fManufacturerID = null;
	/**
	 * Bitmask; test single bits with a bitwise AND rather than comparing the whole value.
	 */
	private long fFlags = 0;
	private byte[] fLibraryDescription = null;
	private CK_Version fLibraryVersion = null;
	
	/**
	 * コンストラクタ
	 * @param cryptokiVersion Cryptokiのバージョン
	 * @param manufacturerID 製造者のID
	 * @param flags フラグ(全てビットマスク)
	 * @param libraryDescription このライブラリの説明文字列
	 * @param libraryVersion このライブラリ自信のバージョン
	 */
	protected CK_Info(CK_Version cryptokiVersion,
					  byte[] manufacturerID,
					  long	flags,
					  byte[] libraryDescription,
					  CK_Version libraryVersion) {
		fCryptokiVersion = cryptokiVersion;
		fManufacturerID = manufacturerID;
		fFlags = flags;
		fLibraryDescription = libraryDescription;
		fLibraryVersion = libraryVersion;
	}
	
	/**
	 * CryptokiVersionオブジェクトを取得
	 * @return CryptokiVersionオブジェクト
	 */
	public CK_Version getCryptokiVersion(){
		return fCryptokiVersion;
	}
	
	/**
	 * ライブラリの製造者のIDを取得
	 * @return ライブラリの製造者ID
	 */
	public byte[] getManufacturerID(){
		return fManufacturerID;
	}
	
	/**
	 * フラグ(全てビットマスク)を取得
	 * @return フラグ
	 */
	public long getFlags(){
		return fFlags;
	}

	/**
	 * ライブラリの説明文字列を取得
	 * @return ライブラリの説明文字列
	 */
	public byte[] getLibraryDescription(){
		return fLibraryDescription;
	}
	
	/**
	 * ライブラリのバージョンを取得
	 * @return ライブラリのバージョン
	 */
	public CK_Version getLibraryVersion(){
		return fLibraryVersion;
	}
}
