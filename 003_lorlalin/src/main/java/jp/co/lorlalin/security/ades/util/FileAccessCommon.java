/*
 * Serializes file reads and writes across threads and processes. readFile and writeFile both call
 * randomAccess, which is synchronized on the class and also takes OS file locks on lock files in
 * java.io.tmpdir named after the SHA-1 of the target's canonical path. A writer locks its _W file
 * and then its _R file exclusively before writing. A reader takes a shared lock on the _R file
 * only, so readers can overlap one another but never a writer. Locks are released, channels closed
 * and lock files deleted in a finally block after every access.
 */
package jp.co.lorlalin.security.ades.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ファイルにアクセスするクラスに共通する処理を提供する。
 */
final class FileAccessCommon
{
	/** テンポラリロックファイルのハッシュアルゴリズム */
	private static final String HASHALG_FOR_TEMP_LOCKFILE = "SHA-1";

	/** OSのテンポラリファイルパス */
	private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

	/** 拡張子 */
	private static final String EXT = ".accesslock";

	/** ヘッダ */
	private static final String HEADER = "MLock_";

	/** 拡張子文字列の長さ */
	private static final int LENGTH_EXT = EXT.length();

	/** ヘッダ文字列の長さ */
	private static final int LENGTH_HEADER = HEADER.length();

	/** バイトの16進数変換用printf書式 */
	private static final String BYTE_TO_HEXSTRING_FORMAT = "%02X";

	/**
	 * ファイルを読み込む。<br>
	 * 本メソッドは、呼び出し元スレッド群の中で排他制御が行われ、さらにテンポラリロックファイルにより
	 * 他のプロセスからの書き込みとも排他制御される。<br>
	 * 上記を実現するにあたり、以下の排他制御を実現する。<br>
	 * (1) 引数のFileによって一意な排他制御が行われる。<br>
	 * (2) 引数のFileが同じであれば、インスタンスが異なっていても、(1)の排他制御は有効である。<br>
	 * (3) 読み込み処理の間は、同じFileで新たな書き込みが行われない。<br>
	 *
	 * @param oReadTarget FileInputStreamのコンストラクタ引数で指定されるファイル
	 * @return 読み込み内容(byte[])
	 * @throws IOException 読み込みに失敗
	 * @throws NoSuchAlgorithmException 指定されたアルゴリズムが存在しない
	 * @throws SecurityException セキュリティ例外が発生
	 */
	static byte[] readFile(File oReadTarget)
		throws IOException, NoSuchAlgorithmException, SecurityException
	{
		// The write buffer is null here because randomAccess does not use it on the read path.
		return randomAccess(true, oReadTarget, null);
	}

	/**
	 * ファイルに書き出す。<br>
	 * 本メソッドは、呼び出し元スレッド群の中で排他制御が行われ、さらにテンポラリロックファイルにより
	 * 他のプロセスからの読み込み及び書き込みとも排他制御される。<br>
	 * 上記を実現するにあたり、以下の排他制御を実現する。<br>
	 * （１）引数のFileによって一意な排他制御が行われる。<br>
	 * （２）引数のFileが同じであれば、インスタンスが異なっていても、（１）の排他制御は有効である。<br>
	 * （３）書き込み処理の完了までのあらゆる処理について、同じFileで新たな読み込み及び書き込みが発生しない。<br>
	 *
	 * @param bData 書き込み対象データ
	 * @param oOutputFile FileOutputStreamのコンストラクタ引数で指定されるファイル
	 * @throws IOException 書き込みに失敗
	 * @throws NoSuchAlgorithmException 指定されたアルゴリズムが存在しない
	 * @throws SecurityException セキュリティ例外が発生
	 */
	static void writeFile(byte[] bData, File oOutputFile)
		throws IOException, NoSuchAlgorithmException, SecurityException
	{
		// randomAccess returns null for writes, so its result is not used.
		randomAccess(false, oOutputFile, bData);
	}

