/*
 * Runs the game on its own thread at about ten frames a second. Each frame takes a snapshot of the
 * keys that keyPressed sets from the UI thread, runs the current state's logic, paints
 * synchronously, then clears only the snapshot bits. State 1 is the map view: its first frame
 * loads sprites, tiles and objects from number resources, and later frames scroll the camera,
 * update and prune the objects, and add moving objects on roads. Ground and settled objects live
 * in an off-screen image that is redrawn only inside a dirty rectangle, and live objects are drawn
 * over it each frame.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主画布
public final class MainCanvas extends Canvas implements Runnable {

	//////////////////////// 常量 ////////////////////////

	// 任务类型（MapObject.action）
	public static final byte	taskAnimation	= 1;	// 播放动画
	public static final byte	taskStatic		= 2;	// 静止（不更新）
	public static final byte	taskMoving		= 3;	// 移动物体
	public static final byte	taskTimer		= 4;	// 计时

	// 地块柱体的绘制层
	public static final int		backLayer		= 0;	// 对象之前绘制
	public static final int		frontLayer		= 1;	// 对象之后绘制

	public static final int		blinkInterval	= 4;	// 地块标记的闪烁周期（帧数）

	// 地块类型：1～24为道路，25～29、30～34、35～39依次为占1、2、3格的用地
	private static final int	lotType			= 25;

	/**
	 * updateMap tries to add at most one moving object per frame, and only while movingObjectCount
	 * is below this.
	 */
	private static final int	movingObjectMax	= 4;	// 同时存在的移动物体数
	private static final int	movingSheet		= 3;	// 移动物体的精灵索引号

	//////////////////////// 画布 ////////////////////////

	public static int		state;				// 状态
	public static int		stateTimer;			// 状态计时器
	public static int		frameCounter;		// 帧计数器
	/**
	 * keyPressed writes this under the canvas lock on the UI thread, and run clears it under the
	 * same lock, so a press is never lost between the snapshot and the clear.
	 */
	public static int		keysPressed;		// 本帧按下的键
	public static Graphics	graphics;			// 精灵等当前绘制用的Graphics

	private static boolean	stateChanged;		// 本帧中切换了状态
	private boolean			paused = true;		// 暂停中

	// 键位掩码：0x800000左软键，0x400000右软键，0x10000确定，0x8000清除键，0x1～0x8方向键
	// （0x810000为确认，0x408000为退出）

	//////////////////////// 游戏状态 ////////////////////////

	public static int		gameMode;			// 游戏模式
	public static int		difficulty;			// 难度
	public static int		currentPlayer;		// 当前玩家
	public static boolean	highlightEnabled;	// 高亮显示选中的建筑
	private static final int[]	selectionParams = new int[ 3 ];	// 选择的参数

	//////////////////////// 地图 ////////////////////////

	public static Sprite[]		sprites;		// 精灵（27个）
	public static Sprite		fontSprite;		// 字体精灵
	/**
	 * A tile's map index n is stored at n >> 1. This works because mapWidth is even, so each row
	 * holds mapWidth / 2 stored cells in column order. Example: with mapWidth 10, row 3 column 5
	 * is index 35 and array slot 17.
	 */
	public static short[]		mapTiles;		// 地块（类型 | 高度 << 8），只存col + row为偶数的格
	public static byte[]		tileOwners;		// 地块的归属（玩家编号）
	public static int			mapWidth;		// 地图宽度（格数，偶数）
	public static int			mapTileCount;	// 地图索引号的个数（mapWidth * mapHeight）
	public static int			cameraX;		// 地图视口左端（地图坐标）
	public static int			cameraY;		// 地图视口上端（地图坐标）
	public static MapObject[]	mapObjects;		// 地图对象（按登记顺序）
	public static int			objectCount;	// 地图对象数
	public static int			movingObjectCount;	// 移动物体数

	public static Image			background;		// 背景保存区域（地面及静止的对象，地图坐标）
	private static int			dirtyLeft;		// 需重绘的区域（地图坐标），right <= left 时为空
	private static int			dirtyTop;
	private static int			dirtyRight;
	private static int			dirtyBottom;

	private static final Random	rand = new Random();

	//////////////////////// 公开函数 ////////////////////////

