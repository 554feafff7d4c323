/*
 * Holds a list of NameSubtree objects for one name constraint and merges another such list into
 * it, either by intersection or by union. The list is created lazily. A null list means nothing
 * was ever added or merged, which is a different state from the empty list a merge can leave
 * behind. Both merge methods compare every own element with every argument element, using
 * checkWithin in both directions, and then replace the field with a new list. clone gives each
 * copy its own list but shares the NameSubtree elements.
 */
package jp.co.lorlalin.security.toolkit.certpath.provider;

import java.util.ArrayList;

import jp.co.lorlalin.security.toolkit.util.logging.Level;
import jp.co.lorlalin.security.toolkit.util.logging.Logger;

/**
 * GeneralSubtreesを内部形式にしたクラス
 * 名前制約で名前とセットになるため、NameSubtreeをArrayListで持っている。
 * @see        jp.co.lorlalin.security.toolkit.certpath.provider.NameSubtree
 */
public class NameSubtrees implements Cloneable
{
    
    private static final Logger fLogger =
    Logger.getLogger("jp.co.mitshbishielectric.security.toolkit.certpath.validator");

        
    /**
     * 自クラスの名前 (ロギング用)
     */
    private static final String CLASS_NAME = "NameSubtrees";
    
    /**
     * NameSubtreeを要素にもつArrayList
     */
    private ArrayList fSubtrees;
        
    /**
     * 生成子
     */
    public NameSubtrees()
    {
        
    }

    /**
     * NameSubtreeを格納する
     * @param    inNameSubtree    格納するNameSubtree
     */
    public void add(NameSubtree inNameSubtree)
    {
        String method = "add(NameSubtree)"; //$NON-NLS-1$
        fLogger.entering(CLASS_NAME, method, inNameSubtree);

        // The list is made on the first add, so an object that was never added to or merged into
        // keeps fSubtrees null.
        if (fSubtrees == null){
            fSubtrees = new ArrayList();
        }
        
        // Duplicates are kept here; only the merge methods skip elements that are already present.
        fSubtrees.add(inNameSubtree);
        
        fLogger.exiting(CLASS_NAME, method);
    }
    
    /**
     * NameSubtreeの個数を取得する
     * @return    NameSubtreeの個数
     */
    public int size()
    {
        String method = "size()"; //$NON-NLS-1$
        fLogger.entering(CLASS_NAME, method);

        int subtreesSize;
        // A never-filled object reports 0, the same as an empty list, so callers cannot tell the
        // two states apart through size().
        if (fSubtrees == null){
            subtreesSize = 0;
        }
        else {
            subtreesSize = fSubtrees.size();
        }
        
        fLogger.exiting(CLASS_NAME, method, new Integer(subtreesSize));
        return subtreesSize;
    }
    
    /**
     * NameSubtreeを取得する
     * @param    inIndex    取得したいNameSubtreeの位置
     * @return    NameSubtree
     * @exception    IndexOutOfBoundsException
     */
    public NameSubtree get(int inIndex) throws IndexOutOfBoundsException
    {
        String method = "get(int)"; //$NON-NLS-1$
        fLogger.entering(CLASS_NAME, method, new Integer(inIndex));

        // With no list yet every index is invalid, so this throws the same exception type that
        // ArrayList.get throws for an out-of-range index.
        if (fSubtrees == null) {
            IndexOutOfBoundsException ex =
                new IndexOutOfBoundsException("Invalid index"); //$NON-NLS-1$
            fLogger.throwingp(Level.FINEST, CLASS_NAME, method, ex);
            throw ex;
        }
        
        NameSubtree nameSubtree = (NameSubtree)fSubtrees.get(inIndex);
        
        fLogger.exiting(CLASS_NAME, method, nameSubtree);
        return nameSubtree;
    }
    
    /**
     * 自身が保持するNameSubtreeと引数のNameSubtreesとの積集合を計算する
     * @param    inNameSubtrees    積集合を計算するNameSubtrees
     */
    public void calculateIntersection(NameSubtrees inNameSubtrees)
    {
        String method = "calculateIntersection(NameSubtrees)"; //$NON-NLS-1$
        fLogger.entering(CLASS_NAME, method, inNameSubtrees);

        //    引数がnullでれば、自身のNameSubtreesはそのまま
        if(inNameSubtrees == null) {
            fLogger.exiting(CLASS_NAME, method);
            return;
        }
        
        //    自身がnameConstraintsをもっていなければ、自身をinNameSubtreesに置き換える
        if(fSubtrees == null) {
            fSubtrees = new ArrayList();
            for(int index=0; index<inNameSubtrees.size(); index++) {
                fSubtrees.add(inNameSubtrees.get(index));
            }
            
            fLogger.exiting(CLASS_NAME, method);
            return;
        }
        
        //    自身とinNameSubtreesが共にnameConstraintsを保持
        //    双方のnameConstraints間に包含関係にあるものがあれば、名前の広い方を抜き取る
        ArrayList intersectionSubtrees = new ArrayList();
        int sizeConstraints = fSubtrees.size();
        int sizeTarget = inNameSubtrees.size();
        for(int indexConst=0; indexConst<sizeConstraints; indexConst++) {
            NameSubtree constSubtree = (NameSubtree)fSubtrees.get(indexConst);
                
            for(int indexTarget=0; indexTarget<sizeTarget; indexTarget++) {
                NameSubtree targetSubtree = inNameSubtrees.get(indexTarget);
                
                //    名前制約の包含関係をチェック
                //    inNameSubtreesのほうが広い名前の場合は替える
                if(constSubtree.checkWithin(targetSubtree)) {
                    if(intersectionSubtrees.contains(targetSubtree) == false) {
                        intersectionSubtrees.add(targetSubtree);
                    }
                }
                else if(targetSubtree.checkWithin(constSubtree)) {
                    if(intersectionSubtrees.contains(constSubtree) == false) {
                        intersectionSubtrees.add(constSubtree);
                    }
                }
            }
        }
        
        // If no pair was related the result is an empty list, not null, so a later intersection
        // stays empty instead of copying its argument.
        fSubtrees = intersectionSubtrees;
        
        //    計算過程をログ出力
        fLogger.logp(Level.FINEST, CLASS_NAME, method, fSubtrees.toString());
        
        return;
    }
    
