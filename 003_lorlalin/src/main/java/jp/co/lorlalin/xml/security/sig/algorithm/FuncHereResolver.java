/*
 * Resolves the here function for the standard javax.xml.xpath API. It answers only for the
 * XML-DSig namespace name here with exactly one argument and returns null for anything else.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

public class FuncHereResolver implements XPathFunctionResolver
{
    /**
     * QName equality compares the namespace URI and local part, so the prefix written in the
     * expression does not matter.
     */
    private static final QName name=new QName("http://www.w3.org/2000/09/xmldsig#","here");
    
    public FuncHereResolver(){
        System.out.println("FuncHereResolver");
    }
    
    public XPathFunction resolveFunction(QName name,int arity){
        System.out.println("arity = " + arity);
        System.out.println("QName = " + name);
        if(name.equals(FuncHereResolver.name) && arity==1){
            return new HereFunction();
        }
        return null;
    }
}
