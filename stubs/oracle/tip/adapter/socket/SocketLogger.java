// Stand-in del Socket Adapter de Oracle SOA Suite: su log, escrito en la salida de error.
package oracle.tip.adapter.socket;

public class SocketLogger
{
    public static void logDebug(String msg)
    {
        System.err.println(msg);
    }
}
