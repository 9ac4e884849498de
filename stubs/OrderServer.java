// Stand-in for the operator's order server (a billing service, not rebuilt here).
// OrderManager.checkOrderStatus asks GET /bizcontrol/OrderSingleGame at the JAD's CHECK-URL;
// this small HTTP server on localhost answers it in the same form, "hRet=N\r\nstatus=N\r\n".
// It always answers unpaid (1312, not ordered): only a test's own code can set another status.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class OrderServer {
	// the port of CHECK-URL in GloftMENY.jad
	public static final int PORT = 18765;

	// the status answered; 1312: not ordered
	public static int status = 1312;

	public static HttpServer start() throws IOException {
		final HttpServer server = HttpServer.create( new InetSocketAddress( "localhost", PORT ), 0 );
		server.createContext( "/bizcontrol/OrderSingleGame", exchange -> {
			final byte[] body = ( "hRet=0\r\nstatus=" + status + "\r\n" ).getBytes( "US-ASCII" );
			exchange.sendResponseHeaders( 200, body.length );
			final OutputStream os = exchange.getResponseBody();
			os.write( body );
			os.close();
		} );
		server.start();
		return server;
	}

	public static void main( final String[] args ) throws IOException {
		start();
		System.out.println( "order server (stand-in, always unpaid) on http://localhost:" + PORT );
	}
}