// 主画布的构造函数
// [参数]	无
// [返回]	无
	public MainCanvas() {
		setFullScreenMode( true );
		new OrderManager();
		// 已激活时直接进入游戏
		OrderManager.loadState();
		// loadState runs first because it supplies activated, which picks the map view (1) or the
		// activation screen (78).
		setState( OrderManager.activated ? 1 : 78 );
		new Thread( this ).start();
	}

// 切换状态
// [参数]	newState					新的状态
// [返回]	无
	public static void setState( final int newState ) {
		state = newState;
		stateTimer = 0;
		stateChanged = true;
	}

// 主循环：每秒约10帧
// [参数]	无
// [返回]	无
	public final void run() {
		while( true ) {
			final long start = System.currentTimeMillis();
			// While paused, no logic, painting or counting runs, so stateTimer and frameCounter
			// stand still and the loop only sleeps.
			if( !paused ) {
				// The frame works only with these bits, so a key pressed while it runs stays set
				// for the next frame.
				final int keys = keysPressed;
				stateChanged = false;

				// 当前状态的处理
				switch( state ) {
				case 1:
					updateMap( keys );
					break;
				case 79:
					// 连接画面显示过之后再连网（会阻塞）
					if( stateTimer == 1 ) {
						OrderManager.checkOrderStatus();
					}
					break;
				}

				repaint();
				// serviceRepaints waits until paint has run, so the frame's drawing is finished
				// before keys are cleared and the next update starts.
				serviceRepaints();

				// 清除已处理的键（与keyPressed互斥，其间按下的键不会丢失），计数（本帧中切换了状态时，新状态的计时器留在0，下一帧的处理从0开始）
				synchronized( this ) {
					keysPressed &= ~keys;
				}
				if( !stateChanged ) {
					stateTimer++;
				}
				frameCounter++;
			}
			try {
				// Aims at 100 ms per frame with at least 10 ms of sleep. A frame that took 30 ms
				// sleeps 70 ms, and one that took 95 ms or more sleeps 10 ms.
				Thread.sleep( Math.max( 10, 100 - (System.currentTimeMillis() - start) ) );
			}
			catch( final InterruptedException e ) {
			}
		}
	}

// 显示时恢复主循环
// [参数]	无
// [返回]	无
	protected final void showNotify() {
		paused = false;
	}

// 隐藏时暂停主循环
// [参数]	无
// [返回]	无
	protected final void hideNotify() {
		paused = true;
	}

// 按键
// [参数]	keyCode						键码
// [返回]	无
	protected final synchronized void keyPressed( final int keyCode ) {
		// The three soft keys are matched by raw code and return before getGameAction, so they
		// never also set a direction or fire bit.
		switch( keyCode ) {
		case -6:
			keysPressed |= 0x800000;
			return;
		case -7:
			keysPressed |= 0x400000;
			return;
		case -8:
			keysPressed |= 0x8000;
			return;
		}
		switch( getGameAction( keyCode ) ) {
		case FIRE:
			keysPressed |= 0x10000;
			break;
		case UP:
			keysPressed |= 0x1;
			break;
		case DOWN:
			keysPressed |= 0x2;
			break;
		case LEFT:
			keysPressed |= 0x4;
			break;
		case RIGHT:
			keysPressed |= 0x8;
			break;
		}
	}

// 绘制
// [参数]	g							Graphics类的对象
// [返回]	无
	protected final void paint( final Graphics g ) {
		graphics = g;
		switch( state ) {
		case 1:
			drawMap( g );
			break;
		case 78:
			OrderManager.drawActivateScreen( g );
			break;
		case 79:
			OrderManager.drawConnectingScreen( g );
			break;
		case 80:
			OrderManager.drawErrorScreen( g );
			break;
		case 81:
			OrderManager.drawSuccessScreen( g );
			break;
		case 82:
			OrderManager.drawContinueScreen( g );
			break;
		}
	}

	//////////////////////// 地图对象调用的函数 ////////////////////////

// 获取选择的参数
// [参数]	index						参数序号（0～2）
// [返回]	参数值
	public static int getSelectionParam( final int index ) {
		return selectionParams[ index ];
	}

// 获取地块类型
// [参数]	tile						地块数据（mapTiles的项）
// [返回]	地块类型
	public static short getTileType( final short tile ) {
		return (short)(tile & 0xFF);
	}

