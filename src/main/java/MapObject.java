/*
 * Holds one map object, whose mode picks what update() does each tick and how render() and move()
 * draw it, with per-mode parameters packed into the short array data. init resets the fields,
 * sizes and fills data for the mode, picks the task type action and registers the object with
 * MainCanvas unless gameMode is 2. The timed modes (6, 8, 10, 11) set mode to 0 when they end, and
 * mode 0 is neither updated nor drawn. Mode 8 walks along road tiles through chooseDirection,
 * turnTo and setTile, keeping its tile in data[1] and heading in data[2], and is counted in
 * MainCanvas.movingObjectCount.
 */
import javax.microedition.lcdui.Graphics;

// 地图对象
public final class MapObject {

	//////////////////////// 地图对象 ////////////////////////

	public short[]	data;			// 参数数据
	/**
	 * Halved (>> 1) to index mapTiles and tileOwners, and split by mapWidth into column (% ) and
	 * row (/) for pixel positions.
	 */
	public short	tileIndex;			// 对象坐标（地图索引号）
	public short	posX;			// 显示坐标（x像素）
	public short	posY;			// 显示坐标（y像素）
	public short	flags;			// 状态掩码
	public byte		sheetIndex;		// 精灵索引号
	public byte		animId;			// 动画索引号
	public byte		frame;			// 影格索引号
	/**
	 * -1 means no animation is playing: isFinished reports true and advanceFrame does nothing; 0
	 * or more counts updates spent on the current frame.
	 */
	public byte		frameTick;		// 影格计时器
	/**
	 * 0 makes the object inert: update has no case for it, render draws nothing and move returns
	 * at once.
	 */
	public byte		mode;			// 对象类型
	public byte		action;			// 任务类型（MainCanvas.taskAnimation～MainCanvas.taskTimer）

	// 状态掩码的含义如下：
	//   0x10：绘制本体时不传给精灵
	//   0x20：显示地块标记（14号精灵）
	//   0x40：隐藏
	//   0x80：绘制地块柱体及对象本体
	//   0x100：move()时不绘制
	//   0x200：已更新背景保存区域
	//   0x400：显示8号精灵的1号动画
	//   0x800：显示8号精灵的0号动画（优先）

