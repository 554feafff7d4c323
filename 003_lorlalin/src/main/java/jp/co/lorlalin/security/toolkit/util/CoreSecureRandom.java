/*
 * Random source that fills ranges of caller byte arrays from the SecureRandom given at
 * construction and passes seed bytes on to it. generateData checks its arguments and then takes
 * one of two paths. It either fills the whole buffer in place, or fills a temporary array and
 * copies it into the requested range. setSeed and addSeed both slice the seed bytes the same way
 * and hand them to SecureRandom.setSeed.
 */
package jp.co.lorlalin.security.toolkit.util;

import java.security.SecureRandom;

import jp.co.lorlalin.security.toolkit.cryptocore.CoreCryptoException;
import jp.co.lorlalin.security.toolkit.cryptocore.CoreRandomData;

/**
 * CoreRandomData クラスのラッパクラス
 * ========================================<p>
 *　Java標準ライブラリ内のSecureRandomのラッパ。コンストラクタで
 *　渡されたSecureRandomのインスタンスを用いて乱数を生成します。<br>
 *　本クラスを要求するメソッドの引数は前提条件を満たさねばなりません。
 * <p>
 */
public class CoreSecureRandom
	extends CoreRandomData {
    
	/**
	 * ランダムデータの生成に用いるSecureRandom
	 */
	private final SecureRandom fRandom;

	/**
	 * コンストラクタ
	 * CoreRandomDataは ThreadSafeではありません。随時同期を取得するもの
	 * として実装してください。
	 */
	public CoreSecureRandom(SecureRandom random) {
		// Rejecting null here lets every later call use fRandom without a check.
		if (random == null) {
			throw(new NullPointerException("Null PRNG"));
		}
		fRandom = random;
	}
	
    /**
     * ランダムなバイト列をセットするメソッド
     * 
     * @param buffer 乱数データをセットしたい変数 または配列
     * @param offset 書き込み開始byte を指定
     * @param length 書き込むbyteサイズ
     * 
     * @throws IllegalArgumentException 引数が不正
     * @throws CoreCryptoException bufferがnull、または領域外
     * 
     */
    @Override
    public void generateData(byte[] buffer, int offset, int length) 
    	throws CoreCryptoException {
    	
		if (length < 0) {
			throw(new IllegalArgumentException("length is negative value"));
		}		
		if (offset < 0) {
			throw(new IllegalArgumentException("offset is negative value"));
		}
		// Returns before any buffer check, so a zero length is accepted even with a null buffer or
		// an offset past the end.
		if (length == 0) {
			return;
		}
		
		//　前提条件チェック
		int buffer_length;
		if( buffer != null ) {
			buffer_length = buffer.length;
		}
		else
		{
			// nullのとき、0とする
			buffer_length = 0;
		}
		// length is positive at this point, so a null buffer always ends in CoreCryptoException
		// code 517.
		if( buffer == null && length > 0 ) {
			// nullが指定され、かつlength が0より大きいとき その要素アクセス
			// 部分で NullPointerException が飛ぶのでその前にCryptoExceptionを
			// 飛ばす
			throw( new CoreCryptoException(CoreCryptoException.NULL_OUT_BUFFER));
		}			
		// Example: a 16-byte buffer with offset 10 and length 8 needs 18 bytes, so it throws code
		// 518.
		if( buffer_length < (offset+length)) {
			throw( new CoreCryptoException(CoreCryptoException.SHORT_OUT_BUFFER));	
		}
		
		//　乱数生成用のbyte[]を指定する
		byte[] random_data = null;
		// bufferが最後まで利用されているときは, bufferをそのまま指定。
		// そうでなければ,length分のbyte配列を作成し終了時に呼び出し元の
		// オフセット位置からコピーする。
		if( offset == 0 && buffer_length == length ) {
			// Only a request that covers the whole buffer exactly is filled in place; offset 0
			// with length 8 on a 16-byte buffer takes the copy path.
			random_data = buffer;
		}
		else {
			random_data = new byte[length];
		}
		
		// 乱数生成
		fRandom.nextBytes(random_data);
		// 乱数生成に利用する byte[] が乱数セットすべきbuffer
		// と異なるとき、要求されたoffset,length分だけコピーする。
		if( random_data != buffer ) {
			System.arraycopy(random_data, 0, buffer, offset, length );
		}
    }

	
    /**
     * 乱数生成時に用いるシードをセットするメソッド
     * 
     * @param buffer 乱数データセットしたい変数 または配列
     * @param offset 書き込み開始byte を指定
     * @param length 書き込むbyteサイズ
     * 
     * @throws IllegalArgumentException length is negative value
     * @throws IllegalArgumentException offset is negative value
     */
	@Override
	public void setSeed(byte[] buffer, int offset, int length) {
		
		if (length < 0) {
			throw(new IllegalArgumentException("length is negative value"));
		}		
		if (offset < 0) {
			throw(new IllegalArgumentException("offset is negative value"));
		}
		
		// offset=0でかつbufferの長さがlengthとあえば、その配列を乱数のシード
		// としてSecureRandomに指定
		byte[] seed_data;
		// The array is passed as it is when it is exactly the requested range; otherwise only
		// buffer[offset, offset+length) is copied into a new array.
		if( offset == 0 && (length == 0 || buffer.length == length )) {
			seed_data = buffer;		
		}		
		else {
			// そうでなければ、新しくlength分の配列を作成し、 offset位置からコピー
			seed_data = new byte[length];	
			if( length > 0) {
				System.arraycopy( buffer, offset, seed_data, 0, length );
			}
		}
		fRandom.setSeed(seed_data);
	}
	
	
    /**
     * 乱数生成時に用いるシードをセットするメソッド
     * 
     * @param buffer 乱数データセットしたい変数 または配列
     * @param offset 書き込み開始byte を指定
     * @param length 書き込むbyteサイズ
     * 
     * @throws IllegalArgumentException length is negative value
     * @throws IllegalArgumentException offset is negative value
     */
	@Override
	public void addSeed(byte[] buffer, int offset, int length) {
		// SecureRandom.setSeed adds to the existing seed rather than replacing it, so adding and
		// setting a seed are the same call here.
		setSeed(buffer, offset, length);
	}	
}