// 获取地块高度
// [参数]	tile						地块数据（mapTiles的项）
// [返回]	高度（8像素块数）
	public static int getTileHeight( final short tile ) {
		return (tile >> 8) & 0xFF;
	}

// 获取地块类型的标记
// [参数]	type						地块类型
// [返回]	标记序号，无标记时为-1
	public static int getTileMarker( final int type ) {
		// Only lot types 25 to 39 have markers, numbered 0 to 4 and repeating in each size band.
		// Type 32 gives (32 - 25) % 5 = 2, while roads and type 0 give -1.
		if( lotType <= type && type < lotType + 15 ) {
			return (type - lotType) % 5;
		}
		return -1;
	}

// 判断地块是否为道路
// [参数]	tile						地块数据（mapTiles的项）
// [返回]	true						是
//			false						否
	public static boolean isRoadTile( final short tile ) {
		final int type = getTileType( tile );
		return 1 <= type && type < lotType;
	}

// 判断地块类型是否为占2格的用地
// [参数]	type						地块类型
// [返回]	true						是
//			false						否
	public static boolean isSize2Tile( final int type ) {
		return lotType + 5 <= type && type < lotType + 10;
	}

// 判断地块类型是否为占3格的用地
// [参数]	type						地块类型
// [返回]	true						是
//			false						否
	public static boolean isSize3Tile( final int type ) {
		return lotType + 10 <= type && type < lotType + 15;
	}

// 把建筑占用的地块设为与前端地块相同
// [参数]	tileIndex					前端（最下方）地块的地图索引号
//			w							宽度（向右上方的格数）
//			h							高度（向左上方的格数）
// [返回]	无
	public static void markTileArea( final int tileIndex, final int w, final int h ) {
		for( int i = 0; i < w; i++ ) {
			for( int j = 0; j < h; j++ ) {
				// One step to the upper right subtracts mapWidth - 1, and one step to the upper
				// left subtracts mapWidth + 1. Example: mapWidth 10, tileIndex 55, w 2 and h 2
				// give 55, 46, 44 and 35.
				final int n = tileIndex + i * (1 - mapWidth) - j * (1 + mapWidth);
				if( 0 <= n && n < mapTileCount ) {
					// The whole short is copied, so covered cells take both the type and the
					// height of the front cell. Indices outside the array are skipped.
					mapTiles[ n >> 1 ] = mapTiles[ tileIndex >> 1 ];
				}
			}
		}
	}

// 查找位于指定地块的第一个地图对象
// [参数]	tileIndex					地图索引号
// [返回]	mapObjects中的序号，没有时为-1
	public static int findObjectIndex( final int tileIndex ) {
		for( int i = 0; i < objectCount; i++ ) {
			if( mapObjects[ i ].tileIndex == tileIndex ) {
				return i;
			}
		}
		return -1;
	}

// 登记地图对象
// [参数]	object						地图对象
//			task						任务类型（与object.action相同，taskStatic的对象不更新）
// [返回]	无
	public static synchronized void registerObject( final MapObject object, final int task ) {
		// When the array is full, its capacity doubles and the old entries are copied. The method
		// holds the class lock, the same lock updateMap holds while it compacts the list.
		if( objectCount == mapObjects.length ) {
			final MapObject[] objects = new MapObject[ objectCount * 2 ];
			System.arraycopy( mapObjects, 0, objects, 0, objectCount );
			mapObjects = objects;
		}
		mapObjects[ objectCount++ ] = object;
	}

// 动画结束的对象移入背景保存区域
// [参数]	object						地图对象
// [返回]	无
	public static void settleObject( final MapObject object ) {
		// This only marks the frame's rectangle dirty. redrawBackground then draws each object
		// whose flags hold 0x200 without 0x40 into any dirty area it overlaps, with frames
		// anchored at their bottom-left.
		final Sprite spr = sprites[ object.sheetIndex ];
		addDirtyRect( object.posX, object.posY - spr.getFrameHeight( object.frame ), spr.getFrameWidth( object.frame ), spr.getFrameHeight( object.frame ) );
	}

