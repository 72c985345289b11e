/*
 * Exercises HandShakeClaro against in-memory streams instead of a socket, along with its hex
 * helpers and ClaroCipher. The first test plays the provider: it encrypts TRAMA with LLAVE, frames
 * it with a four-digit length header, and feeds it back in three pieces. It then checks both what
 * was written to out and the element returned. The error test uses a "0000" header, once with a
 * valid key and once with a short one.
 */
package com.solrofen.handshake;

import static org.junit.Assert.assertEquals;

import com.solrofen.cipher.claro.ClaroCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class HandShakeClaroTest
{
    private static final String LLAVE = "CLAROSOLROFEN2026LLAVE24";
    private static final String TRAMA = "CODMSG=22&NUMTRAN=56569229&VALOR=3.00&TELEFONO=0990000000&CANAL=IBK";

    // El payload que arma el Socket Adapter, sin espacios entre sus hijos
    private static Element entrada(String llave) throws Exception
    {
        // The ampersands in TRAMA must be escaped as &amp; or the string is not well-formed XML
        // and parse fails.
        String xml = "<entrada><trama>" + TRAMA.replace("&", "&amp;") + "</trama><llave>" + llave + "</llave></entrada>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    public void executeOutboundEnviaLaTramaCifradaYDevuelveLaRespuesta() throws Exception
    {
        byte[] respuesta = ClaroCipher.encrypt(TRAMA.getBytes(), LLAVE);
        // This header counts hex characters, not plaintext bytes: the 67-byte TRAMA pads to 72
        // bytes, which gives 144 hex characters and the header "0144".
        byte[] recibido = (String.format("%04d", respuesta.length) + new String(respuesta)).getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // La respuesta llega en tres segmentos TCP
        SequenceInputStream segmentos = new SequenceInputStream(new ByteArrayInputStream(recibido, 0, 2),
                new SequenceInputStream(new ByteArrayInputStream(recibido, 2, 18), new ByteArrayInputStream(recibido, 20, recibido.length - 20)));
        // The offsets 2 and 20 split both the header "0144" and the hex body, and each read of a
        // SequenceInputStream stops at the end of its current piece.
        Element elem = new HandShakeClaro().executeOutbound(segmentos, out, entrada(LLAVE));

        String enviado = out.toString();
        // The request header carries the plaintext length, "0067", unlike the reply header.
        assertEquals(String.format("%04d", TRAMA.length()), enviado.substring(0, 4));
        // decrypt keeps the zero padding, so it is stripped here before comparing.
        assertEquals(TRAMA, new String(ClaroCipher.decrypt(enviado.substring(4).getBytes(), LLAVE)).replace("\0", ""));
        assertEquals("parametro", elem.getNodeName());
        assertEquals(TRAMA, elem.getTextContent());
    }

    @Test
    public void executeOutboundDevuelveErrorSinRespuestaOConLlaveInvalida() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Element elem = new HandShakeClaro().executeOutbound(new ByteArrayInputStream("0000".getBytes()), out, entrada(LLAVE));
        assertEquals("-1NO SE PUDO OBTENER RESPUESTA DEL PROVEEDOR", elem.getTextContent());

        // reset clears the first call's output so that the size check below sees only the second
        // call.
        out.reset();
        // "CORTA" is 5 bytes, not a valid DESede key length.
        elem = new HandShakeClaro().executeOutbound(new ByteArrayInputStream("0000".getBytes()), out, entrada("CORTA"));
        assertEquals("-1", elem.getElementsByTagName("error").item(0).getTextContent());
        assertEquals(0, out.size());
    }

    @Test
    public void hexStringYStringHex()
    {
        assertEquals("30313738", HandShakeClaro.hexString(new byte[] {0x30, 0x31, 0x37, 0x38}));
        assertEquals("0178", HandShakeClaro.stringHex("30313738"));
    }

    /**
     * "CODMSG=22" is 9 bytes, so it is padded to 16 bytes, two blocks, which gives 32 hex
     * characters.
     */
    @Test
    public void claroCipherCifraEn3desConRellenoDeCeros() throws Exception
    {
        // Vector calculado aparte con openssl enc -des-ede3 -nopad
        assertEquals("238B5AC3C30DC5B90B65808520D91264", new String(ClaroCipher.encrypt("CODMSG=22".getBytes(), LLAVE)));
    }
}
