// Stand-in del Socket Adapter de Oracle SOA Suite: devuelve un elemento como texto XML.
package oracle.tip.adapter.socket.test;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class PrintNode
{
    public static String printNode(Element elem) throws Exception
    {
        StringWriter texto = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(elem), new StreamResult(texto));
        return texto.toString();
    }
}
