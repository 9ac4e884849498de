/*
 * Renders characters from a packed monochrome bitmap font with pixel-level clipping, using only
 * static state. load must run first: it reads the cell sizes, a sorted table of 16-bit code points
 * and two bitmap blocks, one for code points below 256 and one for the rest. drawChar clips the
 * character cell against clipRect and fetches the visible rows through glyphRow's binary search.
 * It then packs each row into an int with the first byte holding the leftmost eight columns, masks
 * off clipped columns and plots the set bits with drawBitmapRow. offset shifts both the rectangle
 * stored by setClip and every drawn glyph, and clipRect starts at all zero, so glyphs at
 * non-negative x are skipped until setClip is called.
 */
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	public static int glyphCount = 0;
	public static int narrowCount = 0;

	public static int narrowWidth;
	public static int wideWidth;
	public static int cellHeight;

	public static int narrowBytesPerRow;
	public static int wideBytesPerRow;

	/**
	 * Indexed like the glyph bitmaps: entry n is glyph n in narrowData when n < narrowCount,
	 * otherwise glyph n - narrowCount in wideData.
	 */
	public static int[] codePoints;

	public static byte[] narrowData;
	public static byte[] wideData;

	public static int color = 0;
	public static int[] clipRect = new int[4];
	public static int[] offset = new int[2];

	private static boolean isWideChar( int charCode )
	{
		return charCode >= 256;
	}

	private static int bytesPerRow( int charCode )
	{
		return isWideChar( charCode ) ? wideBytesPerRow : narrowBytesPerRow;
	}

	private static int glyphStride( int charCode )
	{
		return cellHeight * bytesPerRow( charCode );
	}

	public static int charWidth(int charCode) {
		// 0x2E, the full stop, always advances 4 pixels whatever narrowWidth is.
		if (charCode == 0x2E)
			return 4;
		return isWideChar(charCode) ? wideWidth : narrowWidth;
	}

	/**
	 * Stored as left, top, right and bottom edges already shifted by offset, with right and bottom
	 * exclusive; x 10, w 50, offset[0] 5 gives left 15 and right 65.
	 */
	public static void setClip( int x, int y, int w, int h ) {
		clipRect[0] = x + offset[0];
		clipRect[1] = y + offset[1];
		clipRect[2] = clipRect[0] + w;
		clipRect[3] = clipRect[1] + h;
	}

	/**
	 * Splitting and repacking keeps only the low 24 bits, so 0xFF123456 is stored as 0x123456.
	 */
	public static void setColor(int rgb) {
		setColorComponents((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb) & 0xFF);
	}

	private static void setColorComponents(int r, int g, int b) {
		color = (r << 16) | (g << 8) | b;
	}

	/**
	 * Resets counters, color and offset, but leaves the loaded tables and clipRect as they are.
	 */
	public BitmapFont() {
		glyphCount = 0;
		narrowCount = 0;
		color = 0;

		offset[0] = 0;
		offset[1] = 0;
	}

	public static void load(byte[] data) {
		int i = 0;

		// single-byte character width
		narrowWidth = data[i++] & 0xFF;
		// glyph height, also the width of wide characters
		cellHeight = data[i++] & 0xFF;
		wideWidth = cellHeight;

		// Rows are padded to whole bytes: a 6-pixel narrow glyph uses 1 byte per row, a 12-pixel
		// wide one uses 2.
		narrowBytesPerRow = (narrowWidth + 7) / 8;
		wideBytesPerRow = (wideWidth + 7) / 8;

		// The count and each code point are little-endian 16-bit values; bytes 0x2C then 0x01 give
		// 300.
		glyphCount = data[i++] & 0xFF;
		glyphCount|= (data[i++] & 0xFF) << 8;

		codePoints = new int[ glyphCount ];
		for( int j = 0; j < glyphCount; ++j ) {
			codePoints[j] = ( data[i++] & 0xFF );
			codePoints[j]|= ( data[i++] & 0xFF ) << 8;
			codePoints[j] &= 0xFFFF;
		}

		// code points are sorted; narrow glyphs come first
		int k = 0;
		while ( k < glyphCount && codePoints[k] < 256 )
			++k;
		narrowCount = k;

		// The narrow block starts right after the code-point table, and the wide block directly
		// follows it, so both offsets depend on narrowCount being computed first.
		narrowData = new byte[ ( ( narrowCount * narrowBytesPerRow ) * cellHeight ) ];
		System.arraycopy( data, i, narrowData, 0, narrowData.length );

		wideData = new byte[ ( wideBytesPerRow * ( glyphCount - narrowCount ) ) * cellHeight ];
		System.arraycopy( data, i + narrowData.length, wideData, 0, wideData.length );
	}

	// binary search for the glyph, then copy its bitmap from startRow to the bottom
	private static byte[] glyphRow( int charCode, int startRow )
	{
		byte[] array = null;
		int low = 0;
		int high = glyphCount - 1;
		int mid = glyphCount/2;

		// The match is tested before the bounds, and the search gives up only once high meets low
		// without a match; drawChar then draws nothing but still returns the width.
		while ( codePoints[mid] != charCode ) {
			if ( high <= low ) {
				System.out.println( "char not found" + charCode );

				return null;
			}
			if ( codePoints[mid] > charCode ) {
				high = mid - 1;
				mid = ( high + low ) / 2;
			} else {
				low = mid + 1;
				mid = ( high + low ) / 2;
			}
		}
		// Only rows startRow to cellHeight - 1 are copied; with cellHeight 12, 1 byte per row,
		// glyph 3 and startRow 2, the source offset is 3 * 12 + 2 = 38 and 10 bytes are copied.
		array = new byte[ ( cellHeight - startRow ) * bytesPerRow( charCode ) ];
		// Wide glyphs are numbered from zero within wideData, hence mid - narrowCount.
		if ( mid < narrowCount ) {
			int srcOffset = ( mid * glyphStride( charCode ) ) + ( startRow * bytesPerRow( charCode ) );
			System.arraycopy( narrowData, srcOffset, array, 0, array.length );
		} else {
			int srcOffset = ( mid - narrowCount ) * glyphStride( charCode ) + ( startRow * bytesPerRow( charCode ) );
			System.arraycopy( wideData, srcOffset, array, 0, array.length );
		}

		return array;
	}

	/**
	 * Bit n of rowBits is the pixel at originX + n; each pass plots one byte's eight columns, then
	 * shifts to the next byte, and the loop stops once no set bits remain, so blank trailing
	 * columns cost nothing.
	 */
	private static void drawBitmapRow( Graphics g, int rowBits, int originX, int originY ) {
		int bitOffset = 0;
		while ( rowBits != 0 ) {
			int pixelX = originX + bitOffset;
			if ( ( rowBits & 0x40 ) != 0 ) {
				g.fillRect((pixelX + 6), originY, 1, 1);
			}
			if ( ( rowBits & 0x80 ) != 0 ) {
				g.fillRect((pixelX + 7), originY, 1, 1);
			}
			if ( ( rowBits & 0x20 ) != 0 ) {
				g.fillRect((pixelX + 5), originY, 1, 1);
			}
			if ( ( rowBits & 0x10 ) != 0 ) {
				g.fillRect((pixelX + 4), originY, 1, 1);
			}
			if ( ( rowBits & 8 ) != 0 ) {
				g.fillRect((pixelX + 3), originY, 1, 1);
			}
			if ( ( rowBits & 4 ) != 0 ) {
				g.fillRect((pixelX + 2), originY, 1, 1);
			}
			if ( ( rowBits & 2 ) != 0 ) {
				g.fillRect((pixelX + 1), originY, 1, 1);
			}
			if ( ( rowBits & 1 ) != 0 ) {
				g.fillRect((pixelX + 0), originY, 1, 1);
			}
			rowBits >>= 8;
			bitOffset += 8;
		}
	}

	public static int drawChar( Graphics g, int charCode, int originX, int originY ) {
		g.setColor( color );
		// These three code points are drawn a sixth of a cell lower; the returned advance is
		// unchanged.
		if ( charCode == 0xFF0C || charCode == 0x3002 || charCode == 0xFF01 ) {
			originY += cellHeight/6;
		}

		int charWidth = charWidth( charCode );
		originX += offset[0];
		originY += offset[1];

		int leftClip = 0;
		if ( originX < clipRect[0] )
			leftClip = ( clipRect[0] - originX );

		int rightClip = 0;
		if ( ( originX + charWidth ) > clipRect[2] )
			rightClip = ( originX + charWidth ) - clipRect[2];

		// When fully clipped, the full width is still returned so callers keep advancing the pen.
		if ( ( leftClip + rightClip ) >= charWidth )
			return charWidth;

		// keeps only the columns inside the horizontal clip
		int mask = ( ( 1 << ( charWidth - rightClip ) ) - 1 ) & ( ~( ( 1 << leftClip ) - 1 ) );

		int topClip = 0;
		if ( originY < clipRect[1] )
			topClip = clipRect[1] - originY;

		int bottomClip = 0;
		if ( ( originY + cellHeight ) > clipRect[3] )
			bottomClip = ( originY + cellHeight ) - clipRect[3];

		if ( ( topClip + bottomClip ) >= cellHeight )
			return charWidth;

		byte[] array = null;
		if ( ( array = glyphRow( charCode, topClip ) ) == null )
			return charWidth;

		// array already starts at row topClip, so index begins at 0 while i counts the row on
		// screen.
		int rowEnd = cellHeight - bottomClip;
		int index = 0;
		for ( int i = topClip; i < rowEnd; i++ ) {
			int rowBits = array[index++] & 0xFF;
			int rowBytes = bytesPerRow( charCode );
			// Byte j fills columns 8 * j to 8 * j + 7.
			for ( int j = 1; j < rowBytes; j++ ) {
				rowBits |= ( ( array[index++] & 0xFF ) << 8 * j );
			}
			// For width 12, leftClip 2 and rightClip 3 the mask is 0x1FF & ~0x3 = 0x1FC, keeping
			// columns 2 to 8.
			rowBits &= mask;
			drawBitmapRow( g, rowBits, originX, ( originY + i ) );
		}

		return charWidth;
	}
}
