// Ejemplo que hace la parte del Socket Adapter: arma el payload, abre el socket y llama al parser.
package claro;

import com.solrofen.handshake.HandShakeClaro;

import java.net.Socket;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.tip.adapter.socket.test.PrintNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdaptadorSocket
{
    // Uso: AdaptadorSocket <host> <puerto> <trama> <llave>
    public static void main(String[] args) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element payLoad = doc.createElement("entrada");
        payLoad.appendChild(doc.createElement("trama")).setTextContent(args[2]);
        payLoad.appendChild(doc.createElement("llave")).setTextContent(args[3]);

        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1])))
        {
            Element elem = new HandShakeClaro().executeOutbound(socket.getInputStream(), socket.getOutputStream(), payLoad);
            System.out.println(PrintNode.printNode(elem));
        }
    }
}
