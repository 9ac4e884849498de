/*
 * Walks one emulator session through activation in method-name order, each step relying on the
 * last: the first screen, the server down, unpaid, paid and saved, a restart from the saved
 * record, then exit.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One run of the MIDlet, step by step: the order server is down at first, then the stand-in answers.
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ActivationTest {
	/**
	 * Returns to the activation screen, presses the left soft key and waits for the given screen.
	 */
	static void connect( int endState ) {
		MainCanvas.setState( 78 );
		GloftMENY.mc.keyPressed( -6 );
		Midlet.await( () -> MainCanvas.state == endState );
	}

	@Test
	public void test1FirstScreenIsTheActivationScreen() {
		Midlet.start();
		assertEquals( 78, MainCanvas.state );
	}

	@Test
	public void test2ServerDownShowsTheErrorScreenWithStatusZero() {
		connect( 80 );
		// No server has answered yet, so the status stays 0.
		assertEquals( 0, OrderManager.serverStatus );
	}

	@Test
	public void test3UnpaidShowsTheErrorScreenWithTheServersStatus() throws Exception {
		OrderServer.start();
		connect( 80 );
		assertEquals( 1312, OrderManager.serverStatus );
	}

	@Test
	public void test4PaidIsSavedAndOkEntersTheGame() throws Exception {
		OrderServer.status = 1301;
		connect( 82 );
		OrderServer.status = 1300;
		connect( 81 );
		// Activation is stored as record 1 of the "demouser" store, with a first byte of 1.
		RecordStore store = RecordStore.openRecordStore( "demouser", false );
		assertEquals( 1, store.getRecord( 1 )[0] );
		store.closeRecordStore();

		GloftMENY.mc.keyPressed( -6 );
		Midlet.await( () -> MainCanvas.state == 1 );
	}

	@Test
	public void test5SavedActivationStartsInTheGame() {
		MainCanvas.setState( 78 );
		// as at a new start, where only the record tells
		OrderManager.activated = false;
		// A new canvas runs loadState again and must start in the map view.
		new MainCanvas();
		assertEquals( 1, MainCanvas.state );
	}

	@Test
	public void test6ExitOnTheErrorScreenEndsTheMidlet() {
		MainCanvas.setState( 80 );
		GloftMENY.mc.keyPressed( -7 );
		// the host's launcher takes over
		Midlet.await( () -> MIDletBridge.getCurrentMIDlet() != GloftMENY.instance );
	}
}
