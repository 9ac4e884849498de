import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {
	// 'A' 6 px wide, '中' 10 px wide (two bytes a row), both 10 rows: a frame with a middle bar
	static final int[] NARROW = { 0x3F, 0x21, 0x21, 0x21, 0x3F, 0x21, 0x21, 0x21, 0x21, 0x3F };
	static final int[] WIDE = { 0x3FF, 0x201, 0x201, 0x201, 0x3FF, 0x201, 0x201, 0x201, 0x201, 0x3FF };

	static byte[] font() {
		byte[] data = new byte[ 8 + 10 + 20 ];
		byte[] head = { 6, 10, 2, 0, 0x41, 0, 0x2D, 0x4E };
		System.arraycopy( head, 0, data, 0, 8 );
		for ( int r = 0; r < 10; r++ ) {
			data[8 + r] = (byte)NARROW[r];
			data[18 + 2 * r] = (byte)WIDE[r];
			data[19 + 2 * r] = (byte)( WIDE[r] >> 8 );
		}
		return data;
	}

	@Test
	public void drawCharDrawsTheGlyphInItsColourInsideTheClip() {
		Midlet.start();
		Image image = Image.createImage( 40, 20 );
		Graphics g = image.getGraphics();
		new BitmapFont();
		BitmapFont.load( font() );
		BitmapFont.setColor( 0xFF0000 );
		BitmapFont.setClip( 0, 0, 17, 12 );

		assertEquals( 6, BitmapFont.drawChar( g, 'A', 2, 1 ) );
		// the wide glyph's last three columns and last row lie outside the clip
		assertEquals( 10, BitmapFont.drawChar( g, 0x4E2D, 10, 3 ) );
		// not in the font: nothing drawn, the width still returned
		assertEquals( 6, BitmapFont.drawChar( g, 'B', 2, 1 ) );

		int[] rgb = new int[ 40 * 20 ];
		image.getRGB( rgb, 0, 40, 0, 0, 40, 20 );
		for ( int y = 0; y < 20; y++ ) {
			for ( int x = 0; x < 40; x++ ) {
				boolean set = x < 17 && y < 12 && ( bit( NARROW, x - 2, y - 1, 6 ) || bit( WIDE, x - 10, y - 3, 10 ) );
				assertEquals( "pixel " + x + "," + y, set ? 0xFF0000 : 0xFFFFFF, rgb[y * 40 + x] & 0xFFFFFF );
			}
		}
	}

	static boolean bit( int[] rows, int x, int y, int width ) {
		return 0 <= x && x < width && 0 <= y && y < 10 && ( ( rows[y] >> x ) & 1 ) != 0;
	}
}
