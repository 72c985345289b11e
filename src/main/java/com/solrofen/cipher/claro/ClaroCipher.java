package com.solrofen.cipher.claro;

import com.solrofen.handshake.HandShakeClaro;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado 3DES (DESede/ECB/NoPadding) de las tramas de Claro con la llave
 * de 24 caracteres; el texto cifrado viaja en hexadecimal.
 */
public class ClaroCipher
{
    /**
     * Example: "CODMSG=22" (9 bytes) is zero-padded to 16, since NoPadding only takes multiples of
     * 8, and returns 32 hex characters.
     */
    public static byte[] encrypt(byte[] trama, String llave) throws Exception
    {
        // Se rellena con ceros hasta un multiplo de 8
        byte[] datos = Arrays.copyOf(trama, (trama.length + 7) / 8 * 8);
        byte[] cifrado = cifrador(Cipher.ENCRYPT_MODE, llave).doFinal(datos);
        return HandShakeClaro.hexString(cifrado).getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] decrypt(byte[] datos, String llave) throws Exception
    {
        String hex = new String(datos, StandardCharsets.US_ASCII);
        // ISO-8859-1 turns each char back into exactly one byte.
        byte[] cifrado = HandShakeClaro.stringHex(hex).getBytes(StandardCharsets.ISO_8859_1);
        // Se devuelve con el relleno, quien llama lo limpia
        return cifrador(Cipher.DECRYPT_MODE, llave).doFinal(cifrado);
    }

    private static Cipher cifrador(int modo, String llave) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        // Key bytes come from the default charset; fewer than 24 makes init throw.
        cipher.init(modo, new SecretKeySpec(llave.getBytes(), "DESede"));
        return cipher;
    }
}