	//////////////////////// 公开函数 ////////////////////////

// 地图对象的构造函数
// [参数]	无
// [返回]	无
	public MapObject() {
		// reset leaves mode 0 and sheetIndex -1, so a blank object is neither drawn nor animated,
		// and it is not registered with MainCanvas.
		reset();
	}

// 地图对象的构造函数
// [参数]	mode						对象类型
//			data						参数数据
//			sheetIndex					精灵索引号
//			posX						显示坐标（x像素）
//			posY						显示坐标（y像素）
//			tileIndex					对象坐标（地图索引号）
// [返回]	无
	public MapObject( final int mode, final short[] data, final int sheetIndex, final int posX, final int posY, final int tileIndex ) {
		// Besides setting fields, init registers the object with MainCanvas when gameMode is not
		// 2.
		init( mode, data, sheetIndex, posX, posY, tileIndex );
	}

// 逻辑演算
// [参数]	无
// [返回]	无
	public final void update() {
		// Modes 0, 4, 7 and 9 have no per-tick logic.
		switch( mode ) {
		case 1:
			onAnimationEnd();
			break;
		case 6:
			updateTransition();
			break;
		case 8:
			updateCycle();
			break;
		case 10:
			updateProgress();
			break;
		case 11:
			updateTimer();
			break;
		}
	}

// 绘制
// [参数]	g							Graphics类的对象
// [返回]	无
	public final void render( final Graphics g ) {
		// An exception anywhere below silently ends this object's drawing for the current frame
		// only.
		try {

		// 满足条件时，在对象上方显示高亮动画
		if( mode == 1   && (flags & 0x40) == 0x0 && MainCanvas.highlightEnabled && MainCanvas.getSelectionParam(0) == 5 && MainCanvas.getSelectionParam(2) == MainCanvas.getTileMarker(MainCanvas.getTileType(MainCanvas.mapTiles[tileIndex >> 1])) ) {
			// animOffsets[animId] gives where the animation starts in animFrameIds; & 0xFF turns
			// the signed byte into a frame number 0..255.
			final short frameW		= MainCanvas.sprites[sheetIndex].getFrameWidth(MainCanvas.sprites[sheetIndex].animFrameIds[MainCanvas.sprites[sheetIndex].animOffsets[animId]] & 0xFF);
			final short frameH		= MainCanvas.sprites[sheetIndex].getFrameHeight( MainCanvas.sprites[sheetIndex].animFrameIds[MainCanvas.sprites[sheetIndex].animOffsets[animId]] & 0xFF);
			// 34 is the top of the map area on screen, matching the clip (0, 34, 240, 269) used
			// below; adding half the width centres the highlight.
			final int xp_rel			= posX - MainCanvas.cameraX + (frameW >> 1);
			// posY is the object's bottom edge, so subtracting the frame height puts the highlight
			// at the sprite's top.
			final int yp_rel			= posY - MainCanvas.cameraY + 34	- frameH;
			
			// The highlight loops with the global frameCounter, not with this object's own frame.
			MainCanvas.sprites[ 11 ].paintAnimFrame( 9, (MainCanvas.frameCounter % MainCanvas.sprites[ 11 ].getAnimFrameCount( 9 )), xp_rel, yp_rel, 0 );
		}

		// 若是隐藏对象，或只设置了0x200标记时，跳过渲染工作
		if( ((flags & 0x40)==0x40) || ( (flags & 0x200)==0x200 && (flags & 0x80)!=0x80 && (flags & 0x100)!=0x100 && (flags & 0x400)!=0x400 && (flags & 0x800)!=0x800 && (flags & 0x20)!=0x20 ) ) {
			// Flags of exactly 0x200 skip drawing, while 0x280 is still drawn because 0x80 forces
			// it.
			return;
		}

		// 渲染对象
		switch( mode ) {
		// Mode 6 only drives another object and has no image of its own.
		case 0:
		case 6:
			break;
		case 1:
			drawSprite();
			break;
		// No break: mode 4 falls through to default after choosing palette data[0].
		case 4:
			MainCanvas.sprites[ sheetIndex ].setPalette( data[0] );
		default:
			drawSprite();
			break;
		// Palette 0 is restored afterwards because the sprite sheet is shared with other objects.
		case 7:
			MainCanvas.sprites[ sheetIndex ].setPalette( 2 );
			drawSprite();
			MainCanvas.sprites[ sheetIndex ].setPalette( 0 );
			break;
		case 9:
			// Palette 1 marks an object standing on a tile owned by another player.
			if( MainCanvas.tileOwners[ tileIndex >> 1 ] != MainCanvas.currentPlayer ) {
				MainCanvas.sprites[ sheetIndex ].setPalette( 1 );
			} else {
				MainCanvas.sprites[ sheetIndex ].setPalette( 0 );
			}
			drawSprite();
			MainCanvas.sprites[ sheetIndex ].setPalette( 0 );
			// Only on the first draw: the frame's area, which rises from posY, is added to the
			// dirty rectangles. With no other flag bits, later calls then return at the
			// hidden-or-settled check above.
			if( (flags & 0x200) != 0x200 ) {
				flags |= 0x200;
				final Sprite spr = MainCanvas.sprites[ sheetIndex ];
				MainCanvas.addDirtyRect( posX, posY - spr.getFrameHeight( frame ), spr.getFrameWidth( frame ), spr.getFrameHeight( frame ) );
			}
			break;
		case 10:
			
			final int xx = posX - MainCanvas.cameraX;
			// Screen coordinates, using the same camera and 34-pixel shift as drawSprite.
			final int yy = (posY - MainCanvas.cameraY) + 34;
			final short sw = MainCanvas.sprites[ data[1] ].getFrameWidth( data[2] );
			final short sh = MainCanvas.sprites[ data[1] ].getFrameHeight( data[2] );
			
			// The clip cuts 8*(data[3]+1) pixels off the bottom; with sh 40 and data[3] 1, 24
			// pixels stay visible.
			g.setClip( xx , yy - sh, sw, sh - (8*(data[3]+1)));
			// Intersects with the map viewport so nothing spills into the screen margins.
			g.clipRect( 0, 34, 240, 269 );
			
			// data[4] is 0 only before the first updateProgress call, so the area is marked once.
			if( data[ 4 ] == 0 ) {
				MainCanvas.addDirtyRect( posX, posY - sh, sw, sh );
			}
			// The frame sits data[4] pixels lower each tick and slides out of the clip window.
			MainCanvas.sprites[ data[1] ].paintFrame( data[ 2 ], xx, yy + data[ 4 ], 0 );
			
			// Resets the clip to the whole map viewport for the drawing that follows.
			g.setClip( 0, 34, 240, 269 );
			
			// data[5] holds the fifth value passed to init; when it is 0 an overlay frame 40 +
			// data[3] from sheet 7 is drawn.
			if( data[ 5 ] == 0 )
				MainCanvas.sprites[ 0x07 ].paintFrame( 40 + data[ 3 ], xx, yy, 0 );
			
			// drawSprite returns at once unless sheetIndex is 0..26.
			drawSprite();
			
			break;
		case 11:
			// With no sprite sheet, the value data[0] * 10 is drawn as text; data[1], the timer,
			// lifts it one pixel per update.
			if( sheetIndex == -1 ) {
				// Palette 3 for positive values, 4 for zero or negative.
				MainCanvas.fontSprite.setPalette( data[ 0 ] > 0 ? 3 : 4 );
				MainCanvas.fontSprite.drawString( MainCanvas.formatNumber( (data[ 0 ] * 10) ,true ), posX - MainCanvas.cameraX, posY - MainCanvas.cameraY + 34 - data[ 1 ], Graphics.TOP | Graphics.HCENTER );
				// Leaves the shared font on palette 1.
				MainCanvas.fontSprite.setPalette( 1 );
			}
			else {
				// Otherwise data[0] is a frame index in sheet sheetIndex, drawn rising in the same
				// way.
				MainCanvas.sprites[ sheetIndex ].paintFrame( data[ 0 ], posX - MainCanvas.cameraX, posY - MainCanvas.cameraY + 34 - data[ 1 ], 0 );
			}
			break;
		}

		if( (flags & 0x20) == 0x20 ) {
			// A tile sits 16 pixels across and 8 down per column and row; the marker is shifted 2
			// pixels up and left and uses data[1] as its frame.
			final int xp = ((( tileIndex % MainCanvas.mapWidth) << 4)              );
			final int yp = ((( tileIndex / MainCanvas.mapWidth) << 3)              );
			MainCanvas.sprites[ 14 ].paintFrame( data[ 1 ], xp - MainCanvas.cameraX - 2, yp - MainCanvas.cameraY + 34 - 2, 0 );
		}

		if( (flags & 0x400) == 0x400 || (flags & 0x800) == 0x800 ) {

			// When both bits are set, 0x800 wins and animation 0 is shown.
			final int anim = (( ((flags & 0x800) == 0x800) ? 0 : 1 ));

			final int xp = ((( tileIndex % MainCanvas.mapWidth) << 4)              );
			final int yp = ((( tileIndex / MainCanvas.mapWidth) << 3)              );
			MainCanvas.sprites[ 8 ].paintAnimFrame( anim, (MainCanvas.frameCounter % MainCanvas.sprites[ 8 ].getAnimFrameCount( anim )), xp - MainCanvas.cameraX - 2, yp - MainCanvas.cameraY + 34 - 2, 0 );
		}

		}
		catch( final Exception e ) {
			// 内存不足时或其他原因发生异常，无视不理
		}

	}

// 移动对象
// [参数]	offsetX						x方向的偏移（像素）
//			offsetY						y方向的偏移（像素）
// [返回]	无
	public final void move( final int offsetX, final int offsetY  ) {

		// The offsets are added to posX and posY as they are, with no camera or 34-pixel shift,
		// unlike render.
		final int xp = posX + offsetX;
		final int yp = posY + offsetY;

		switch( mode ) {
		case 0:
			return;
		case 1:
			// 0x100 keeps a mode 1 object out of move() drawing.
			if( (flags & 0x100) == 0x100 ) {
				return;
			}
			// Drawn only once its animation has ended, in its fixed frame.
			if( isFinished() ) {
				MainCanvas.sprites[ sheetIndex ].paintFrame( frame, xp, yp, 0 );
			}
			break;
		case 4:
			MainCanvas.sprites[ sheetIndex ].setPalette( data[ 0 ] );
			MainCanvas.sprites[ sheetIndex ].paintFrame( frame, xp, yp, 0 );
			break;
		case 7:
			MainCanvas.sprites[ sheetIndex ].setPalette( 2 );
			MainCanvas.sprites[ sheetIndex ].paintFrame( frame, xp, yp, 0 );
			MainCanvas.sprites[ sheetIndex ].setPalette( 0 );
			break;
		// Modes 6, 8, 10 and 11 fall out of the switch and draw nothing here.
		case 9:
			MainCanvas.sprites[ sheetIndex ].paintFrame( frame, xp, yp, 0 );
			break;
		}

	}

// 判断地图对象是否与指定区域重叠
// [参数]	xCursor						区域左端（地图坐标X）
//			yCursor						区域上端（地图坐标Y）
//			xTile						区域宽度（地图格数）
//			yTile						区域高度（地图格数）
// [返回]	true						是
//			false						否
	public final boolean overlaps( final int xCursor, final int yCursor, final int xTile, final int yTile ) {
		// Cells are taken as 32 by 16 pixels and both edges count; with xCursor 2 and xTile 1 the
		// span is 64..96, so an object at 50 that is 20 wide overlaps.
		if( posX <= ((xCursor + xTile) * 32) && ((posX + MainCanvas.sprites[ sheetIndex ].getFrameWidth( frame )) >= (xCursor * 32)) ) {
			// posY is the bottom, so the object spans posY minus the frame height up to posY.
			if( posY >= (yCursor * 16) && ((posY - MainCanvas.sprites[ sheetIndex ].getFrameHeight( frame )) <= ((yCursor + yTile) * 16)) ) {
				return true;
			}
		}
		return false;
	}