    /**
     * 自身が保持するNameSubtreeと引数のNameSubtreesとの和集合を計算する
     * @param    inNameSubtrees    和集合を計算するNameSubtrees
     */
    public void calculateUnion(NameSubtrees inNameSubtrees)
    {
        String method = "calculateUnion(NameSubtrees)"; //$NON-NLS-1$
        fLogger.entering(CLASS_NAME, method, inNameSubtrees);

        //    引数がnullでれば、自身のNameSubtreesはそのまま
        if(inNameSubtrees == null) {
            fLogger.exiting(CLASS_NAME, method);
            return;
        }
            
        //    自身がnameConstraintsをもっていなければ、自身をinNameSubtreesに置き換える
        if(fSubtrees == null) {
            fSubtrees = new ArrayList();
            for(int index=0; index<inNameSubtrees.size(); index++) {
                fSubtrees.add(inNameSubtrees.get(index));
            }
            
            fLogger.exiting(CLASS_NAME, method);
            return;
        }
            
        //    自身とinNameSubtreesが共にnameConstraintsを保持
        //    双方の間に包含関係にあるものを集める
        ArrayList unionSubtrees = new ArrayList();
        ArrayList intersectionSubtrees = new ArrayList();
        int sizeConstraints = fSubtrees.size();
        int sizeTarget = inNameSubtrees.size();
        for(int indexConst=0; indexConst<sizeConstraints; indexConst++) {
            NameSubtree constSubtree = (NameSubtree)fSubtrees.get(indexConst);
            
            for(int indexTarget=0; indexTarget<sizeTarget; indexTarget++) {
                NameSubtree targetSubtree = inNameSubtrees.get(indexTarget);
                
                //    名前制約の包含関係をチェック
                //    inNameSubtreesのほうが広い名前の場合は替える
                if(constSubtree.checkWithin(targetSubtree)) {
                    if(intersectionSubtrees.contains(targetSubtree) == false) {
                        intersectionSubtrees.add(targetSubtree);
                    }
                }
                else if(targetSubtree.checkWithin(constSubtree)) {
                    if(intersectionSubtrees.contains(constSubtree) == false) {
                        intersectionSubtrees.add(constSubtree);
                    }
                }
            }
        }
        
        //    自身をユニオンに加算
        int size = fSubtrees.size();
        NameSubtree tempSubtree = null;
        for(int index=0; index<size; index++) {
            tempSubtree = (NameSubtree)fSubtrees.get(index);
            if(unionSubtrees.contains(tempSubtree) == false) {
                unionSubtrees.add(tempSubtree);
            }
        }
        
        //    inNameSubtreesをユニオンに加算
        size = inNameSubtrees.size();
        for(int index=0; index<size; index++) {
            tempSubtree = inNameSubtrees.get(index);
            if(unionSubtrees.contains(tempSubtree) == false) {
                unionSubtrees.add(tempSubtree);
            }
        }
        
        //    ユニオンの要素のうち、包含関係にあったものを外す
        size = intersectionSubtrees.size();
        for(int index=0; index<size; index++) {
            int indexDel = unionSubtrees.indexOf(
                intersectionSubtrees.get(index));
            unionSubtrees.remove(indexDel);
        }
        
        fSubtrees = unionSubtrees;

        //    計算過程をログ出力
        fLogger.logp(Level.FINEST, CLASS_NAME, method, fSubtrees.toString());
        
        return;
    }
        
    /**
     * クローンを生成する
     */
    public Object clone()
    {
        try {
            NameSubtrees obj = (NameSubtrees)super.clone();
           
            // super.clone copies only the field reference, so a new ArrayList lets each copy add
            // or merge without changing the other; a null list stays null.
            if (this.fSubtrees != null) {
                obj.fSubtrees = new ArrayList(this.fSubtrees);
            }
            
            return obj;
        }
        catch(CloneNotSupportedException ex){
            // The class implements Cloneable, so this cannot occur; it is wrapped in an unchecked
            // error so clone need not declare the exception.
            throw new InternalError(ex.toString());
        }
    }
}
