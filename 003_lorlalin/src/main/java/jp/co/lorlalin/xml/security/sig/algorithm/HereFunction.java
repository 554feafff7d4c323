/*
 * Answers the here function for the javax.xml.xpath API by printing the argument count and always
 * returning null.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import java.util.List;

import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

public class HereFunction implements XPathFunction
{
    public HereFunction(){
    }
    
    /**
     * 引数の数を出力し、null をかえす
     */
    public Object evaluate(List args) throws XPathFunctionException{
        System.out.println(args.size());
        
        return null;
    }
}
