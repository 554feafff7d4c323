/*
 * Tracks the search space of certification path construction as a tree of candidate certificates
 * under a certificate-less virtual root. A single cursor, fCurrentNode, is what every operation
 * acts on. A caller attaches candidate certificates below the cursor with setChildren, stores
 * per-node verification and construction status objects, and reads the chain from the root down to
 * the cursor as a CertPathCandidate. Subclasses implement moveToNext to decide the visiting order,
 * steering the cursor with the protected moveToParent, moveToChild, getIndex, getNumberOfChildren
 * and isRoot. Once finishTraversal clears the cursor, every cursor-based call fails with
 * IllegalStateException through checkState.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * 証明パスの構築状況を管理するツリー。
 */
public abstract class CertificationPathConstructionTree {
	// クラス情報
	private static final Logger fLogger =
	  	Logger.getLogger("jp.co.lorlalin.security.toolkit.certpath.builder");

	// フィールド
	
	// 仮想ルートノード (証明書を持たない最上位ノード)
	private final CertificationPathConstructionTreeVirtualRootNode fRootNode;
	// 現在のノード
	private CertificationPathConstructionTreeNode fCurrentNode;


	// コンストラクタ
	
	/**
	 * デフォルトコンストラクタ。
	 * <p>
	 * 新しい証明パス構築ツリーを生成する。
	 * 生成されたツリーはルートノードのみをもち、現在のノードはルートノードを指す。
	 * なお、生成時点でツリーノードに証明書は保持されない。
	 */
	public CertificationPathConstructionTree() {
		fLogger.entering("CertificationPathConstructionTree", "CertificationPathConstructionTree");

		// The root is created once and is final, so its identity stays fixed. isRoot and the
		// upward walk in getCertPathCandidatePrivate both compare against it with ==.
		fRootNode = new CertificationPathConstructionTreeVirtualRootNode();
		fCurrentNode = fRootNode;

		fLogger.exiting("CertificationPathConstructionTree", "CertificationPathConstructionTree");

	}


	// 証明書を扱う為のメソッド群

	/**
	 * 現在のツリーノードの子ノードとして証明書を設定する。
	 * <p>
	 * 証明書はリストオブジェクトになっているが、リスト順に子ノードが
	 * 設定される (リスト順にインデックスが付与される)。
	 * すでに子証明書がある場合は例外とする (unsetChildren()して一旦クリアし、setChildren()しなおすべきとする)。
	 *
	 * @param certs 証明書リスト
	 *
	 * @exception NullPointerException 引数がnullの場合。
	 * @exception IllegalArgumentException リストが空、もしくはリスト中にCertificateProperty以外の要素がある場合。
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくは現在のノードに既に子ノードが設定されている場合。
	 */
	public void setChildren(List certs) {
		fLogger.entering("CertificationPathConstructionTree", "setChildren", certs);

		// Arguments are checked before checkState. A null list therefore raises
		// NullPointerException, and an empty list IllegalArgumentException, even on a tree whose
		// traversal has finished.
		if(certs == null) {
			NullPointerException exception = new NullPointerException("certs must be non-null");

			fLogger.throwing("CertificationPathConstructionTree", "setChildren", exception);
			throw exception;
		}

		int certCount = certs.size();
		if (certCount <= 0) {
			IllegalArgumentException exception = new IllegalArgumentException("certs must be non-empty");

			fLogger.throwing("CertificationPathConstructionTree", "setChildren", exception);
			throw exception;
		}

		// ステートチェック
		checkState();

		// すでに子証明書がある場合は例外とする
		// (unsetChildren()して一旦クリアし、setChildren()しなおすべきとする)
		int numberOfChildren = fCurrentNode.getNumberOfChildren();
		// To replace children, a caller must first run the protected unsetChildren, so only
		// subclasses can rebuild the children of a node that already has them.
		if (numberOfChildren > 0) {
			IllegalStateException exception = new IllegalStateException("child nodes are already set");

			fLogger.throwing("CertificationPathConstructionTree", "setChildren", exception);
			throw exception;
		}

		// 子証明書(ノード)をListに登録
		List childNodeList = new ArrayList();
		// Every element is checked and wrapped before the node is touched. If, say, the third of
		// five elements is not a CertificateProperty, the exception leaves the current node still
		// with no children.
		for (int i = 0; i < certCount; i++) {
			Object certificateProperty = certs.get(i);
			if (!(certificateProperty instanceof CertificateProperty)) {
				IllegalArgumentException exception = new IllegalArgumentException("all elements of certs must be CertificateProperty");

				fLogger.throwing("CertificationPathConstructionTree", "setChildren", exception);
				throw exception;
			}

			// Each property is wrapped in a fresh node and collected into a new list, so later
			// changes to the caller's certs list do not alter the tree. List order is kept, so
			// position i becomes the child reached by moveToChild(i).
			CertificationPathConstructionTreeNode childNode = new CertificationPathConstructionTreeRealNode((CertificateProperty)certificateProperty);
			childNodeList.add(childNode);
		}

		// 子証明書(ノード)をセット
		fCurrentNode.setChildren(childNodeList);

		fLogger.exiting("CertificationPathConstructionTree", "setChildren");
	}