	/**
	 * ファイルの読み込み・書き込みをテンポラリロックファイルを使用して排他制御する。<br>
	 * テンポラリロックファイルの名称は以下の通り。<br>
	 * 書き込み時は_Wと_Rの両方のファイルを、_Wから順にロックする。
	 * <pre>
	 * 書き込み時：[java.io.tmpdir]\MLock_{引数のFileの正規パスハッシュ(SHA-1)16進数文字列}_W.accesslock
	 *            [java.io.tmpdir]\MLock_{引数のFileの正規パスハッシュ(SHA-1)16進数文字列}_R.accesslock
	 * 読み込み時：[java.io.tmpdir]\MLock_{引数のFileの正規パスハッシュ(SHA-1)16進数文字列}_R.accesslock
	 * </pre>
	 * ハッシュ化するパスは、<code>java.io.File#getCanonicalPath()</code>で取得した
	 * Fileオブジェクトが指すファイルの正式名称である。
	 *
	 * @param fIsRead 読み込み排他制御の場合はtrue、書き込み排他制御の場合はfalse
	 * @param ioFile 読み込み用File(読み込み排他制御の場合)または書き込み用File(書き込み排他制御の場合)
	 * @param bWriteDataOpt 書き込みデータ(読み込み排他制御の場合はnullでよい)
	 * @return 読み込み排他制御の場合は読み込みデータ、書き込み排他制御の場合はnull
	 * @throws NoSuchAlgorithmException 指定されたアルゴリズムが存在しない
	 * @throws IOException 読み込み又は書き込みができない
	 */
	protected synchronized static byte[] randomAccess(
			boolean fIsRead,
			File ioFile,
			byte[] bWriteDataOpt)
		throws NoSuchAlgorithmException, IOException
	{
		// 読み込みデータ(書き込み排他制御の場合はnullのまま)
		byte[] bReadData = null;

		// テンポラリロックファイル
		File[] tempLockFiles = getTempLockFile(ioFile, fIsRead);

		// チャネル
		FileChannel channel1 = null;
		// channel2 and lock2 always belong to the _R lock file, which readers and writers both
		// lock; channel1 and lock1 are used only by writers, for the _W file.
		FileChannel channel2 = null;

		// ロック
		FileLock lock1 = null;
		FileLock lock2 = null;

		try
		{
			if (!fIsRead)// 書き込みの場合
			{
				// 書き込みのための排他ロック(W)
				channel1 = tryLockRandomAccess(tempLockFiles[0],"rw").getChannel();
				// FileChannel.lock blocks until the OS grants the lock. Every writer takes _W
				// before _R, so two writers in different processes queue on _W instead of each
				// holding one of the two locks.
				lock1 = channel1.lock();//デフォルトが排他ロック

				// 書き込みのための排他ロック(R)
				channel2 = tryLockRandomAccess(tempLockFiles[1],"rw").getChannel();
				lock2 = channel2.lock();//デフォルトが排他ロック

				// The write starts only once both exclusive locks are held, so no reader holds the
				// shared _R lock while the file changes.
				writeFileCore(bWriteDataOpt, ioFile);
			}
			else// 読み込みの場合
			{
				// 読み込みのための共有ロック(R)
				channel2 = tryLockRandomAccess(tempLockFiles[0],"rw").getChannel();
				// A shared lock over the range 0 to Long.MAX_VALUE admits other readers but waits
				// while a writer holds _R exclusively.
				lock2 = channel2.lock(0, Long.MAX_VALUE, true);// 共有ロック

				bReadData = readFileCore(ioFile);
			}
		}
		finally
		{
			// 排他解除、チャネルクローズ、ロックファイル削除
			IOException eIO1 = release(lock2);
			AdESUtil.close(channel2);

			// _W is released after _R, the reverse of the writer's acquisition order. On the read
			// path lock1 and channel1 stay null, so these two calls do nothing.
			IOException eIO2 = release(lock1);
			AdESUtil.close(channel1);

			// The lock files are deleted after every access, success or failure; a
			// SecurityException from the deletion leaves this method from here.
			delete(tempLockFiles);

			// Release failures are thrown only after all cleanup has run. The _R failure is thrown
			// in preference to the _W one, and because it is thrown from finally it takes the
			// place of any exception from the try block.
			if (eIO1 != null)
			{
				throw eIO1;
			}
			if (eIO2 != null)
			{
				throw eIO2;
			}
		}

		// Holds the file contents for a read and stays null for a write.
		return bReadData;
	}