	//////////////////////// 私有函数 ////////////////////////

// 重置
// [参数]	无
// [返回]	无
	private void reset() {
		// 重置参数
		data			= null;
		// Mode 0 keeps update, render and move idle until init assigns a type.
		mode			= 0;
		tileIndex			= 0;
		posX			= 0;
		posY			= 0;
		flags			= 0;
		// -1 is outside 0..26, so drawSprite and advanceFrame skip the object.
		sheetIndex	= -1;
		animId		= 0;
		frame		= 0;
		// No animation until setAnimation starts one.
		frameTick		= -1;
		action		= 0;
	}

// 初始化
// [参数]	mode						对象类型
//			data						参数数据
//			sheetIndex					精灵索引号
//			posX						显示坐标（x像素）
//			posY						显示坐标（y像素）
//			tileIndex					对象坐标（地图索引号）
// [返回]	无
	private void init( final int mode, final short[] _data, final int sheetIndex, final int posX, final int posY, final int tileIndex ) {

		// 重置参数
		reset();

		// 与输入参数有关的配置
		this.posX			= (short)posX;
		// The casts truncate: sheetIndex must fit a byte, and position and tile a short.
		this.posY			= (short)posY;
		this.sheetIndex	= (byte)sheetIndex;
		this.tileIndex	= (short)tileIndex;

		// 与类型及输入参数有关的配置
		this.mode = (byte)mode;
		// Mode values without a case leave data null and action 0.
		switch( this.mode ) {
		case 1:			// 固定影格的精灵
			// 00号数据：影格索引号
			data = new short[2];
			// data[1] is the frame drawn from sheet 14 when flag 0x20 is set.
			data[0] = _data[0];
			data[1] = 0;
			action = MainCanvas.taskAnimation;
			// frameTick stays -1 from reset, so the frame holds still until setAnimation runs.
			frame = (byte)_data[ 0 ];
			break;
		case 4:			// 带调色板的精灵
			// 00号数据：调色板索引号
			data = new short[1];
			data[0] = _data[0];
			frame = 0;
			action = MainCanvas.taskStatic;
			// Marked as settled at once; the area added is widened 16 pixels to the left.
			flags |= 0x200;
			// 更新背景保存区域的大小
			final Sprite spr = MainCanvas.sprites[ this.sheetIndex ];
			MainCanvas.addDirtyRect( this.posX - (16), this.posY - spr.getFrameHeight( frame ), spr.getFrameWidth( frame ) + (16), spr.getFrameHeight( frame ) );
			break;
		case 6:			// 动画切换
			// 00号数据：动画索引号　02号数据：替换目标对象的影格索引号
			data = new short[3];
			data[ 0 ] = _data[ 0 ];
			data[ 1 ] = _data[ 1 ];
			data[ 2 ] = _data[ 2 ];
			// Plays from frame 0; updateTransition watches for its end.
			setAnimation( data[ 0 ] );
			action = MainCanvas.taskAnimation;
			break;
		case 7:			// 使用2号调色板的精灵
			// 00号数据：影格索引号（drawSprite读取）
			data = new short[1];
			data[0] = _data[0];
			frame = (byte)_data[ 0 ];
			action = MainCanvas.taskStatic;
			break;
		case 8:			// 移动物体
			// 0.影格基准 1.所在地图索引号 2.前进方向 3.计时器
			data = new short[4];
			data[0] = 0;
			data[1] = this.tileIndex;
			data[2] = 0;
			data[3] = 0;
			// 随机选择一个前进方向
			chooseRandomDirection();
			// Decremented again in chooseDirection when the walker is removed.
			MainCanvas.movingObjectCount++;
			action = MainCanvas.taskMoving;
			break;
		case 9:			// 按地块归属切换调色板的精灵
			// 00号数据：影格索引号（drawSprite读取）
			data = new short[1];
			data[0] = _data[0];
			frame = (byte)_data[ 0 ];
			action = MainCanvas.taskStatic;
			break;
		case 11:			// 上浮显示的数值
			// 00号数据：显示的数值（或影格索引号）　01号数据：计时器
			data = new short[2];
			data[0] = _data[0];
			data[ 1 ] = 0;
			action = MainCanvas.taskTimer;
			break;
		case 10:		//	带裁剪的动画
			data = new short[6];
			data[ 0 ] = _data[ 0 ];
			data[ 1 ] = _data[ 1 ];
			data[ 2 ] = _data[ 2 ];
			data[ 3 ] = _data[ 3 ];
			// The fifth value goes to data[5] because data[4] is the slide offset, which starts at
			// 0.
			data[ 5 ] = _data[ 4 ];
			data[ 4 ] = 0;
			setAnimation( data[ 0 ] );
			action = MainCanvas.taskAnimation;
			break;
		}

		// 对象处理
		if( MainCanvas.gameMode != 2 ) {
			// Objects built while gameMode is 2 are not registered.
			MainCanvas.registerObject( this, action );
		}
	}

// 绘制对象本体
// [参数]	无
// [返回]	无
	private void drawSprite() {

		// 若是无效或非法的对象时，跳过绘制
		if( sheetIndex < 0 || sheetIndex >= 27 ) {
			 // Only sheets 0..26 are drawn.
			 return;
		}

		final int xx  = posX - MainCanvas.cameraX;
		final int yy  = (posY - MainCanvas.cameraY) + 34;

		int blocks = 0;
		
		// 标记0x80时，绘制地块柱体（backLayer）及对象本体
		if( (flags & 0x80) == 0x80 ) {
			// blocks is the tile's height in 8-pixel steps.
			blocks = MainCanvas.getTileHeight( MainCanvas.mapTiles[ tileIndex >> 1 ]);

			// The column top bobs: frameCounter % 10 moves it between 0% and 90% of the gap up to
			// the frame height. With blocks 2, height 36 and a counter of 5, the gap is 20 and the
			// top is yy - 16 - 10.
			MainCanvas.drawTileColumn( xx,yy-(blocks*8) - ((MainCanvas.sprites[ sheetIndex ].getFrameHeight( data[ 0 ] )-(blocks*8))*(MainCanvas.frameCounter%10)/10),0xFFFFFF,blocks,0,MainCanvas.backLayer);
			MainCanvas.drawTileTop( xx,yy-(blocks*8),blocks,MainCanvas.backLayer );
			
			// An animated frame when an animation runs, otherwise the fixed frame if not negative;
			// bit 0x10 is cleared before the flags are passed to the sprite.
			if( frameTick >= 0 ) {
				MainCanvas.sprites[ sheetIndex ].paintAnimFrame( animId, frame, xx, yy, flags&~0x10 );
			}
			else if( frame >= 0 ) {
				MainCanvas.sprites[ sheetIndex ].paintFrame( frame, xx, yy, flags&~0x10 );
			}
		}
		// 标记0x80时，再绘制一次地块柱体（frontLayer）
		if( (flags & 0x80) == 0x80 ) {
			
			// The same column is drawn again on frontLayer so it also shows in front of other
			// layers.
			blocks = MainCanvas.getTileHeight( MainCanvas.mapTiles[ tileIndex >> 1 ] );

			MainCanvas.drawTileColumn( xx,yy-(blocks*8) - ((MainCanvas.sprites[ sheetIndex ].getFrameHeight( data[ 0 ] )-(blocks*8))*(MainCanvas.frameCounter%10)/10),0xFFFFFF,blocks,0,MainCanvas.frontLayer);
			MainCanvas.drawTileTop( xx,yy-(blocks*8),blocks,MainCanvas.frontLayer );
		}

		// 若地块有标记时，以闪烁的颜色显示
		if( (flags & 0x80) == 0x80 ) {
			
			final short tileType = MainCanvas.getTileType( MainCanvas.mapTiles[ tileIndex >> 1 ] );

			final int marker = MainCanvas.getTileMarker( tileType );
			if( marker != -1 ) {
				// Centred on the column top; red on frames where frameCounter is a multiple of
				// blinkInterval, yellow otherwise.
				MainCanvas.drawTileMarker( xx+(blocks*16/2), yy-(blocks*8), marker,  (MainCanvas.frameCounter%MainCanvas.blinkInterval) == 0 ? 0xFF0000 : 0xFFFF00);
			}
		}
	}

// 检查动画影格是否完毕
// [参数]	无
// [返回]	true						是
//			false						否
	private boolean isFinished() {
		// No animation counts as finished.
		if( frameTick == -1 ) {
			return true;
		}
		// True on the last frame when it holds (time 0) or is on its last tick; with 4 frames of
		// time 3, only at frame 3 tick 2.
		if( (frame == (MainCanvas.sprites[ sheetIndex ].getAnimFrameCount( animId ) - 1)) ) {
			final int frameTime = MainCanvas.sprites[ sheetIndex ].getFrameTime( animId, frame );
			if( frameTime == 0x0 || (frameTick == (frameTime - 1)) ) {
				return true;
			}
		}
		return false;
	}

// 设置动画
// [参数]	animId						动画序号
// [返回]	无
	public final void setAnimation( final int animId ) {
		// Restarts from the first frame with the timer running, so isFinished turns false.
		this.animId = (byte)animId;
		frame = 0;
		frameTick = 0;
	}

// 更新动画影格
// [参数]	无
// [返回]	无
	private void advanceFrame() {

		// 若是无效或非法的对象时，跳过更新
		if( sheetIndex < 0 || sheetIndex >= 27 ) {
			 return;
		}

		// 计时器为负时，不播放动画
		if( frameTick < 0 ) {
			return;
		}

		// 影格时间为0时，停在当前影格
		final int frameTime = MainCanvas.sprites[ sheetIndex ].getFrameTime( animId, frame );
		// A frame time of 0 holds this frame for good.
		if( frameTime == 0x0 ) {
			return;
		}

		// 与延迟时间进行比较，切换影格
		++frameTick;
		// With frame time 3, ticks 1 and 2 return here and the third update moves on, so each
		// frame lasts 3 updates.
		if( frameTime > frameTick ) {
			return;
		}

		// 更新影格的内容
		frameTick = 0;
		++frame;

		// 超过最后一个影格时，回到开头
		if( frame >= MainCanvas.sprites[ sheetIndex ].getAnimFrameCount( animId ) ) {
			frame = 0;
		}
	}

// 显示动画结束
// [参数]	无
// [返回]	无
	private void onAnimationEnd() {
		// 更新动画影格，结束后固定在指定影格
		advanceFrame();
		// Once finished, the object freezes on frame data[0] with no running animation.
		if( isFinished() ) {
			// 三个分支的处理相同
			if( sheetIndex == 4 ) {
				frameTick = -1;
				frame = (byte)data[ 0 ];
			}
			else if( sheetIndex == 5 ) {
				frameTick = -1;
				frame = (byte)data[ 0 ];
			}
			else {
				frameTick = -1;
				frame = (byte)data[ 0 ];
			}
			// The 0x200 bit makes settleObject run only once per object.
			if( (flags & 0x200) != 0x200 ) {
				flags |= 0x200;
				MainCanvas.settleObject( this );
			}
		}
	}

// 改变动画类型
// [参数]	无
// [返回]	无
	private void updateTransition() {
		advanceFrame();
		if( isFinished() ) {
			// Animations 0, 2 and 4 lead into 1, 3 and 5; an odd animation ending removes this
			// object by setting mode 0.
			if( animId == 0 || animId == 2 || animId == 4 ) {
				setAnimation( animId + 1 );
				// The target is another object on the same tile; if there is none, only the
				// animation changes.
				final int n = MainCanvas.findObjectIndex( tileIndex );
				if( n == -1 ) {
					return;
				}

				final MapObject		target	= MainCanvas.mapObjects[ n ];
				// Saved before overwriting so the old frame's area can be marked dirty too.
				final short			oldFrame		= target.data[ 0 ];
				
				// 替换目标对象的影格并取消隐藏
				target.data[ 0 ] = data[2];
				target.frame = (byte)data[ 2 ];
				target.flags &= ~0x40;

				// 更新新旧影格的背景保存区域
				final short oldW = MainCanvas.sprites[ target.sheetIndex ].getFrameWidth( oldFrame );
				final short oldH = MainCanvas.sprites[ target.sheetIndex ].getFrameHeight( oldFrame );
				MainCanvas.addDirtyRect( target.posX, target.posY - oldH, oldW, oldH );

				final short newW = MainCanvas.sprites[ target.sheetIndex ].getFrameWidth( target.frame );
				final short newH = MainCanvas.sprites[ target.sheetIndex ].getFrameHeight( target.frame );
				MainCanvas.addDirtyRect( target.posX, target.posY - newH, newW, newH );

				// 根据地块类型设定目标对象的位置
				int offsetX = 0;
				// 2- and 3-wide tiles shift the target left by 16 or 32 pixels.
				if( MainCanvas.isSize2Tile( MainCanvas.getTileType( MainCanvas.mapTiles[ tileIndex >> 1] ) ) ) {
					offsetX = 16;
				}
				else if( MainCanvas.isSize3Tile( MainCanvas.getTileType( MainCanvas.mapTiles[ tileIndex >> 1 ] ) ) ) {
					offsetX = 32;
				}

				// With mapWidth 20 and tileIndex 45: column 5 and row 2 give x 80 minus the shift
				// and y 16 + 16 = 32.
				final short tileX = (short)((((tileIndex % MainCanvas.mapWidth) << 4) - offsetX) );
				final short tileY = (short)((((tileIndex / MainCanvas.mapWidth) << 3) + 16) );
				
				target.posX = tileX;
				target.posY = tileY;

				// 根据地块类型更新地图数据
				if( MainCanvas.isSize2Tile( MainCanvas.getTileType( MainCanvas.mapTiles[ tileIndex >> 1 ] ) ) ) {
					MainCanvas.markTileArea( tileIndex, 2, 2 );
				}
				else if( MainCanvas.isSize3Tile( MainCanvas.getTileType( MainCanvas.mapTiles[ tileIndex >> 1 ] ) ) ) {
					MainCanvas.markTileArea( tileIndex, 3, 3 );
				}
			}
			else {
				mode = 0;
			}
		}
	}
	
// 更新动画进度
// [参数]	无
// [返回]	无
	private void updateProgress() {
		advanceFrame();
		// data[4] is the slide offset that render adds to the frame's y.
		data[ 4 ]++;
		// Ends once the offset exceeds the visible clip height; with height 40 and data[3] 1, at
		// offset 25.
		if( (data[ 4 ]+(8*(data[ 3 ]+1))) > MainCanvas.sprites[ data[ 1 ] ].getFrameHeight( data[ 2 ] ) ) {
			mode = 0;
		}
	}

// 更新动画计时器
// [参数]	无
// [返回]	无
	private void updateTimer() {
		// data[1] also lifts the display one pixel per update; the value passes 60 on the 61st
		// call.
		data[ 1 ]++;
		if( 	data[ 1 ] > 60 ) {
			mode = 0;
		}
	}

// 移动物体的更新
// [参数]	无
// [返回]	无
	private void updateCycle() {

		// 每5次更新移动一次
		if( ++data[ 3 ] < 5 ) {
			return;
		}

		data[ 3 ] = 0;

		chooseDirection();
		
	}

// 选择前进方向并移动
// [参数]	无
// [返回]	无
	private void chooseDirection() {

		// 获取四个方向的相邻地块
		final int tileD = data[1] - MainCanvas.mapWidth + 1;
		final int tileU = data[1] - 1 + MainCanvas.mapWidth;
		final int tileR = data[1] - 1 - MainCanvas.mapWidth;
		final int tileL = data[1] + 1 + MainCanvas.mapWidth;

		boolean roadD = false;
		boolean roadU = false;
		boolean roadR = false;
		boolean roadL = false;

		// Indices outside 0..mapTileCount-1 count as no road.
		if( 0 <= tileD && tileD < MainCanvas.mapTileCount)
			roadD = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileD >> 1 ] );
		if( 0 <= tileU && tileU < MainCanvas.mapTileCount)
			roadU = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileU >> 1 ] );
		if( 0 <= tileR && tileR < MainCanvas.mapTileCount)
			roadR = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileR >> 1 ] );
		if( 0 <= tileL && tileL < MainCanvas.mapTileCount)
			roadL = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileL >> 1 ] );

		// 收集可前进的方向（不含掉头的方向）
		final int[] direction = new int[4];
		int validway = 0;

		// Collected in the order D, U, R, L, so direction[0] is the first open one in that order.
		if( roadD && data[ 2 ] != 2 ) {
			direction[ validway++ ] = 0;
		}
		if( roadU && data[ 2 ] != 0 ) {
			direction[ validway++ ] = 2;
		}
		if( roadR && data[ 2 ] != 1 ) {
			direction[ validway++ ] = 3;
		}
		if( roadL && data[ 2 ] != 3 ) {
			direction[ validway++ ] = 1;
		}

		final short tileType = MainCanvas.getTileType( MainCanvas.mapTiles[ data[ 1 ] >> 1 ] );
		// Tile types 1..4, like any tile with a road ahead, fall to taking the first open
		// direction below.
		if( validway != 0 && !(1 <= tileType && tileType <= 4) ) {
			// Types 5..6 and 17..24 keep the current heading.
			if( (5 <= tileType && tileType <= 6) || (17 <= tileType && tileType <= 24) ) {
				// 向前推进
				turnTo( data[ 2 ] );
			}
			else if( (7 <= tileType && tileType <= 10) ) {
				turnTo( direction[ 0 ] );
			}
			else if( (11 <= tileType && tileType <= 14) ) {
				// 两个方向中随机选择
				if( MainCanvas.random( 100 ) < 50 ) {
					turnTo( direction[ 0 ] );
				}
				else {
					turnTo( direction[ 1 ] );
				}
			}
			else {
				// 三个方向中随机选择
				final int r = MainCanvas.random( 100 );
				// Thresholds 33 and 66 split 0..99 into three nearly equal shares.
				if( r < 33 ) {
					turnTo( direction[ 0 ] );
				}
				else if( r < 66 ) {
					turnTo( direction[ 1 ] );
				}
				else {
					turnTo( direction[ 2 ] );
				}
			}
		}
		else if( validway == 0 ) {
			// 无路可走时掉头
			turnTo( data[ 2 ] ^ 0x2 );
		}
		else {
			turnTo( direction[ 0 ] );
		}

		// 离开道路或地块归属改变时，移除对象
		if( !MainCanvas.isRoadTile( MainCanvas.mapTiles[ (data[ 1 ] >> 1) ] ) || MainCanvas.tileOwners[ (data[ 1 ] >> 1) ] != MainCanvas.currentPlayer ) {
			mode = 0;
		}

		// Random removal chance per move: 4% below difficulty 1, 3% below 2, 1% below 3, none from
		// 3 up.
		int n = MainCanvas.random( 100 );
		if( MainCanvas.difficulty < 1 ) {
			if( n < 4 ) {
				mode = 0;
			}
		}
		else if( MainCanvas.difficulty < 2 ) {
			if( n < 3 ) {
				mode = 0;
			}
		}
		else if( MainCanvas.difficulty < 3 ) {
			if( n < 1 ) {
				mode = 0;
			}
		}
		if( mode == 0 ) {
			// Never lowered below 0.
			if( MainCanvas.movingObjectCount > 0 ) {
				MainCanvas.movingObjectCount--;
			}
		}
	}