// 标记背景保存区域中需重绘的区域
// [参数]	x							左端（地图坐标）
//			y							上端（地图坐标）
//			w							宽度
//			h							高度
// [返回]	无
	public static void addDirtyRect( final int x, final int y, final int w, final int h ) {
		// An empty rectangle is replaced, otherwise the union is taken. Example: a dirty area of
		// 0,0 to 10,10 plus x 20, y 5, w 5, h 5 gives 0,0 to 25,10.
		if( dirtyRight <= dirtyLeft ) {
			dirtyLeft = x;
			dirtyTop = y;
			dirtyRight = x + w;
			dirtyBottom = y + h;
		}
		else {
			dirtyLeft = Math.min( dirtyLeft, x );
			dirtyTop = Math.min( dirtyTop, y );
			dirtyRight = Math.max( dirtyRight, x + w );
			dirtyBottom = Math.max( dirtyBottom, y + h );
		}
	}

// 随机数
// [参数]	n							范围
// [返回]	0～n-1
	public static int random( final int n ) {
		return rand.nextInt( n );
	}

// 数值转为文字
// [参数]	value						数值
//			signed						正数前加"+"
// [返回]	文字
	public static String formatNumber( final int value, final boolean signed ) {
		return (signed && value > 0 ? "+" : "") + value;
	}

// 绘制地块柱体
// [参数]	x							左端（屏幕坐标）
//			y							柱体顶面的下端（屏幕坐标）
//			lineColor					轮廓颜色
//			blocks						高度（8像素块数）
//			fillColor					填充颜色
//			layer						backLayer（填充）或frontLayer（轮廓）
// [返回]	无
	public static void drawTileColumn( final int x, final int y, final int lineColor, final int blocks, final int fillColor, final int layer ) {
		if( blocks <= 0 ) {
			return;
		}
		if( layer == backLayer ) {
			graphics.setColor( fillColor );
			graphics.fillRect( x, y - 8, 32, blocks << 3 );
		}
		else {
			graphics.setColor( lineColor );
			graphics.drawRect( x, y - 8, 32, blocks << 3 );
		}
	}

// 绘制升高的地块顶面
// [参数]	x							左端（屏幕坐标）
//			y							下端（屏幕坐标）
//			blocks						高度（8像素块数），0时不绘制
//			layer						backLayer（顶面）或frontLayer（前侧的边）
// [返回]	无
	public static void drawTileTop( final int x, final int y, final int blocks, final int layer ) {
		if( blocks <= 0 ) {
			return;
		}
		if( layer == backLayer ) {
			graphics.setColor( 0xA0A0A0 );
			graphics.fillTriangle( x, y - 8, x + 16, y - 16, x + 32, y - 8 );
			graphics.fillTriangle( x, y - 8, x + 16, y, x + 32, y - 8 );
		}
		else {
			graphics.setColor( 0xFFFFFF );
			graphics.drawLine( x, y - 8, x + 16, y );
			graphics.drawLine( x + 16, y, x + 32, y - 8 );
		}
	}

// 绘制地块标记
// [参数]	x							x坐标（屏幕坐标）
//			y							下端（屏幕坐标）
//			marker						标记序号
//			color						颜色
// [返回]	无
	public static void drawTileMarker( final int x, final int y, final int marker, final int color ) {
		graphics.setColor( color );
		graphics.drawString( Integer.toString( marker ), x, y, Graphics.BOTTOM | Graphics.HCENTER );
	}

// 读取资源中的数值（以非数字字符分隔，#至行末为注释）
// [参数]	name						资源名
// [返回]	数值
	public static int[] loadNumbers( final String name ) {
		int[] values = new int[ 256 ];
		int count = 0;
		try {
			final InputStream is = MainCanvas.class.getResourceAsStream( name );
			int value = -1;
			int sign = 1;
			int c;
			do {
				c = is.read();
				// A comment runs to the newline or the end of the stream. That character then
				// falls through and ends any pending number.
				if( c == '#' ) {
					while( c != '\n' && c != -1 ) {
						c = is.read();
					}
				}
				if( '0' <= c && c <= '9' ) {
					// Digits accumulate in base 10. Reading "-12," sets the sign, builds 1 and
					// then 12, and the comma stores -12.
					value = (value < 0 ? 0 : value * 10) + c - '0';
				}
				else if( value >= 0 ) {
					if( count == values.length ) {
						final int[] v = new int[ count * 2 ];
						System.arraycopy( values, 0, v, 0, count );
						values = v;
					}
					values[ count++ ] = sign * value;
					value = -1;
					sign = 1;
				}
				else if( c == '-' ) {
					// A minus counts only when no digits are pending, so "3-4" gives 3 and 4. It
					// also holds for the next number across any separators in between.
					sign = -1;
				}
			} while( c != -1 );
			is.close();
		}
		catch( final Exception e ) {
			// On any failure, including a missing resource whose stream is null, the numbers read
			// so far are returned.
			e.printStackTrace();
		}
		final int[] v = new int[ count ];
		System.arraycopy( values, 0, v, 0, count );
		return v;
	}

	//////////////////////// 私有函数 ////////////////////////

