/*
 * Starts the MIDlet once per JVM in MicroEmulator's headless host and offers a polling wait that
 * every test uses.
 */
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.app.Headless;

// Starts GloftMENY in MicroEmulator's Headless host, as the README's start command does in its window.
final class Midlet {
	static void start() {
		// Later calls return at once, so all tests share one running MIDlet.
		if ( GloftMENY.mc != null )
			return;
		Headless.main( new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
				"--propertiesjad", "GloftMENY.jad", "GloftMENY" } );
		await( () -> GloftMENY.mc != null && MainCanvas.frameCounter > 0 );
	}

	static void await( BooleanSupplier condition ) {
		// Polls every 20 ms and fails after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while ( !condition.getAsBoolean() ) {
			Assert.assertTrue( "timed out", System.currentTimeMillis() < end );
			try {
				Thread.sleep( 20 );
			} catch ( InterruptedException e ) {
				throw new AssertionError( e );
			}
		}
	}
}
