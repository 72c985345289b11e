/*
 * Implements the outbound side of a socket custom parser: the frame and key come from the payload
 * element, the frame is encrypted with ClaroCipher and written behind a four-digit ASCII length
 * header, then a four-digit length and that many bytes are read back, decrypted with the same key
 * and wrapped in a parametro XML element. Any exception is turned into an element carrying error
 * -1 and the exception text rather than thrown. The inbound methods do nothing, and the static hex
 * helpers stand apart from the exchange.
 */
package com.solrofen.handshake;

import com.solrofen.cipher.claro.ClaroCipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import oracle.tip.adapter.socket.SocketLogger;
import oracle.tip.adapter.socket.test.PrintNode;
import oracle.tip.pc.services.translation.util.ICustomParser;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class HandShakeClaro implements ICustomParser
{
    public HandShakeClaro()
    {
    }

    /**
     * Cifra la trama con la llave recibida, la envia con un header de 4 digitos
     * y devuelve la respuesta descifrada como XML.
     */
    public Element executeOutbound(InputStream in, OutputStream out, Element payLoad)
    throws Exception
    {
        Element  elem    = null;
        String   trama   = "";
        String   msgStrDec        = null;
        String   llave_str  = "";
        byte[] msgData          = null;
        byte[] msgEnc          = null;
        byte[] msgDec          = null;

        try
        {
             // The frame is the text under the payload's first child, and the key is the full text
             // of its second child node.
             trama  = payLoad.getFirstChild().getFirstChild().getNodeValue();
             llave_str = payLoad.getChildNodes().item(1).getTextContent();
             // Longitud de la trama sin cifrar para el header
             int tramaLength = trama.getBytes().length;

             byte[] tramaBinary = trama.getBytes();

            int residuo = 0;
            msgEnc = ClaroCipher.encrypt(tramaBinary, llave_str);

            int isNroBytes = msgEnc.length;

            // 4 digitos para el Mensaje Enviado
             msgData = new byte[isNroBytes+4];
                     //Valor de mensaje enviado
                     msgData[0] = (byte)((tramaLength  / 1000)+ '0');
                     // The header holds the plaintext length in decimal, not the ciphertext
                     // length; for example, 178 gives '0','1','7','8'. Lengths of 10000 or more do
                     // not fit in four digits.
                     residuo = tramaLength % 1000;
                     msgData[1] = (byte)((residuo / 100)+ '0');
                     residuo %= 100;
                     msgData[2] = (byte)((residuo / 10)+ '0');
                     residuo %= 10;
                     msgData[3] = (byte)(residuo + '0');


            // The ciphertext is copied after the header so that header and body go out in one
            // write.
            for(int i=4;i < (msgEnc.length+4);i++)
             msgData[i] = msgEnc[i-4];

             out.write(msgData);

                // Se pregunta por el numero de registros
            byte[] nrOfRecs = new byte[4];

            in.readNBytes(nrOfRecs, 0, 4);
            // Each ASCII digit minus 48 gives its value, so '0','1','7','8' becomes 178. If the
            // stream ends early, unread bytes stay zero and the sum turns negative; all four give
            // -53328.
            int iNrOfRecs =  (nrOfRecs[0] -48)*1000;

            iNrOfRecs += (nrOfRecs[1] -48)*100;

            iNrOfRecs += (nrOfRecs[2] -48)*10;

            iNrOfRecs += (nrOfRecs[3] -48)*1;

            // A count of zero or less throws, and the catch below turns that into the error
            // element.
            if(iNrOfRecs > 0)
            {
                byte[] message = new byte[iNrOfRecs];
                in.readNBytes(message, 0, iNrOfRecs);

                // Trimming strips surrounding whitespace and control bytes before decryption. The
                // bytes use the platform default charset.
                msgStrDec = new String(message).trim();

                msgDec = ClaroCipher.decrypt(msgStrDec.getBytes(), llave_str);


                StringBuffer strBuf = new StringBuffer();
                String enc = "UTF-8";
                // Se genera el archivo XML
                strBuf.append("<?xml version='1.0' encoding='" + enc + "' ?><parametro xmlns=\"http://www.solrofen.com/ClaroTcpHandler\">");
                // The filter keeps letters, digits, '&', '=' and the range '(' to '.', which
                // covers ( ) * + , - . Each '&' is then escaped so the text parses as XML.
                strBuf.append("<parametro>").append(new String(msgDec).replaceAll("[^a-zA-Z0-9&=)(-.]", "").replaceAll("&", "&amp;")).append("</parametro>");

                strBuf.append("</parametro>");
                DOMParser parser = new DOMParser();

                parser.setValidationMode(0);
                parser.parse(new InputSource(new StringReader(strBuf.toString())));
                // In document order the first parametro is the outer wrapper, so the result also
                // contains the inner parametro element.
                elem = (Element) parser.getDocument().getElementsByTagName("parametro").item(0);

                return elem;
            }
            else
                throw new Exception("NO SE PUDO OBTENER RESPUESTA DEL PROVEEDOR");
        } catch (Exception ex)
        {
            ex.printStackTrace();

            StringBuffer strBuf = new StringBuffer();
               String enc = "UTF-8";

               // Se genera el archivo XML

               strBuf.append("<?xml version='1.0' encoding='" + enc + "' ?><parametro xmlns=\"http://www.solrofen.com/ClaroTcpHandler\">");
               strBuf.append("<error>-1</error>");
               strBuf.append("<parametro>");
               // The message goes in unescaped and becomes "null" when absent. It must be plain
               // text for the parse below to succeed.
               strBuf.append(ex.getMessage());
               strBuf.append("</parametro>");

               strBuf.append("</parametro>");
               DOMParser parser = new DOMParser();

               parser.setValidationMode(0);
               parser.parse(new InputSource(new StringReader(strBuf.toString())));
               elem = (Element) parser.getDocument().getElementsByTagName("parametro").item(0);

               SocketLogger.logDebug("Out elem:" + PrintNode.printNode(elem));
               ex.printStackTrace();


            return elem;

        } finally
        {
            // This runs after either return and only clears local references.
            msgStrDec = null;

            msgData = null;
            msgEnc = null;
            msgDec = null;
        }
    }

    public Element executeInboundRequest(InputStream inputStream)
    {
        return null;
    }

    public void executeInboundReply(Element element, OutputStream outputStream)
    {
        // No implementado
    }

    /**
     * Each pair of hex digits becomes one char, so "4142" gives "AB". An odd length makes the last
     * substring throw.
     */
    public static String stringHex (String trama)
    {
         StringBuilder stb = new StringBuilder();
        for (int i = 0; i < trama.length(); i+=2) {
             String str = trama.substring(i, i+2);
             int val = Integer.parseInt(str, 16);
             stb.append((char)val);
         }
        return stb.toString();
    }

    public static String hexString(byte[] b) {

       // The table of uppercase two-digit strings is rebuilt on every call. Masking with 0xF keeps
       // the correct nibble even for sign-extended bytes above 127.
       String[] hexStrings = new String[256];
       for (int i = 0; i < 256; i++) {
           StringBuilder d = new StringBuilder(2);
           char ch = Character.forDigit((((byte)i) >> 4) & 0xF, 16);
           d.append(Character.toUpperCase(ch));
           ch = Character.forDigit(((byte)i) & 0xF, 16);
           d.append(Character.toUpperCase(ch));
           hexStrings[i] = d.toString();
       }

       StringBuilder d = new StringBuilder(b.length*2);
       for (byte aB : b) {
           // Masking with 0xFF maps negative bytes to indexes 128 to 255.
           d.append(hexStrings[aB & 0xFF]);
       }
       return d.toString();
   }

   public static void main(String [] args)
   {
       byte[] cantidad = {0x30, 0x31, 0x37, 0x38};
       // The bytes give "30313738", which read as hex prints 808531768.
       System.out.println("Salida:" + Integer.valueOf(hexString(cantidad),16));

       String trama = "CODMSG=22&NUMTRAN=56569229&VALOR=3.00&TELEFONO=0990000000&CANAL=IBK";
       // This applies the same filter as the reply. Every character in this sample is allowed, so
       // it prints unchanged.
       System.out.println("Salida:" + trama.replaceAll("[^a-zA-Z0-9&=)(-.]", ""));
   }
}
