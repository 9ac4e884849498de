/*
 * Checks the map view against the loaded map: ground and settled buildings in the background
 * image, an animated building settling, a transition revealing its target, moving objects on the
 * current player's roads, and short-lived objects leaving the list. Each test waits on the running
 * loop through Midlet.await.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

// The map view (state 1), entered behind the activation as a test may; each test loads the map anew.
public class MapTest {
	static final int BUILDING = 0xF0DCA0;	// palette 0 of the placeholder sprite
	static final int ROAD = 0x909090;

	@Before
	public void enterTheMap() {
		Midlet.start();
		MapObject[] before = MainCanvas.mapObjects;
		MainCanvas.setState( 1 );
		// A fresh mapObjects array and a frame past the first show that loadMap has run for this
		// entry.
		Midlet.await( () -> MainCanvas.mapObjects != before && MainCanvas.stateTimer > 0 );
	}

	static List<MapObject> objects() {
		synchronized ( MainCanvas.class ) {
			// The list is copied under the class lock, so the loop's compaction cannot change it
			// while it is read.
			return new ArrayList<>( Arrays.asList( MainCanvas.mapObjects ).subList( 0, MainCanvas.objectCount ) );
		}
	}

	static MapObject first( int mode ) {
		return objects().stream().filter( o -> o.mode == mode ).findFirst().get();
	}

	static int pixel( int x, int y ) {
		int[] rgb = new int[1];
		// Reads one pixel of the off-screen background, in map coordinates.
		MainCanvas.background.getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void loadsItsObjectsAndDrawsTheGroundAndTheBuildings() {
		for ( int mode : new int[] { 1, 4, 6, 7, 9, 10 } )
			first( mode );
		// a road cell's centre, then a still building once it is in the background
		Midlet.await( () -> pixel( 80, 120 ) == ROAD );
		Midlet.await( () -> pixel( 176, 124 ) == BUILDING );
		// the one on another player's tile, drawn with its column, then kept in the background too
		MapObject other = objects().stream().filter( o -> o.mode == 9 && MainCanvas.tileOwners[o.tileIndex >> 1] != MainCanvas.currentPlayer ).findFirst().get();
		Midlet.await( () -> ( other.flags & 0x200 ) != 0 );
	}

	@Test
	public void anAnimatedBuildingSettlesIntoTheBackgroundWhenItEnds() {
		MapObject building = objects().stream().filter( o -> o.mode == 1 && o.frameTick >= 0 ).findFirst().get();
		assertEquals( 0, building.flags & 0x200 );
		int x = building.posX + 16;
		int y = building.posY - 20;
		assertTrue( pixel( x, y ) != BUILDING );

		// When the animation ends, frameTick is -1, the frame is data[0], and the building is
		// drawn into the background.
		Midlet.await( () -> building.frameTick == -1 );
		assertEquals( 0x200, building.flags & 0x200 );
		assertEquals( building.data[0], building.frame );
		Midlet.await( () -> pixel( x, y ) == BUILDING );
	}

	@Test
	public void aTransitionRevealsAndPlacesItsTargetAndMarksItsFootprint() {
		MapObject transition = first( 6 );
		int tile = transition.tileIndex;
		int w = MainCanvas.mapWidth;
		MapObject target = MainCanvas.mapObjects[MainCanvas.findObjectIndex( tile )];
		assertEquals( 0x40, target.flags & 0x40 );
		// These are the cells markTileArea covers for a 2 by 2 lot from this front tile: one step
		// upper right, one step upper left, and both together, two rows up.
		int[] footprint = { tile + 1 - w, tile - 1 - w, tile - 2 * w };
		for ( int cell : footprint )
			assertTrue( MainCanvas.mapTiles[cell >> 1] != MainCanvas.mapTiles[tile >> 1] );

		Midlet.await( () -> !objects().contains( transition ) );
		assertEquals( 0, target.flags & 0x40 );
		assertEquals( transition.data[2], target.frame );
		// a lot two cells large: 16 px left of its front cell, its bottom at the cell's bottom
		assertEquals( tile % w * 16 - 16, target.posX );
		assertEquals( tile / w * 8 + 16, target.posY );
		for ( int cell : footprint )
			assertEquals( MainCanvas.mapTiles[tile >> 1], MainCanvas.mapTiles[cell >> 1] );
	}

	@Test
	public void movingObjectsFollowTheRoadsAndAreCountedDownWhenTheyEnd() {
		// Waits until all four moving objects exist.
		Midlet.await( () -> MainCanvas.movingObjectCount == 4 );
		List<MapObject> started = moving();
		int[] tiles = started.stream().mapToInt( o -> o.data[1] ).toArray();
		boolean[] moved = { false };

		Midlet.await( () -> {
			synchronized ( MainCanvas.class ) {
				List<MapObject> now = moving();
				// Each check runs under the class lock, so the count and the list come from the
				// same frame. A moving object's data[1] is taken as its tile.
				assertEquals( now.size(), MainCanvas.movingObjectCount );
				for ( MapObject o : now ) {
					assertTrue( MainCanvas.isRoadTile( MainCanvas.mapTiles[o.data[1] >> 1] ) );
					assertEquals( MainCanvas.currentPlayer, MainCanvas.tileOwners[o.data[1] >> 1] );
				}
				for ( int i = 0; i < tiles.length; i++ )
					moved[0] |= started.get( i ).data[1] != tiles[i];
				// Done once any starter has changed tile and at least one starter has left the
				// list.
				return moved[0] && !now.containsAll( started );
			}
		} );
	}

	static List<MapObject> moving() {
		List<MapObject> list = objects();
		list.removeIf( o -> o.mode != 8 );
		return list;
	}

	@Test
	public void aProgressAndAFloatingValueEndAndLeaveTheList() {
		// Created on the test thread, these objects must appear in mapObjects at once, as the next
		// assertion checks.
		MapObject progress = new MapObject( 10, new short[] { 0, 4, 11, 1, 0 }, 4, 100, 100, 0 );
		MapObject value = new MapObject( 11, new short[] { 5 }, -1, 100, 100, 0 );
		assertTrue( objects().containsAll( Arrays.asList( progress, value ) ) );

		Midlet.await( () -> !objects().contains( progress ) && !objects().contains( value ) );
	}
}