	/**
	 * テンポラリロックファイルを取得する。
	 * 返却するテンポラリロックファイルは実在しなくてもよい(ファイル名を生成することだけができればよい)。
	 * 
	 * @param oLockTarget ロック対象File(同名ファイルが存在しなくてもよい)
	 * @param fIsRead 読み込み排他制御の場合はtrue、書き込み排他制御の場合はfalse
	 * @return テンポラリロックファイル(読み込み排他制御の場合は長さ1、書き込み排他制御の場合は長さ2)
	 * @throws IOException テンポラリロックファイル取得に失敗
	 * @throws NoSuchAlgorithmException 指定されたアルゴリズムが存在しない
	 */
	private static File[] getTempLockFile(File oLockTarget, boolean fIsRead)
		throws IOException, NoSuchAlgorithmException
	{
		//カノニカルパスを表すbyte配列を取得
		byte[] bCnnclPath = oLockTarget.getCanonicalPath().getBytes();

		// Hashing the canonical path makes different File objects and relative spellings of the
		// same file map to the same lock names, and the 20-byte SHA-1 digest gives names of fixed
		// length.
		MessageDigest oDigest =
			MessageDigest.getInstance(HASHALG_FOR_TEMP_LOCKFILE) ;

		// カノニカルパスをハッシュ化
		byte[] bHash = oDigest.digest(bCnnclPath) ;

		File[] files = null;
		// For a read the only element is the _R file. For a write, index 0 is _W and index 1 is
		// _R, the order in which randomAccess locks them.
		if (fIsRead)
		{
			files = new File[1];

			//【ロックファイル名の生成】
			String sTempLockFileName = generateTempLockFileName(bHash,fIsRead);
			String sTempDir = System.getProperty(JAVA_IO_TMPDIR);
			files[0] = new File(sTempDir, sTempLockFileName);
		}
		else
		{
			files = new File[2];

			//【ロックファイル(W)名の生成】
			String sTempDir = System.getProperty(JAVA_IO_TMPDIR);
			String sTempLockFileNameW = generateTempLockFileName(bHash,false);
			files[0] = new File(sTempDir, sTempLockFileNameW);

			//【ロックファイル(R)名の生成】
			String sTempLockFileNameR = generateTempLockFileName(bHash,true);
			files[1] = new File(sTempDir, sTempLockFileNameR);
		}

		return files;
	}

	/**
	 * テンポラリロックファイル名を生成して返す。<br>
	 *
	 * ファイル名フォーマット(正規表現)。
	 * <code>{ヘッダ}{bytearrayのHexString}_[WR]{拡張子}</code>
	 *
	 * 内部制約: ファイルの存在チェックは行わず、単純にファイル名を合成して返す。
	 *
	 * @param bBinary ロックファイル名に含むバイトデータ(バイト列)
	 * @param fIsRead 読み込み排他制御の場合はtrue、書き込み排他制御の場合はfalse
	 * @return テンポラリロックファイル名(File#getName())
	 */
	private static String generateTempLockFileName(byte[] bBinary, boolean fIsRead)
	{
		int length = bBinary.length;
		StringBuilder sb = new StringBuilder(LENGTH_HEADER + bBinary.length + LENGTH_EXT);
		sb.append(HEADER);
		// Each byte becomes two hex digits, so a 20-byte digest gives "MLock_" followed by 40 hex
		// characters, then "_R" or "_W" and ".accesslock".
		for (int i = 0; i < length; i++)
		{
			sb.append(byteToHexString(bBinary[i]));
		}
		if(fIsRead)
		{
			sb.append("_R");
		}
		else
		{
			sb.append("_W");
		}
		sb.append(EXT);
		return sb.toString();
	}

	/**
	 * バイト値を16進数文字列表現に変換する。
	 * @param b バイト値
	 * @return 16進数文字列
	 */
	private static String byteToHexString(byte b)
	{
		// %02X formats a Byte as an unsigned value with two uppercase digits, so -1 becomes "FF"
		// and 10 becomes "0A".
		return String.format(BYTE_TO_HEXSTRING_FORMAT, Byte.valueOf(b));
	}

