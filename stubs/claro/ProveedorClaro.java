// Stand-in del servidor TCP del operador (Claro): descifra cada trama y la devuelve cifrada.
package claro;

import com.solrofen.cipher.claro.ClaroCipher;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ProveedorClaro
{
    // Uso: ProveedorClaro <puerto> <llave>
    public static void main(String[] args) throws Exception
    {
        String llave = args[1];
        ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true)
        {
            try (Socket socket = servidor.accept())
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Header: longitud de la trama sin cifrar; el cifrado va en hex, en bloques de 8
                byte[] header = new byte[4];
                in.readFully(header);
                int longitud = Integer.parseInt(new String(header));
                byte[] cifrado = new byte[(longitud + 7) / 8 * 16];
                in.readFully(cifrado);

                String trama = new String(ClaroCipher.decrypt(cifrado, llave), 0, longitud);
                System.out.println("Trama recibida:" + trama);

                // Respuesta: header con los bytes del cifrado y la misma trama cifrada
                byte[] respuesta = ClaroCipher.encrypt(trama.getBytes(), llave);
                socket.getOutputStream().write((String.format("%04d", respuesta.length) + new String(respuesta)).getBytes());
            } catch (IOException ex)
            {
                System.out.println("Conexion cerrada sin trama: " + ex);
            }
        }
    }
}
