/*
 * Asn1OutputStream variant that converts every object to its DER form before encoding it, and
 * returns itself as its DER sub-stream since it already writes DER.
 */
package unnamed;

import java.io.OutputStream;

public class DerOutputStream extends Asn1OutputStream {

    public DerOutputStream(OutputStream out)
    {
        super(out);
    }

    @Override
    public DerOutputStream getDerSubStream()
    {
        return this;
    }

    @Override
    public void writeElements(Element[] elements) {
        for (Element element : elements) {
            // Elements are encoded one at a time in array order, each with its tag.
            element.toAsn1Object().toDerObject().encode(this, true);
        }
    }

    @Override
    public void writePrimitive(Asn1Object obj, boolean withTag)
    {
        obj.toDerObject().encode(this, withTag);
    }

    @Override
    public void writePrimitives(Asn1Object[] objs) {
        for (Asn1Object obj : objs)
        {
            obj.toDerObject().encode(this, true);
        }
    }
}
