/*
 * Runs a network activation flow drawn as full-screen text pages. Each draw method paints its
 * page, then reads MainCanvas.keysPressed and either ends the MIDlet or moves MainCanvas to
 * another state. checkOrderStatus builds a request URL from application properties, reads the
 * reply, parses its status= value into serverStatus, persists the outcome through saveState and
 * picks the next state. loadState restores the activated flag from record 1 of the store. Every
 * property lookup goes through GloftMENY.instance, so that must be set before any method here
 * runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class OrderManager {
	/**
	 * Layout uses these fixed dimensions, not the canvas size.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	public static int serverStatus;
	public static int activatedStatus;
	public static int refusedStatus;

	public static String serviceId;

	public static String orderUrl = null;

	public static Font font;

	public static String recordStoreName = "demouser";
	public static boolean activated = false;

	static {
		// Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
		font = Font.getFont( 0, 0, 8 );
	}

	public OrderManager() {
		serviceId = ((MIDlet)GloftMENY.instance).getAppProperty("ID-cpServiceId");
	}

	/**
	 * For "status=1300\r\nhRet=0" and prefix "status=", the text up to the \r parses to 1300; a
	 * missing prefix or non-numeric text gives -1, and a missing terminator reads to the end.
	 */
	private static int parseIntBetween(String text, String prefix, String terminator) {
		int i = text.indexOf( prefix );
		if ( i < 0 ) {
			return -1;
		} else {
			int j = i + prefix.length();
			int k = text.indexOf( terminator, j );
			if ( k < 0 )
				k = text.length();
			String str = text.substring( j, k );
			int value = -1;
			try {
				value = Integer.parseInt( str );
			} catch ( Exception e ) {
				return -1;
			}
			return value;
		}
	}

	public static void checkOrderStatus() {
		HttpConnection hc = null;
		InputStream is = null;
		ByteArrayOutputStream bs = null;
		String str = null;
		String checkUrl = ((MIDlet)GloftMENY.instance).getAppProperty( "CHECK-URL" );
		String sender = ((MIDlet)GloftMENY.instance).getAppProperty( "ID-sender" );
		String cpId = ((MIDlet)GloftMENY.instance).getAppProperty( "ID-cpId" );
		String cpServiceId = ((MIDlet)GloftMENY.instance).getAppProperty( "ID-cpServiceId" );
		String channelId = ((MIDlet)GloftMENY.instance).getAppProperty( "ID-channelId" );
		orderUrl = checkUrl + "/bizcontrol/OrderSingleGame" + "?sender=" + sender + "&cpId=" + cpId + "&cpServiceId=" + cpServiceId + "&channelId=" + channelId;

		try {
			int res = -1;
			hc = (HttpConnection)Connector.open( orderUrl );
			hc.setRequestProperty( "X-Online-Host", "wap.shouji.com.cn" );
			hc.setRequestProperty( "Accept", "*/*" );

			int responseCode;
			// Any other response code returns without calling setState, so the current state is
			// kept.
			if ( ( responseCode = hc.getResponseCode() ) != 200 )
				return;

			is = ((InputConnection)hc).openInputStream();
			bs = new ByteArrayOutputStream();
			while ( ( res = is.read() ) != -1 ) {
				bs.write( res );
			}

			is.close();
			bs.close();
			hc.close();

			// toString decodes the bytes with the platform default charset.
			str = bs.toString();
			// An absent or non-numeric status leaves serverStatus at -1, which falls to state 80,
			// and drawErrorScreen then shows -1 as the error code.
			serverStatus = parseIntBetween( str, "status=", "\r" );
			parseIntBetween( str, "hRet=", "\r" );
			// 1300 sets and saves activated before switching to state 81; 1301 saves refusedStatus
			// and switches to 82; any other value goes to 80.
			if ( serverStatus == 1300 ) {
				activatedStatus = serverStatus;
				activated = true;
				saveState();
				MainCanvas.setState( 81 );
			} else if ( serverStatus == 1301 ) {
				refusedStatus = serverStatus;
				saveState();
				MainCanvas.setState( 82 );
			} else {
				MainCanvas.setState( 80 );
			}

			if ( is != null )
				is.close();

			if ( hc != null )
				hc.close();
		} catch ( Exception ex ) {
			// serverStatus keeps its earlier value here, 0 if it was never set, and
			// drawErrorScreen has a dedicated message for 0.
			MainCanvas.setState( 80 );
		}
	}

	public static void drawActivateScreen( Graphics g )
	{
		// Refreshed on every call, so drawSuccessScreen has a value to compare once this screen
		// has been shown.
		serviceId = ((MIDlet)GloftMENY.instance).getAppProperty("ID-cpServiceId");

		String str = null;
		String str2 = null;
		String str3 = null;
		String str4 = null;
		String str5 = null;
		String str6 = "请连接网络激活游戏！";
		String str7 = "一次激活，终身使用！";
		// The three branches differ only in the stated price (0, 6 or 8 yuan) and in whether a
		// fifth line is drawn.
		if ( serviceId.equals( "CP_SERVICE_ID_FREE" ) ) {
			str5 = "本款游戏免费。";
			str3 = "激活本游戏需0元。";
		} else if ( serviceId.equals( "CP_SERVICE_ID_6" ) ) {
			str5 = "激活本游戏需6元。";
			str3 = "激活后不再产生";
			str4 = "其它费用。";
		} else {
			str5 = "激活本游戏需8元。";
			str3 = "激活后不再产生";
			str4 = "其它费用。";
		}
		// 退出
		str = "退出";
		// 连接
		str2 = "连接";

		drawBackground( g );
		// Anchor 33 is HCENTER | BOTTOM, 36 is LEFT | BOTTOM and 40 is RIGHT | BOTTOM, so each y
		// is the text's bottom edge.
		g.drawString( str6, screenWidth >> 1, 30, 33 );
		g.drawString( str7, screenWidth >> 1, 60, 33 );
		g.drawString( str5, screenWidth >> 1, 90, 33 );
		g.drawString( str3, screenWidth >> 1, 120, 33 );
		if ( str4 != null )
			g.drawString( str4, screenWidth >> 1, 150, 33 );

		g.drawString( str2, 5, screenHeight - 2, 36 );
		g.drawString( str, screenWidth - 5, screenHeight - 2, 40 );

		// Keys are tested after drawing on every call; the 0x408000 bits end the MIDlet before the
		// 0x810000 test is reached.
		if ( ( MainCanvas.keysPressed & 0x408000 ) != 0 ) {
			((MIDlet)GloftMENY.instance).notifyDestroyed();

			return;
		}

		// The waiting message is painted over this frame before the state changes.
		if ( ( MainCanvas.keysPressed & 0x810000 ) != 0 ) {
			drawBackground( g );
			g.drawString( "网络连接中，请稍候……", screenWidth / 2, screenHeight / 2, 33);
			MainCanvas.setState( 79 );
		}
	}

	public static void drawSuccessScreen( Graphics g ) {
		String str = null;
		String str2 = null;
		if ( serviceId.equals( "CP_SERVICE_ID_FREE" ) ) {
			str = "成功激活。";
			str2 = "成功扣费0元。";
		} else if ( serviceId.equals( "CP_SERVICE_ID_6" ) ) {
			str = "成功激活。";
			str2 = "成功扣费6元。";
		} else {
			str = "成功激活。";
			str2 = "成功扣费8元。";
		}

		String str4 = "请按确定进入游戏。";
		String str5 = "确定";

		drawBackground( g );
		g.drawString( str, screenWidth >> 1, ( screenHeight >> 1 ) - 40, 33 );
		g.drawString( str2, screenWidth >> 1, ( screenHeight >> 1 ) - 10, 33 );
		g.drawString( str4, screenWidth >> 1, ( screenHeight >> 1 ) + 20, 33 );
		g.drawString( str5, 5, screenHeight - 2, 36 );

		if ( ( MainCanvas.keysPressed & 0x810000 ) != 0 ) {
			// stateTimer is cleared before setState so the next state starts its count from zero.
			MainCanvas.stateTimer = 0;
			MainCanvas.setState( 1 );
		}
	}

	/**
	 * Every screen calls this first, so later text is white in font on a black, fully unclipped
	 * screen.
	 */
	public static void drawBackground( Graphics g )
	{
		g.setClip( 0, 0, screenWidth, screenHeight );
		g.setColor( 0 );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		g.setColor( 0xFFFFFF );
		g.setFont( font );
	}

	public static void drawContinueScreen(Graphics g) {
		String str = "激活成功，本次激活不";
		String str2 = "扣费，请继续游戏。";
		String str3 = "继续";

		drawBackground( g );
		g.drawString( str, screenWidth >> 1, ( screenHeight >> 1 ) - 30, 33 );
		g.drawString( str2, screenWidth >> 1, ( screenHeight >> 1 ), 33 );
		g.drawString( str3, 5, screenHeight - 1, 36 );

		if ( ( MainCanvas.keysPressed & 0x810000 ) != 0 ) {
			MainCanvas.stateTimer = 0;
			MainCanvas.setState( 1 );
		}
	}

	public static void drawErrorScreen( Graphics g ) {
		String str = null;
		String str2 = null;
		// Known status values map to fixed messages; 0 is the field's default before any reply is
		// parsed, and any other value is shown as a number.
		if ( serverStatus == 1312 || serverStatus == 1316 ) {
			str = "您还没有订购该套餐，";
			str2 = "请向中国移动订购。";
		} else if ( serverStatus == 1181 ) {
			str = "对不起！";
			str2 = "您的手机已欠费。";
		} else if ( serverStatus == 1876 ) {
			str = "对不起！";
			str2 = "您不是中国移动客户。";
		} else if ( serverStatus == 9699 || serverStatus == 9601 ) {
			str = "对不起！";
			str2 = "出现网络异常。";
		} else if ( serverStatus == 9599 ) {
			str = "对不起！";
			str2 = "系统繁忙！";
		} else if ( serverStatus == 9598 ) {
			str = "对不起！";
			str2 = "系统异常！";
		} else if ( serverStatus == 0 ) {
			str = "对不起！";
			str2 = "网络连接失败！";
		} else {
			str = "网络连接错误";
			str2 = "错误代码:" + serverStatus;
		}

		String str4 = "退出";

		drawBackground( g );
		g.drawString( str, screenWidth >> 1, ( screenHeight >> 1 ) - 30, 33 );
		g.drawString( str2, screenWidth >> 1, screenHeight >> 1, 33 );
		g.drawString( str4, screenWidth - 5, screenHeight - 2, 40 );

		if ( ( MainCanvas.keysPressed & 0x408000 ) != 0 ) {
			((MIDlet)GloftMENY.instance).notifyDestroyed();

			return;
		}
	}

	private static void saveState() {
		try {
			// Record layout is flag, low byte of activatedStatus, low byte of refusedStatus; 1300
			// is 0x514, so byte 1 holds 0x14 (20).
			byte[] array = new byte[3];
			if ( activated ) {
				array[0] = 1;
			} else {
				array[0] = 0;
			}
			array[1] = (byte)( activatedStatus & 0xFF );
			array[2] = (byte)( refusedStatus & 0xFF );

			accessRecord( false, array, recordStoreName );
		} catch ( Exception ex ) {
			Exception e = ex;
			e.printStackTrace();
		}
	}

	// reads back what saveState wrote: activated once record 1 says so
	static void loadState() {
		// Only ever sets activated to true; a failed read, an empty store or a flag other than 1
		// leaves it unchanged.
		byte[] array = accessRecord( true, null, recordStoreName );
		if ( array != null && array[0] == 1 )
			activated = true;
	}

	// reads record 1 when read is true, otherwise writes data to it
	private static byte[] accessRecord( boolean read, byte[] data, String storename ) {
		byte[] array = null;
		// A write with no data returns before the store is opened.
		if ( data == null && !read )
			return null;

		try {
			RecordStore recordStore = RecordStore.openRecordStore( storename, true );
			// In an empty store a write adds the first record, which a fresh store numbers 1, so
			// later reads and setRecord find it; a read returns null.
			if ( recordStore.getNumRecords() == 0 ) {
				if ( !read )
					recordStore.addRecord( data, 0, data.length );
			} else if ( read ) {
				array = recordStore.getRecord(1);
			} else {
				recordStore.setRecord( 1, data, 0, data.length );
			}
			recordStore.closeRecordStore();
		} catch ( Exception ex ) {
			// Errors are only printed, so a failed read returns null.
			ex.printStackTrace();
		}

		return array;
	}

	/**
	 * Shows the same text drawActivateScreen paints on the frame where it switches to state 79.
	 */
	public static void drawConnectingScreen(Graphics g) {
		drawBackground( g );
		g.drawString( "网络连接中，请稍候……", screenWidth / 2, screenHeight / 2, 33 );
	}
}
