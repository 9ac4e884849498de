/*
 * Checks that UrlLauncher's URL reaches the emulator, whose log then names it.
 */
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.log.Logger;

public class UrlLauncherTest {
	@Test
	public void handsTheUrlToTheMidletsPlatformRequest() {
		Midlet.start();
		List<String> log = new CopyOnWriteArrayList<>();
		// Collects every logged message in a list that the polling thread can read safely.
		Logger.addAppender( event -> log.add( event.getMessage() ) );

		new UrlLauncher( "http://localhost/meny" );

		Midlet.await( () -> log.stream().anyMatch( m -> m.endsWith( "the following URL: http://localhost/meny" ) ) );
	}
}
