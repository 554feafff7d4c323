/*
 * Registers FuncHere with the internal XPath compiler's function table. The superclass receives
 * FuncHere's class name, and getFunction returns a new FuncHere on every call after printing a
 * trace line.
 */
package jp.co.lorlalin.xml.security.sig.algorithm;

import com.sun.org.apache.xpath.internal.compiler.FuncLoader;
import com.sun.org.apache.xpath.internal.functions.Function;

import javax.xml.transform.TransformerException;

public class FuncHereLoader extends FuncLoader
{
    public FuncHereLoader(){
        super(FuncHere.class.getName(), 0);
    }
    
    public Function getFunction()
            throws TransformerException
    {
        System.out.println("FuncHereLoader.getFunction");
        return new FuncHere();
    }

    
    /**
     * Reports the same class name that was passed to the superclass.
     */
    public java.lang.String getName(){
        return FuncHere.class.getName();
    }

}