// 读取精灵及地图，登记起始的地图对象
// [参数]	无
// [返回]	无
	private static void loadMap() {
		sprites = new Sprite[ 27 ];
		for( int i = 0; i < sprites.length; i++ ) {
			sprites[ i ] = new Sprite( "/sprite.txt" );
		}
		fontSprite = new Sprite( "/sprite.txt" );

		// 地图的格式：宽度、高度；地块类型、高度、归属各一张表（每行mapWidth/2项）；
		// 然后每个对象：类型、精灵、x、y、地图索引号、状态掩码、动画（-1为无）、数据0～4
		final int[] v = loadNumbers( "/map.txt" );
		// Example: width 4 and height 3 give 12 indices and 6 cells. Types are v[2..7], heights
		// v[8..13], owners v[14..19], and objects start at v[20].
		mapWidth = v[ 0 ];
		mapTileCount = mapWidth * v[ 1 ];
		final int cells = mapTileCount >> 1;
		mapTiles = new short[ cells ];
		tileOwners = new byte[ cells ];
		for( int i = 0; i < cells; i++ ) {
			mapTiles[ i ] = (short)(v[ 2 + i ] | (v[ 2 + cells + i ] << 8));
			tileOwners[ i ] = (byte)v[ 2 + cells * 2 + i ];
		}

		mapObjects = new MapObject[ 32 ];
		objectCount = 0;
		movingObjectCount = 0;
		// Objects take 12 numbers each, and a shorter group left at the end is ignored.
		for( int i = 2 + cells * 3; i + 12 <= v.length; i += 12 ) {
			final short[] data = { (short)v[ i + 7 ], (short)v[ i + 8 ], (short)v[ i + 9 ], (short)v[ i + 10 ], (short)v[ i + 11 ] };
			final MapObject object = new MapObject( v[ i ], data, v[ i + 1 ], v[ i + 2 ], v[ i + 3 ], v[ i + 4 ] );
			object.flags |= v[ i + 5 ];
			if( v[ i + 6 ] >= 0 ) {
				object.setAnimation( v[ i + 6 ] );
			}
		}

		// 整个地图需重绘
		background = Image.createImage( (mapWidth + 1) << 4, (v[ 1 ] + 1) << 3 );
		addDirtyRect( 0, 0, background.getWidth(), background.getHeight() );
		cameraX = 0;
		cameraY = 0;
	}

// 地图画面的逻辑演算
// [参数]	keys						本帧按下的键
// [返回]	无
	private static void updateMap( final int keys ) {
		if( stateTimer == 0 ) {
			loadMap();
		}

		// 方向键移动视口
		if( (keys & 0x1) != 0 ) {
			cameraY -= 16;
		}
		if( (keys & 0x2) != 0 ) {
			cameraY += 16;
		}
		if( (keys & 0x4) != 0 ) {
			cameraX -= 16;
		}
		if( (keys & 0x8) != 0 ) {
			cameraX += 16;
		}
		cameraX = Math.max( 0, Math.min( cameraX, background.getWidth() - 240 ) );
		cameraY = Math.max( 0, Math.min( cameraY, background.getHeight() - 269 ) );

		// This is the same lock as registerObject, so readers that hold it never see the list
		// mid-compaction.
		synchronized( MainCanvas.class ) {
			// 更新对象，移除已结束（类型为0）的对象
			int n = 0;
			// objectCount is read on each pass, so an object registered during an update() lands
			// past i and is visited, then kept or dropped, in this same loop.
			for( int i = 0; i < objectCount; i++ ) {
				final MapObject object = mapObjects[ i ];
				if( object.action != taskStatic ) {
					object.update();
				}
				if( object.mode != 0 ) {
					mapObjects[ n++ ] = object;
				}
			}
			for( int i = n; i < objectCount; i++ ) {
				mapObjects[ i ] = null;
			}
			objectCount = n;

			// 移动物体不足时，在当前玩家的随机一块道路上新建一个
			if( movingObjectCount < movingObjectMax ) {
				// One random stored cell is tried per frame, and nothing is added when it is not a
				// road of the current player. Example: mapTileCount 200 picks a cell from 0 to 99.
				final int cell = random( mapTileCount >> 1 );
				if( isRoadTile( mapTiles[ cell ] ) && tileOwners[ cell ] == currentPlayer ) {
					new MapObject( 8, null, movingSheet, 0, 0, tileIndexOf( cell ) ).flags |= 0x80;
				}
			}
		}
	}

