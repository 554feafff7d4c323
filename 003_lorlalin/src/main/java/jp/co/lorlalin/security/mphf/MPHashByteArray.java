/*
 * A minimal perfect hash function over a set of byte-array keys: build maps the n keys one to one
 * onto 0..n-1, by "hash and displace". Each key first falls into a bucket (about two keys per
 * bucket); buckets are placed largest first, each with the first seed whose second hash sends all
 * its keys to distinct free slots, and a bucket of one key takes a free slot directly (stored as
 * -1 - slot). lookup checks the key against the one held in its slot and gives -1 when it is not
 * a build key; lookupWithoutCheck skips that check and is meant for the build keys only.
 */
package jp.co.lorlalin.security.mphf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * byte配列をキーとする最小完全ハッシュ関数 (MPHF)
 */
public class MPHashByteArray {

	/** build の戻り値: 成功 */
	public static final int BUILD_SUCCESS = 0;
	/** build の戻り値: キーの重複 */
	public static final int BUILD_DUPLICATE_KEY = 1;
	/** build の戻り値: 種が見つからない */
	public static final int BUILD_NO_SEED = 2;

	/** 一つのバケットで試す種の上限 */
	private static final int MAX_SEED = 1 << 16;

	/** バケットごとの種 (0 以上) またはスロット (-1 - スロット) */
	private int[] fSeeds = null;
	/** スロット順のキー */
	private byte[][] fKeys = null;

	/**
	 * MPHF の構築
	 *
	 * @param inKeys キーのリスト
	 * @return 0: 成功, 1: キーの重複, 2: 構築の失敗
	 * @exception MPHashException キーが null の場合
	 */
	public int build(List<byte[]> inKeys) throws MPHashException {
		if (inKeys == null || inKeys.contains(null)) {
			throw new MPHashException("Null key");
		}
		fSeeds = null;
		fKeys = null;
		int n = inKeys.size();
		int[] seeds = new int[Math.max(1, n / 2)];
		List<List<byte[]>> buckets = new ArrayList<List<byte[]>>();
		for (int i = 0; i < seeds.length; i++) {
			buckets.add(new ArrayList<byte[]>());
		}
		for (byte[] key : inKeys) {
			buckets.get(index(0, key, seeds.length)).add(key);
		}
		Integer[] order = new Integer[seeds.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = Integer.valueOf(i);
		}
		Arrays.sort(order, (a, b) -> buckets.get(b.intValue()).size() - buckets.get(a.intValue()).size());

		byte[][] slots = new byte[n][];
		int freeSlot = 0;
		for (Integer b : order) {
			List<byte[]> bucket = buckets.get(b.intValue());
			if (bucket.size() == 1) {
				while (slots[freeSlot] != null) {
					freeSlot++;
				}
				slots[freeSlot] = bucket.get(0);
				seeds[b.intValue()] = -1 - freeSlot;
				continue;
			}
			if (hasDuplicate(bucket)) {
				return BUILD_DUPLICATE_KEY;
			}
			int seed = findSeed(bucket, slots);
			if (seed < 0) {
				return BUILD_NO_SEED;
			}
			for (byte[] key : bucket) {
				slots[index(seed, key, n)] = key;
			}
			seeds[b.intValue()] = seed;
		}
		fSeeds = seeds;
		fKeys = slots;
		return BUILD_SUCCESS;
	}

	/**
	 * キーの検索
	 *
	 * @param inKey キー
	 * @return インデックス、キーが構築時のキーでない場合は -1
	 * @exception MPHashException 未構築、またはキーが null の場合
	 */
	public int lookup(byte[] inKey) throws MPHashException {
		int index = lookupWithoutCheck(inKey);
		return Arrays.equals(fKeys[index], inKey) ? index : -1;
	}

	/**
	 * キーの検索 (構築時のキーであるかを確認しない)
	 *
	 * @param inKey 構築時のキー
	 * @return インデックス
	 * @exception MPHashException 未構築、またはキーが null の場合
	 */
	public int lookupWithoutCheck(byte[] inKey) throws MPHashException {
		if (fSeeds == null || fKeys.length == 0) {
			throw new MPHashException("Not built");
		}
		if (inKey == null) {
			throw new MPHashException("Null key");
		}
		int seed = fSeeds[index(0, inKey, fSeeds.length)];
		return (seed < 0) ? -1 - seed : index(seed, inKey, fKeys.length);
	}

	/**
	 * バケットのキーをすべて空きスロットに送る種の探索
	 */
	private static int findSeed(List<byte[]> inBucket, byte[][] inSlots) {
		int[] taken = new int[inBucket.size()];
		for (int seed = 1; seed < MAX_SEED; seed++) {
			int count = 0;
			for (byte[] key : inBucket) {
				int slot = index(seed, key, inSlots.length);
				if (inSlots[slot] != null || contains(taken, count, slot)) {
					break;
				}
				taken[count++] = slot;
			}
			if (count == inBucket.size()) {
				return seed;
			}
		}
		return -1;
	}

	private static boolean contains(int[] inArray, int inCount, int inValue) {
		for (int i = 0; i < inCount; i++) {
			if (inArray[i] == inValue) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasDuplicate(List<byte[]> inBucket) {
		for (int i = 0; i < inBucket.size(); i++) {
			for (int j = i + 1; j < inBucket.size(); j++) {
				if (Arrays.equals(inBucket.get(i), inBucket.get(j))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 種つきハッシュ (FNV-1a と最終混合) の 0..inRange-1 への縮約
	 */
	private static int index(int inSeed, byte[] inKey, int inRange) {
		long h = 0xcbf29ce484222325L ^ (inSeed * 0x9E3779B97F4A7C15L);
		for (byte b : inKey) {
			h = (h ^ (b & 0xFF)) * 0x100000001b3L;
		}
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		return (int)Long.remainderUnsigned(h, inRange);
	}
}