// 新建时随机选择前进方向
// [参数]	无
// [返回]	无
	private void chooseRandomDirection() {

		// Frame base 0 or 4, each about half the time; turnTo keeps data[0] equal to base +
		// heading.
		data[ 0 ] = (short)(MainCanvas.random( 10 ) < 5 ? 0 : 4);

		// 获取四个方向的相邻地块
		final int tileD = data[1] - MainCanvas.mapWidth + 1;
		final int tileU = data[1] - 1 + MainCanvas.mapWidth;
		final int tileR = data[1] - 1 - MainCanvas.mapWidth;
		final int tileL = data[1] + 1 + MainCanvas.mapWidth;

		boolean roadD = false;
		boolean roadU = false;
		boolean roadR = false;
		boolean roadL = false;

		if( 0 <= tileD && tileD < MainCanvas.mapTileCount)
			roadD = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileD >> 1 ] );

		if( 0 <= tileU && tileU < MainCanvas.mapTileCount)
			roadU = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileU >> 1 ] );

		if( 0 <= tileR && tileR < MainCanvas.mapTileCount)
			roadR = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileR >> 1 ] );
		if( 0 <= tileL && tileL < MainCanvas.mapTileCount)
			roadL = MainCanvas.isRoadTile( MainCanvas.mapTiles[ tileL >> 1 ] );
		
		final int[] direction = new int[4];
		
		int validway = 0;

		// 收集所有可前进的方向
		if( roadD ) {
			direction[ validway++ ] = 0;
		}
		if( roadU ) {
			direction[ validway++ ] = 2;
		}
		if( roadR ) {
			direction[ validway++ ] = 3;
		}
		if( roadL ) {
			direction[ validway++ ] = 1;
		}
		
		final int n = MainCanvas.random( 100 );
		// With no road next to it, the object keeps heading 0 and the position given to init.
		if( validway == 0 ) {
			return;
		}
		for( int i = 0; i < validway; i++ ) {
			// Splits 0..99 into validway equal buckets; with validway 3 and n 50, 150 < 200 picks
			// direction[1].
			if( n * validway < 100*(1 + i) ) {
				turnTo( direction[ i ] );
				return;
			}
		}
	}