// 绘制地图画面
// [参数]	g							Graphics类的对象
// [返回]	无
	private static void drawMap( final Graphics g ) {
		g.setClip( 0, 0, 240, 320 );
		g.setColor( 0 );
		g.fillRect( 0, 0, 240, 320 );
		if( background == null ) {
			return;
		}
		// This runs in paint and leaves graphics on the background image, so graphics is pointed
		// back at the screen afterwards.
		if( dirtyLeft < dirtyRight ) {
			redrawBackground();
			graphics = g;
		}
		g.setClip( 0, 34, 240, 269 );
		g.drawImage( background, -cameraX, 34 - cameraY, Graphics.TOP | Graphics.LEFT );
		for( int i = 0; i < objectCount; i++ ) {
			mapObjects[ i ].render( g );
		}
	}

// 重绘背景保存区域中需重绘的区域：地面，然后与之重叠的静止对象
// [参数]	无
// [返回]	无
	private static void redrawBackground() {
		// The rectangle is copied and emptied before drawing, so anything marked dirty during this
		// redraw starts a fresh rectangle for a later frame.
		final int left = dirtyLeft;
		final int top = dirtyTop;
		final int right = dirtyRight;
		final int bottom = dirtyBottom;
		dirtyRight = dirtyLeft;

		graphics = background.getGraphics();
		// Every cell is visited below, but the clip keeps the ground fill inside the dirty area.
		graphics.setClip( left, top, right - left, bottom - top );
		graphics.setColor( 0 );
		graphics.fillRect( left, top, right - left, bottom - top );
		for( int i = 0; i < mapTileCount >> 1; i++ ) {
			final int x = (tileIndexOf( i ) % mapWidth) << 4;
			final int y = (tileIndexOf( i ) / mapWidth) << 3;
			final int type = getTileType( mapTiles[ i ] );
			int color = type == 0 ? 0x60A040 : (type < lotType ? 0x909090 : 0xC0A070);
			if( tileOwners[ i ] != currentPlayer ) {
				// Other players' tiles are halved in brightness. Each channel shifts right and the
				// mask drops the bit that slid in from the channel above, so 0xC0A070 becomes
				// 0x605038.
				color = (color >> 1) & 0x7F7F7F;
			}
			graphics.setColor( color );
			// Each tile is a 32 by 16 diamond with its top at y, its side corners at y + 8 and its
			// bottom at y + 16.
			graphics.fillTriangle( x, y + 8, x + 16, y, x + 32, y + 8 );
			graphics.fillTriangle( x, y + 8, x + 16, y + 16, x + 32, y + 8 );
		}

		// 已移入背景（0x200）且未隐藏（0x40）的对象
		final int cellX = left >> 5;
		final int cellY = top >> 4;
		for( int i = 0; i < objectCount; i++ ) {
			final MapObject object = mapObjects[ i ];
			if( (object.flags & 0x240) == 0x200 && object.overlaps( cellX, cellY, ((right + 31) >> 5) - cellX, ((bottom + 15) >> 4) - cellY ) ) {
				// graphics still targets the background image here, so whatever move draws lands
				// in it.
				object.move( 0, 0 );
			}
		}
	}

// 地块数组（mapTiles、tileOwners）的序号转为地图索引号
// [参数]	cell						地块数组的序号
// [返回]	地图索引号
	private static int tileIndexOf( final int cell ) {
		final int row = cell / (mapWidth >> 1);
		// Row r starts at column r & 1. With mapWidth 10, cell 7 is row 1, column 5, index 15.
		return row * mapWidth + ((cell % (mapWidth >> 1)) << 1) + (row & 1);
	}
}