	/**
	 * テンポラリロックファイルをRandomAccessFileとして開く。
	 * 開けなかった場合は一定時間待機後にリトライする。
	 *
	 * @param oTempLockFile テンポラリロックファイル
	 * @param sMode RandomAccessFileのmode("r"又は"rw")
	 * @return テンポラリロックファイルのRandomAccessFile
	 * @throws FileNotFoundException リトライ上限までにファイルを開けなかった場合
	 */
	private static RandomAccessFile tryLockRandomAccess(
			File oTempLockFile,
			String sMode)
		throws FileNotFoundException
	{
		RandomAccessFile oRandomAccessFile = null;
		// With retryMax 10 there are up to 11 attempts, the first plus ten retries each after a 10
		// ms pause, so FileNotFoundException is thrown only after about 100 ms of failed opens.
		int retryMax = 10;
		for (int retry = 0;;)
		{
			try
			{
				// Mode "rw" creates the lock file if it is missing, and an exclusive
				// FileChannel.lock requires a channel opened for writing.
				oRandomAccessFile =	new RandomAccessFile(oTempLockFile, sMode);

				break;// ループ脱出(オープン成功)
			}
			catch (FileNotFoundException e)
			{
				if (retry < retryMax)
				{
					retry++;
					AdESUtil.sleep(10);
					continue;
				}

				throw e;
			}
		}
		return oRandomAccessFile;
	}

	/**
	 * ファイルを読み込む。
	 *
	 * @param oFile 読み込み対象ファイル
	 * @return 読み込みデータ
	 * @throws IOException 読み込みに失敗
	 */
	private static byte[] readFileCore(File oFile) throws IOException
	{
		FileInputStream fin=null;

		try
		{
			fin=new FileInputStream(oFile);

			byte buf[]=new byte[fin.available()];

			fin.read(buf);

			return buf;
		}
		finally
		{
			AdESUtil.close(fin);
		}
	}

	/**
	 * ファイルに書き出す。
	 *
	 * @param bData 書き出すバイト配列
	 * @param oOutputFile 出力ファイル
	 * @throws IOException 書き込みに失敗
	 */
	private static void writeFileCore(byte[] bData, File oOutputFile)
		throws IOException
	{
		FileOutputStream fos = null;

		try
		{
			// FileOutputStream truncates an existing file, so the new bytes replace the old
			// contents entirely.
			fos = new FileOutputStream(oOutputFile);

			fos.write(bData);// 書き込み
			fos.flush();
		}
		finally
		{
			AdESUtil.close(fos);
		}
	}

	/**
	 * ロックを解除する。ロックがnullの場合は何もしない。
	 * 
	 * @param oLock 対象のロック
	 * @return IOExceptionが発生した場合はその原因例外、それ以外はnull
	 */
	private static IOException release(FileLock oLock)
	{
		IOException eIO = null;

		// The exception is returned rather than thrown so that randomAccess can release both locks
		// and close both channels before reporting a failure.
		if (oLock != null)
		{
			try
			{
				oLock.release();// 排他解除
			}
			catch (IOException e)
			{
				eIO = e;
			}
		}

		return eIO;
	}

	/**
	 * ファイルの削除を試みる。SecurityExceptionが発生しても残りのファイルの削除を続け、
	 * 最後に発生したSecurityExceptionをスローする。その場合、OSの[java.io.tmpdir]にそのファイルが残る。
	 * 
	 * @param oFiles 対象ファイル配列
	 * @throws SecurityException ファイル操作でセキュリティ例外が発生
	 */
	private static void delete(File[] oFiles) throws SecurityException
	{
		if (oFiles != null)
		{
			SecurityException ex = null;
			// Deletion is attempted for every file even after a SecurityException; only the last
			// such exception is kept and thrown once the loop ends.
			for (int i = 0; i < oFiles.length; i++)
			{
				try
				{
					oFiles[i].delete();// 削除
				}
				catch (SecurityException e)
				{
					// 最後の例外を保持
					ex = e;
				}
			}
			if (ex != null)
			{
				throw ex;
			}
		}
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	private FileAccessCommon()
	{
		// なにもしない
	}
}