// 设定地图对象所在的地图索引号
// [参数]	tileIndex					地图索引号
// [返回]	无
	private void setTile( final int tileIndex ) {
		// tilePos
		data[ 0x1 ] = (short)tileIndex;
		// The heading nudges the position 2 pixels per axis: 0 gives (+2,+2), 1 (-2,+2), 2 (-2,-2)
		// and 3 (+2,-2).
		int dx = 0;
		int dy = 0;

		switch( data[ 0x2 ] ) {
		case 0:
			dx = 1;
			dy = 1;
			break;
		case 1:
			dx = -1;
			dy = 1;
			break;
		case 2:
			dx = -1;
			dy = -1;
			break;
		case 3:
			dx = 1;
			dy = -1;
			break;
		}

		// With mapWidth 20, tile 45 and heading 0: posX = 80 + 2 + 16 = 98 and posY = 16 + 2 + 8 =
		// 26.
		posX = (short)(((tileIndex % MainCanvas.mapWidth) << 4) + (dx << 1) + 16);
		posY = (short)(((tileIndex / MainCanvas.mapWidth) << 3) + (dy << 1) + 8);
	}

// 获取可前进的地图索引号
// [参数]	direction					前进方向（0～3）
// [返回]	nextTile					有效的地图索引号
	private int getAdjacentTile( final int direction ) {
		switch( direction ) {
		case 2:
			return data[1] - 1 + MainCanvas.mapWidth;// tilePos
		case 3:
			return data[1] - 1 - MainCanvas.mapWidth;// tilePos
		case 0:
			return data[1] + 1 - MainCanvas.mapWidth;// tilePos
		case 1:
			return data[1] + 1 + MainCanvas.mapWidth;// tilePos
		}
		// Any other direction value gives -1.
		return -1;
	}

// 向指定的方向转动
// [参数]	direction					移动的目标方向（0～3）		
// [返回]	无
	private void turnTo( final int direction ) {

		int nextTile = 0;

		// 获取你要移动到的有效的地图索引号
		if( ( direction & 0x1 ) == ( data[ 0x2 ] & 0x1 ) ) {// 比较方向的最低位
			// Same parity means the same or the opposite heading; a different parity is a quarter
			// turn, which steps onto the neighbour in the new direction.
			if( direction == data[ 0x2 ] ) {
				// 同向前进
				nextTile = getAdjacentTile( data[ 0x2 ] );
			}
			else {
				// 掉头时留在原地
				nextTile = data[ 1 ];// tilePos
			}
		}
		else {
			nextTile = getAdjacentTile( direction );
		}
		// 按转向调整动画影格
		data[ 0x0 ] += direction - data[ 0x2 ];
		data[0x2] = (short)direction;

		// 前进到新的地图索引的位置
		setTile( nextTile );
		frame = (byte)data[ 0x0 ];
	}
}
