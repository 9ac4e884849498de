import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 精灵
// 美术资源缺失，本类为空白占位：影格画成其大小的实心矩形，文字用系统字体，颜色均取自当前调色板
public final class Sprite {

	//////////////////////// 精灵 ////////////////////////

	public short[]	frameWidths;	// 影格宽度
	public short[]	frameHeights;	// 影格高度
	public short[]	animOffsets;	// 各动画第一步在animFrameIds中的位置（末尾另加一项结束位置）
	public byte[]	animFrameIds;	// 各步的影格索引号
	public byte[]	animFrameTimes;	// 各步的时间（帧数）
	public int[]	palettes;		// 调色板的颜色
	public int		palette;		// 当前调色板索引号

	//////////////////////// 公开函数 ////////////////////////

// 精灵的构造函数
// [参数]	name						资源名
// [返回]	无
	public Sprite( final String name ) {
		// 资源的格式：影格数，各影格的宽、高；动画数，各动画的步数及每步的影格、时间；调色板数，各调色板的R、G、B
		final int[] v = MainCanvas.loadNumbers( name );
		int i = 0;

		final int frames = v[ i++ ];
		frameWidths = new short[ frames ];
		frameHeights = new short[ frames ];
		for( int j = 0; j < frames; j++ ) {
			frameWidths[ j ] = (short)v[ i++ ];
			frameHeights[ j ] = (short)v[ i++ ];
		}

		final int anims = v[ i++ ];
		animOffsets = new short[ anims + 1 ];
		animFrameIds = new byte[ v.length ];
		animFrameTimes = new byte[ v.length ];
		int steps = 0;
		for( int j = 0; j < anims; j++ ) {
			animOffsets[ j ] = (short)steps;
			for( int k = v[ i++ ]; k > 0; k-- ) {
				animFrameIds[ steps ] = (byte)v[ i++ ];
				animFrameTimes[ steps++ ] = (byte)v[ i++ ];
			}
		}
		animOffsets[ anims ] = (short)steps;

		palettes = new int[ v[ i++ ] ];
		for( int j = 0; j < palettes.length; j++ ) {
			palettes[ j ] = (v[ i ] << 16) | (v[ i + 1 ] << 8) | v[ i + 2 ];
			i += 3;
		}
	}

// 获取影格宽度
// [参数]	frame						影格索引号
// [返回]	宽度（像素）
	public final short getFrameWidth( final int frame ) {
		return frameWidths[ frame ];
	}

// 获取影格高度
// [参数]	frame						影格索引号
// [返回]	高度（像素）
	public final short getFrameHeight( final int frame ) {
		return frameHeights[ frame ];
	}

// 获取动画的步数
// [参数]	animId						动画索引号
// [返回]	步数
	public final int getAnimFrameCount( final int animId ) {
		return animOffsets[ animId + 1 ] - animOffsets[ animId ];
	}

// 获取动画某一步的时间
// [参数]	animId						动画索引号
//			step						步序号
// [返回]	时间（帧数），0为停在该步
	public final int getFrameTime( final int animId, final int step ) {
		return animFrameTimes[ animOffsets[ animId ] + step ];
	}

// 设置调色板
// [参数]	palette						调色板索引号
// [返回]	无
	public final void setPalette( final int palette ) {
		this.palette = palette;
	}

// 绘制影格（左下角位于指定坐标）
// [参数]	frame						影格索引号
//			x							左端（屏幕坐标）
//			y							下端（屏幕坐标）
//			flags						绘制标记（占位绘制不使用）
// [返回]	无
	public final void paintFrame( final int frame, final int x, final int y, final int flags ) {
		MainCanvas.graphics.setColor( palettes[ palette ] );
		MainCanvas.graphics.fillRect( x, y - frameHeights[ frame ], frameWidths[ frame ], frameHeights[ frame ] );
	}

// 绘制动画的某一步
// [参数]	animId						动画索引号
//			step						步序号
//			x							左端（屏幕坐标）
//			y							下端（屏幕坐标）
//			flags						绘制标记
// [返回]	无
	public final void paintAnimFrame( final int animId, final int step, final int x, final int y, final int flags ) {
		paintFrame( animFrameIds[ animOffsets[ animId ] + step ] & 0xFF, x, y, flags );
	}

// 绘制文字
// [参数]	text						文字
//			x							x坐标（屏幕坐标）
//			y							y坐标（屏幕坐标）
//			anchor						锚点
// [返回]	无
	public final void drawString( final String text, final int x, final int y, final int anchor ) {
		MainCanvas.graphics.setColor( palettes[ palette ] );
		MainCanvas.graphics.setFont( Font.getDefaultFont() );
		MainCanvas.graphics.drawString( text, x, y, anchor );
	}
}