	/**
	 * 現在のツリーノードの子証明書群の検証状態を設定する。証明パス中の検証状態を受け取る。
	 * <p>
	 * CertificatesVerificationStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @param status 検証状態 (オブジェクトの型は問わない)
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public void setCertificatesVerificationStatus(CertificatesVerificationStatus status) {
		fLogger.entering("CertificationPathConstructionTree", "setCertificatesVerificationStatus", status);

		// ステートチェック
		checkState();

		// The node reports a refused operation with UnsupportedOperationException. The tree
		// rethrows it as IllegalStateException, which is the documented outcome when the cursor is
		// on the root.
		try {
			fCurrentNode.setCertificatesVerificationStatus(status);

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "setCertificatesVerificationStatus", stateException);
			throw stateException;
		}

		fLogger.exiting("CertificationPathConstructionTree", "setCertificatesVerificationStatus");
	}


	/**
	 * 現在のツリーノードの子証明書群の検証状態を取得する。証明パス中の検証状態を返す。
	 * CertificatesVerificationStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @return 検証状態 (オブジェクトの型は問わない)
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public CertificatesVerificationStatus getCertificatesVerificationStatus() {
		fLogger.entering("CertificationPathConstructionTree", "getCertificatesVerificationStatus");

		// ステートチェック
		checkState();

		try {
			// Status is stored per node, so moving the cursor changes which status is read.
			// getCertPathCandidatePrivate collects the same values for every node on the path.
			CertificatesVerificationStatus retVal = fCurrentNode.getCertificatesVerificationStatus();

			fLogger.exiting("CertificationPathConstructionTree", "getCertificatesVerificationStatus", retVal);
			return retVal;

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "getCertificatesVerificationStatus", stateException);
			throw stateException;
		}
	}


	/**
	 * 現在のツリーノードの検証状態を設定する。
	 * CertificateVerificationStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @param status CertificateVerificationStatus
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public void setCertificateVerificationStatus(CertificateVerificationStatus status) {
		fLogger.entering("CertificationPathConstructionTree", "setCertificateVerificationStatus", status);

		// ステートチェック
		checkState();

		try {
			fCurrentNode.setCertificateVerificationStatus(status);

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "setCertificateVerificationStatus", stateException);
			throw stateException;
		}

		fLogger.exiting("CertificationPathConstructionTree", "setCertificateVerificationStatus");
	}


	/**
	 * 現在のツリーノードの検証状態を取得する。
	 * CertificateVerificationStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @return CertificateVerificationStatus
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public CertificateVerificationStatus getCertificateVerificationStatus() {
		fLogger.entering("CertificationPathConstructionTree", "getCertificateVerificationStatus");

		// ステートチェック
		checkState();

		try {
			CertificateVerificationStatus retVal = fCurrentNode.getCertificateVerificationStatus();

			fLogger.exiting("CertificationPathConstructionTree", "getCertificateVerificationStatus", retVal);
			return retVal;

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "getCertificateVerificationStatus", stateException);
			throw stateException;
		}
	}


	/**
	 * 現在のツリーノードの証明パス生成状態を設定する。
	 * CertificationPathConstructionStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @param status CertificationPathConstructionStatus
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public void setCertificationPathConstructionStatus(CertificationPathConstructionStatus status) {
		fLogger.entering("CertificationPathConstructionTree", "setCertificationPathConstructionStatus", status);

		// ステートチェック
		checkState();

		try {
			// Same pattern as the other status accessors: the node call happens only after
			// checkState, and a refusal from the node surfaces as IllegalStateException.
			fCurrentNode.setCertificationPathConstructionStatus(status);
			
		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "setCertificationPathConstructionStatus", stateException);
			throw stateException;
		}

		fLogger.exiting("CertificationPathConstructionTree", "setCertificationPathConstructionStatus");
	}


	/**
	 * 現在のツリーノードの証明パス生成状態を取得する。
	 * CertificationPathConstructionStatusは各自が実装した保持するオブジェクトを利用する。
	 *
	 * @return CertificationPathConstructionStatus
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合、もしくはルートノードの場合。
	 */
	public CertificationPathConstructionStatus getCertificationPathConstructionStatus() {
		fLogger.entering("CertificationPathConstructionTree", "getCertificationPathConstructionStatus");

		// ステートチェック
		checkState();

		try {
			CertificationPathConstructionStatus retVal = fCurrentNode.getCertificationPathConstructionStatus();

			fLogger.exiting("CertificationPathConstructionTree", "getCertificationPathConstructionStatus", retVal);
			return retVal;

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "getCertificationPathConstructionStatus", stateException);
			throw stateException;
		}
	}
	

	// 現在のノードを移動する為のメソッド群
	
	/**
	 * 現在のノードを次の証明書ノードに移動する。
	 * <p>
	 * 移動の順番はサブクラスが決める。
	 *
	 * @exception CertificationPathConstructionTreeException 次のノードに移動できない場合。
	 */
	abstract public void moveToNext() throws CertificationPathConstructionTreeException;


	/**
	 * 現在のノードがルートノードか否かをチェックする。
	 * <p>
	 * ここでのルートノードとは自分自身は実際に証明書を持っていないがツリーの最上位に存在するツリーノード
	 * という意味である。
	 *
	 * @return 現在のノードがルートノードの場合にtrue、それ以外の場合はfalse。
	 */
	protected boolean isRoot() {
		fLogger.enteringp(Level.FINEST, "CertificationPathConstructionTree", "isRoot");

		boolean retVal;
		// Decided by identity against the final root. This method does not call checkState, so
		// after finishTraversal it returns false rather than throwing.
		if (fCurrentNode == fRootNode) {
			retVal = true;

			fLogger.exitingp(Level.FINEST, "CertificationPathConstructionTree", "isRoot", new Boolean(retVal));
			return retVal;
		}

		retVal = false;

		fLogger.exitingp(Level.FINEST, "CertificationPathConstructionTree", "isRoot", new Boolean(retVal));
		return retVal;
	}


	/**
	 * 現在のノードを親ノードに移動する。一番根のルートノードの場合、NoSuchElementExceptionとする。
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合。
	 * @exception NoSuchElementException 親ノードが存在しない場合、例えばルートノードの場合。
	 */
	protected void moveToParent() {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "moveToParent");

		CertificationPathConstructionTreeNode node = null;

		// ステートチェック
		checkState();

		// A null parent means the cursor is already at the top. The exception is thrown before
		// fCurrentNode is assigned, so the cursor stays where it was.
		node = fCurrentNode.getParent();
		if (node == null) {
			NoSuchElementException exception = new NoSuchElementException("no parent");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "moveToParent", exception);
			throw exception;
		}

		fCurrentNode = node;

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "moveToParent");
	}


	/**
	 * 現在のノードを指定されたインデックスの子ノードに移動する。
	 * 子ノードが存在しない場合はNoSuchElementExceptionとする。
	 *
	 * @param index 移動先の子ノードのインデックス
	 * @exception IllegalArgumentException インデックスが負の場合。
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合。
	 * @exception NoSuchElementException 指定の子ノードが存在しない場合。
	 */
	protected void moveToChild(int index) {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "moveToChild", new Integer(index));

		int childCount = 0;

		// The sign check comes before checkState, so a negative index is reported as
		// IllegalArgumentException even on a finished tree.
		if (index < 0) {
			IllegalArgumentException exception = new IllegalArgumentException("index less than 0");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "moveToChild", exception);
			throw exception;
		}

		// ステートチェック
		checkState();

		childCount = fCurrentNode.getNumberOfChildren();
		// Valid indexes run from 0 to childCount - 1. With no children set, every index fails
		// here, and the cursor does not move.
		if (index >= childCount) {
			NoSuchElementException exception = new NoSuchElementException("no specified child");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "moveToChild",  exception);
			throw exception;
		}

		fCurrentNode = fCurrentNode.getChild(index);

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "moveToChild");
	}


	/**
	 * 現在のノードの子証明書の数を取得する。
	 *
	 * @return 子証明書の数
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合。
	 */
	protected int getNumberOfChildren() {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "getNumberOfChildren");

		// ステートチェック
		checkState();

		int retVal = fCurrentNode.getNumberOfChildren();

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "getNumberOfChildren", new Integer(retVal));
		return retVal;
	}


	/**
	 * 現在のノードのインデックスを取得する。
	 * <p>
	 * 親ノードの子ノード群の中での自分自身のインデックスを意味する。
	 *
	 * @return 現在のノードインデックス
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合。
	 */
	protected int getIndex() {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "getIndex");

		// ステートチェック
		checkState();

		// The index is the node's position among its parent's children, that is, its position in
		// the list given to setChildren.
		int retVal = fCurrentNode.getIndex();

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "getIndex", new Integer(retVal));
		return retVal;
	}


	/**
	 * 探索終了後、ツリーを利用できないようさせるのに利用する。
	 * このメソッドを呼び出すとsetChildren()など現在のノードを参照する
	 * メソッドを例外にさせる。
	 */
	protected void finishTraversal() {    
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "finishTraversal");

		// Only the cursor is cleared; the nodes stay, and toString still prints them from
		// fRootNode. Every method that calls checkState now throws IllegalStateException, and
		// nothing in this class sets the cursor again.
		fCurrentNode = null;

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "finishTraversal");
	}


	/**
	 * 現在のノードの子ノード(群)を設定解除する。
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していない場合。
	 */
	protected void unsetChildren() {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "unsetChildren");

		// ステートチェック
		checkState();

		// 子証明書をアンセット
		fCurrentNode.unsetChildren();

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "unsetChildren");
	}


	/**
	 * 現在のノードの証明書を取得する。
	 *
	 * @return 設定されている証明書
	 *
	 * @exception IllegalStateException 現在のノードが何も指し示していないかルートを指し示している場合。
	 */
	public CertificateProperty getCertificateProperty() {
		fLogger.entering("CertificationPathConstructionTree", "getCertificateProperty");

		// ステートチェック
		checkState();

		try {
			CertificateProperty retVal = fCurrentNode.getCertificateProperty();

			fLogger.exiting("CertificationPathConstructionTree", "getCertificateProperty", retVal);
			return retVal;

		} catch (UnsupportedOperationException exception) {
			IllegalStateException stateException = new IllegalStateException("current node is root node");

			fLogger.throwing("CertificationPathConstructionTree", "getCertificateProperty", stateException);
			throw stateException;
		}
	}



	// ツリーの状況を取得する為のメソッド群

	/**
	 * 現在のノードで構築されている証明パスの情報を取得する。
	 * <p>
	 * ルートノードから現在のノードまでの証明書群をCertPathCandidateというクラスに入れて返す。
	 *
	 * @param   fromRoot  ルートノードからになっているが今はtrueを指定する。
	 * @return    現在のノードで構築されている証明パスの情報
	 *
	 * @exception IllegalArgumentException  fromRootがfalseの場合。
	 * @exception IllegalStateException 現在のノードがルートノードまたは何も指し示していない場合。
	 */
	public CertPathCandidate getCertPathCandidate(boolean fromRoot) {
		fLogger.entering("CertificationPathConstructionTree", "getCertPathCandidate", new Boolean(fromRoot));

		// Only true is accepted, and it is checked before the tree state, so false fails with
		// IllegalArgumentException even on a finished tree.
		if (fromRoot != true) {
			IllegalArgumentException exception = new IllegalArgumentException("reverse not supported");

			fLogger.throwing("CertificationPathConstructionTree", "getCertPathCandidate", exception);
			throw exception;
		}

		// 現在のノードを含む
		CertPathCandidate retVal = getCertPathCandidatePrivate(fromRoot, true);

		fLogger.exiting("CertificationPathConstructionTree", "getCertPathCandidate", retVal);
		return retVal;
	}


	/**
	 * 現在のノードの祖先の証明情報を取得する。
	 * <p>
	 * ルートノードから現在のノードの一つ前（親）ノードまでの証明書群をCertPathCandidateというクラスに
	 * 入れて返す。
	 *
	 * @param   fromRoot  ルートノードからになっているが今はtrueを指定する。
	 * @return    現在のノードで構築されている証明パスの情報(但し現在のノード自身は含まない)
	 *
	 * @exception IllegalArgumentException  fromRootがfalseの場合。
	 * @exception IllegalStateException 現在のノードがルートノードまたは何も指し示していない場合。
	 */
	public CertPathCandidate getAncestors(boolean fromRoot) {
		fLogger.entering("CertificationPathConstructionTree", "getAncestors", new Boolean(fromRoot));

		if (fromRoot != true) {
			IllegalArgumentException exception = new IllegalArgumentException("reverse not supported");

			fLogger.throwing("CertificationPathConstructionTree", "getAncestors", exception);
			throw exception;
		}

		// 現在のノードで構築されている証明パスの祖先だけ
		CertPathCandidate retVal = getCertPathCandidatePrivate(fromRoot, false);

		fLogger.exiting("CertificationPathConstructionTree", "getAncestors", retVal);
		return retVal;
	}


	/**
	 * 現在の証明パス構築ツリーの状態を文字列で表す
	 *
	 */
	@Override
	public String toString() {
		fLogger.entering("CertificationPathConstructionTree", "toString");

		// lineList collects one label list per output line. treeStringList is the empty starting
		// list handed to the recursion, which the root's first child extends.
		List lineList = new ArrayList();
		List treeStringList = new ArrayList();
		String treeString = "CertificationPathConstructionTree";
		
		// Tree構造からLineリストへ変換
		printTreePrivate(0, fRootNode, lineList, treeStringList);
		// Lineリストの文字列化
		for (int i = 0; i < lineList.size(); i++) {
			// Each label is prefixed by a tab, so the empty strings placed at the start of sibling
			// lines push their first real label one column right per depth level.
			List tree = (List)lineList.get(i);
			String name = "";
			for (int j = 0; j < tree.size(); j++) {
				name = name + "\t" + (String)tree.get(j);
			}
			// Lines are joined with the platform line separator under the class-name header. A
			// tree with only the root yields just the header.
			treeString = treeString + System.getProperty("line.separator") + name;
		}

		String retVal = treeString;

		fLogger.exiting("CertificationPathConstructionTree", "toString", retVal);
		return retVal;
	}

	
	/**
	 * ツリーの表示のための再帰メソッド
	 */
	private void printTreePrivate(int inDepth, CertificationPathConstructionTreeNode inNode, List outLineList, List inTreeStr) {
		fLogger.enteringp(Level.FINEST, "CertificationPathConstructionTree", "printTreePrivate", new Object[]{new Integer(inDepth), inNode, outLineList, inTreeStr});

		List nameList = null;  // 証明書(ノード)ラベルをチェーンにするリスト
		
		// 子証明書数分だけ繰り返す
		int nodeCount = inNode.getNumberOfChildren();
		// Depth-first walk. Take a root with children A and B, where A has children C and D, using
		// A to D for the labels. The line lists become [A, C], ["", D] and [B], printed as \tA\tC,
		// \t\tD and \tB.
		for (int i = 0; i < nodeCount; i++) {
			// 子証明書(ノード)を取得
			CertificationPathConstructionTreeNode childNode = inNode.getChild(i);
			// 子証明書を取得
			X509Certificate cert = childNode.getCertificateProperty().getX509Certificate();
			// ツリーの表示
			String name = "(DP:" + inDepth + " Ix:" + i + " Subj:" + cert.getSubjectDN().getName() + ")";
			// このノードのツリーをつなげるリストを初期化
			if (i > 0) {
				// A later sibling starts a new line holding inDepth blank entries, so its label
				// lines up under the first sibling's label.
				nameList = new ArrayList();
				for (int dp = 0 ; dp < inDepth; dp++) {
					nameList.add("");
				}
			} else {
				// The first child appends to the list it was given, so it continues the line of
				// its parent and ancestors instead of starting a new one. That shared list object
				// is what the leaf at the end of this first-child chain adds to outLineList.
				nameList =  inTreeStr;
			}
			// ノード名を保持
			nameList.add(name);

			// 子ノードを検索
			printTreePrivate(inDepth + 1, childNode, outLineList, nameList);

			// 最下位のノードにたどり着いたらノードリストに保持
			if (childNode.getNumberOfChildren() <= 0) {
				// Only a leaf adds its list. An inner node's label reaches the output through the
				// first-child chain that ends in a leaf.
				outLineList.add(nameList);
			}
		}
	
		fLogger.exitingp(Level.FINEST, "CertificationPathConstructionTree", "printTreePrivate");
	}


	// プライベートメソッド群

	/**
	 * 現在のノードがツリーノードを指し示しているかどうかを調べる。
	 * <p>
	 * 現在のノードが指し示している場合は何もせず正常に処理を終了し、現在のノードが
	 * 何もツリーノードを指し示していない場合 (例えば、探索を終了したツリーを操作した場合)
	 * 例外とする。
	 *
	 * @exception IllegalStateException 現在のツリーノードが何も指し示していない場合。
	 */
	private void checkState() {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "checkState");

		// A null cursor is how finishTraversal marks the tree as finished. The constructor and
		// moveToParent never leave it null.
		if (fCurrentNode == null) {
			IllegalStateException exception = new IllegalStateException("current node points no nodes");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "checkState", exception);
			throw exception;
		}

		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "checkState");
	}


	/**
	 * 現在のノードで構築されている証明パスの情報を取得する。
	 *
	 * @param   fromRoot  ルートノードからになっているが今はtrueを指定する。
	 * @param   includeCurrent 現在のノードを含むかどうか。falseだと現在のノードを除いた証明パスになる
	 *
	 * @return    現在のノードで構築されている証明パスの情報
	 *
	 * @exception IllegalArgumentException  fromRootがfalseの場合。
	 * @exception IllegalStateException 現在のノードがルートノードまたは何も指し示していない場合。
	 */
	private CertPathCandidate getCertPathCandidatePrivate(boolean fromRoot, boolean includeCurrent) {
		fLogger.enteringp(Level.FINEST, "CertificationPathConstructionTree", "getCertPathCandidatePrivate", new Object[] {new Boolean(fromRoot), new Boolean(includeCurrent)});

		List certs = new ArrayList();
		List certStatuses = new ArrayList();
		List certsStatuses = new ArrayList();
		List nodeList = new ArrayList();

		CertificationPathConstructionTreeNode node = null;

		if (fromRoot != true) {
			IllegalArgumentException exception = new IllegalArgumentException("reverse not supported");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "getCertPathCandidatePrivate", exception);
			throw exception;
		}

		// ステートチェック
		checkState();

		// ルートノードを指している場合は例外にする
		if (isRoot()) {
			// checkState runs first, so a finished tree reports the null cursor rather than this
			// message. A path cannot start at the certificate-less root.
			IllegalStateException exception = new IllegalStateException("current node is root node");

			fLogger.throwingp(Level.FINEST, "CertificationPathConstructionTree", "getCertPathCandidatePrivate", exception);
			throw exception;
		}

		// ノードリストを作成
		if (includeCurrent == true) {
			// 現在のノードをいれることでツリーの下位からみて上位へ証明パスの情報が
			// 格納される
			nodeList.add(fCurrentNode);
		}
		// 現在のノードの親ノードを取得し、そこから順にノードリストへ入れる
		// なお、ルートノードに達した場合は終了する
		node = fCurrentNode;
		// Walks up through parents and stops on reaching fRootNode, which is never added, so the
		// list holds only certificate-bearing nodes, bottom first. For a node directly under the
		// root with includeCurrent false, the list stays empty.
		for (node = node.getParent(); node != fRootNode; node = node.getParent()) {
			nodeList.add(node);
		}


		// リストを取得。順は逆にする
		int nodeCount = nodeList.size();
		// Reading the list backwards gives top-down order. For root → A → B → C with C current,
		// nodeList is [C, B, A] and certs becomes [A, B, C], or [A, B] for getAncestors. The three
		// output lists stay index-aligned per node.
		for (int i = (nodeCount - 1); i >= 0; i--) {
			node = (CertificationPathConstructionTreeNode)nodeList.get(i);

			// 証明パス
			certs.add(node.getCertificateProperty());
			// 証明パスの個々の証明書の状態
			certStatuses.add(node.getCertificateVerificationStatus());
			// 証明パスの個々の証明書群の状態
			certsStatuses.add(node.getCertificatesVerificationStatus());
		}

		// 証明パスオブジェクト CertPathCandidateを生成
		CertPathCandidate certPathCandidate = new CertPathCandidate(certs, certStatuses, certsStatuses);

		CertPathCandidate retVal = certPathCandidate;

		fLogger.exitingp(Level.FINEST, "CertificationPathConstructionTree", "getCertPathCandidatePrivate", retVal);
		return retVal;

	}


	/**
	 * 構築中の証明パスの情報をデバック出力する。
	 *
	 * @param   includeCurrent 現在のノードを含むかどうか。falseだと現在のノードを除いた証明パスになる
	 * @param   certPathCandidate 証明パスをCertPathCandidateに入れて渡す
	 *
	 */
	private void debugoutCertPathCandidatePrivate(boolean includeCurrent, CertPathCandidate certPathCandidate) {
		fLogger.enteringp(Level.FINEST,"CertificationPathConstructionTree", "debugoutCertPathCandidatePrivate", new Object[] {new Boolean(includeCurrent), certPathCandidate});

		List certPropertyList = certPathCandidate.getCertificateProperties();
		CertificateProperty certificateProperty = null;
		X509Certificate cert = null;
	
		System.out.println("----- CertificationPathConstructionTree.getCertPathCandidatePrivate (" + includeCurrent + ")------");
		
		for(int i=0; i < certPropertyList.size(); i++){
			certificateProperty = (CertificateProperty)certPropertyList.get(i);
			// debug print
			System.out.println(certificateProperty.toString());
		}
		// for separator
		System.out.println("");
		
		fLogger.exitingp(Level.FINEST,"CertificationPathConstructionTree", "debugoutCertPathCandidatePrivate");
	}
}
