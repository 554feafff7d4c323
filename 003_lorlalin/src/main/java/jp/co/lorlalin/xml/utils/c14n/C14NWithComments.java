/*
 * Concrete canonicalizer that only passes true to the C14NBase constructor.
 */
package jp.co.lorlalin.xml.utils.c14n;

public class C14NWithComments extends C14NBase {
    
    public C14NWithComments() {
        super(true);
    }

}
