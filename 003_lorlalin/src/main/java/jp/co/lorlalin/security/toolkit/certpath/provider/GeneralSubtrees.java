/*
 * Builds a name-constraints subtree set from an X509GeneralSubtrees. The constructor checks each
 * entry and passes its base name to addGeneralName from the Subtrees superclass. Subclasses decide
 * how update merges another set and how isAcceptable tests subject names. Only entries with
 * minimum zero and no maximum are accepted, and any other entry aborts construction.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import jp.co.lorlalin.security.toolkit.util.logging.Logger;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralSubtree;
import jp.co.lorlalin.security.toolkit.x509.X509GeneralSubtrees;

/**
 * X509v3拡張領域に格納されている NameContraintsのサブツリーを扱う基底クラス。
 * 
 */
public abstract class GeneralSubtrees extends Subtrees {
	
	/**
	 * デフォルトのロガーを定義する
	 */
	private static final Logger fLogger = 
		Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

	/**
	 * クラス名
	 */
	private static final String CLASS_NAME = "GeneralSubtrees";

	/**
	 * X509GeneralSubtreesから GeneralSubtrees を生成する。
	 * @param inX509GeneralSubtrees X509GeneralSubtrees
	 */
	public GeneralSubtrees(
			final X509GeneralSubtrees inX509GeneralSubtrees) {

		//メソッド名
		final String method = "GeneralSubtrees(X509GeneralSubtrees)";

		fLogger.entering(CLASS_NAME, method, inX509GeneralSubtrees);

		// A null input is rejected before any entry is read and is logged as a throw.
		if(inX509GeneralSubtrees == null) {
			NullPointerException ex =
				new NullPointerException("Null subtrees");
			fLogger.throwing(CLASS_NAME, method, ex);
			throw ex;
		}
		
		int sizeGeneralSubtrees = inX509GeneralSubtrees.size();
		
		// Entries are handled in index order, so names from earlier entries have already been
		// added when a later bad entry throws; the half-built object is never returned to the
		// caller.
		for(int index = 0; index < sizeGeneralSubtrees; index++) {
			
			X509GeneralSubtree generalSubtree =
				inX509GeneralSubtrees.getGeneralSubtree(index);
			
		    // minimum 不使用
		    if( generalSubtree.getMinimum().compareTo(0) != 0 ) {
		        // Any minimum other than zero is rejected; for example, minimum 1 throws here even
		        // when no maximum is given.
		        IllegalArgumentException ex =
		        		new IllegalArgumentException("Invalid minimum");
		        fLogger.throwing(CLASS_NAME, method, ex);
		        throw ex;
		    }
		    		    
		    // maximum 不使用
		    if(generalSubtree.getMaximum() != null) {
		        // A maximum that is present, even zero, is rejected; only an absent (null) maximum
		        // passes.
		        IllegalArgumentException ex =
		        		new IllegalArgumentException("Invalid maximum");
		        fLogger.throwing(CLASS_NAME, method, ex);
		        throw ex;
		    }

		    //内容の抽出
		    addGeneralName(generalSubtree.getBase());
		}
	}
	
	/**
	 * Subtreesの内容を更新する。
	 * @param inSubtrees GeneralSubtrees
	 */
	public abstract void update(GeneralSubtrees inSubtrees);

	/**
	 * 指定のサブジェクト名が、許可されているかを調べる。
	 * @param inNames 指定されたサブジェクト名(SubjectNames)
	 * @return 許可されている場合 true , そうでない場合 false
	 */
	public abstract boolean isAcceptable(SubjectNames inNames);
}
