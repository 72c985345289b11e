// Stand-in del Socket Adapter de Oracle SOA Suite: la interfaz que implementa un parser propio.
package oracle.tip.pc.services.translation.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

public interface ICustomParser
{
    Element executeOutbound(InputStream in, OutputStream out, Element payLoad) throws Exception;

    Element executeInboundRequest(InputStream inputStream);

    void executeInboundReply(Element element, OutputStream outputStream);
}
