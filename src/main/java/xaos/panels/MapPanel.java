/*
 * Renders the isometric world map each frame and turns pointer positions into cell coordinates for
 * clicks, tooltips and context menus. renderWorld fixes a window of cells around the game's view
 * point. drawCellLayer draws terrain and floor markings for that window, drawCellEntities then
 * draws sprites and cursor marks, handing each visible cell to drawSingleCell, and the placement
 * preview, effects, interface and tooltip follow. Both layer passes recurse one level up at a
 * time, putting the higher cell (x + 1, y - 1) on the same screen spot wherever the lower cell
 * lets it show. All state is static: setViewSize, which the constructor calls, derives the offsets
 * that the draw loops and screenToCell depend on, and the toggles are read by every pass.
 */
package xaos.panels;

import java.awt.Point;
import java.util.ArrayList;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import xaos.actions.ActionLog;
import xaos.data.EffectData;
import xaos.data.EquippedData;
import xaos.data.SoldierGroupData;
import xaos.data.Type;
import xaos.effects.EffectRegistry;
import xaos.main.GameState;
import xaos.main.World;
import xaos.panels.menus.ContextMenu;
import xaos.panels.menus.SmartMenu;
import xaos.stockpiles.Stockpile;
import xaos.tiles.Cell;
import xaos.tiles.Tile;
import xaos.tiles.entities.buildings.Building;
import xaos.tiles.entities.buildings.BuildingRegistry;
import xaos.tiles.entities.buildings.BuildingType;
import xaos.tiles.entities.items.Container;
import xaos.tiles.entities.items.Item;
import xaos.tiles.entities.items.ItemRegistry;
import xaos.tiles.entities.items.ItemType;
import xaos.tiles.entities.items.military.MilitaryItem;
import xaos.tiles.entities.living.Citizen;
import xaos.tiles.entities.living.LivingEntity;
import xaos.tiles.entities.living.LivingRegistry;
import xaos.tiles.entities.living.LivingType;
import xaos.tiles.entities.living.enemies.Enemy;
import xaos.tiles.entities.living.heroes.Hero;
import xaos.tiles.entities.living.projectiles.Projectile;
import xaos.tiles.terrain.Terrain;
import xaos.tiles.terrain.TerrainRegistry;
import xaos.tiles.terrain.special.SpecialTerrainNames;
import xaos.tiles.terrain.special.SpecialTerrainType;
import xaos.utils.Bounds;
import xaos.utils.ColorGL;
import xaos.utils.GLRenderer;
import xaos.utils.Localizer;
import xaos.utils.Point3D;
import xaos.utils.Point3DShort;
import xaos.utils.TextMetrics;
import xaos.zones.Zone;
import xaos.zones.ZoneBarracks;
import xaos.zones.ZoneHeroRoom;
import xaos.zones.ZonePersonal;
import xaos.zones.ZoneRegistry;
import xaos.zones.ZoneType;

public final class MapPanel {

	/**
	 * Drawn at floor height over open, discovered cells that are unrestricted or belong to a
	 * region, but only while the grid overlay is on.
	 */
	private static Tile gridTile = new Tile("grid");
	
	/**
	 * Used for restricted cells whose region id is -1, and drawn at block height r rather than
	 * floor height r + 32.
	 */
	private static Tile unavailableGridTile = new Tile("gridNA");
	
	/**
	 * Screen size in pixels. These defaults are replaced by setViewSize, which the constructor
	 * calls with the renderer's screen size.
	 */
	public static int viewWidth = 1024;
		
	public static int viewHeight = 600;
	
	/**
	 * Width of the drawn cell window, set by setViewSize; renderWorld spans half of it on each
	 * side of the view point. For 1024 by 600 it is 16 + 18 + 2 = 36.
	 */
	private static int visibleRange;
	
	/**
	 * Cell offsets derived in setViewSize and subtracted in screenToCell, so that pixels around
	 * scrollX, scrollY map back to the view point cell.
	 */
	private static int originOffsetX;
	
	private static int originOffsetY;
	
	/**
	 * Screen position of the view point cell: renderWorld builds its base offsets so that cell
	 * (sx, sy) lands at rx = scrollX, r = scrollY.
	 */
	public static int scrollX;
	
	public static int scrollY;
			
	/**
	 * When on, cells within 3 of the pointer are cut away. The level above is drawn through them,
	 * and tall floor items and buildings there use cutaway tiles or the 0.4f draw form.
	 */
	public static boolean highlightEnabled;
	
	public static boolean gridOverlayEnabled;
	
	/**
	 * Debug view: x-ray tiles replace the normal ones, one extra column is drawn, and the level
	 * above the viewed one is always drawn.
	 */
	public static boolean debugEnabled;
		
	/**
	 * Overlay drawn over the vertical middle of any floor item whose flag 16 is set.
	 */
	private static Tile lockedConnectorTile = new Tile("lockedconnector");
	
	/**
	 * Writes static state shared by every instance. Building a panel therefore resets the view
	 * size, turns the pointer cutaway on and the grid off; debugEnabled keeps its value.
	 */
	public MapPanel() {
		setViewSize(GLRenderer.getScreenWidth(), GLRenderer.getScreenHeight());
		highlightEnabled = true;
		gridOverlayEnabled = false;
	}
		
	public static void toggleHighlight() {
		highlightEnabled = !highlightEnabled;
	}
	
	public static void toggleGridOverlay() {
		gridOverlayEnabled = !gridOverlayEnabled;
	}
	
	public static void toggleDebug() {
		debugEnabled = !debugEnabled;
	}
	
	/**
	 * Draws one frame: terrain for the whole window first, then entities, then the placement
	 * preview, all under a depth test, and after that effects, the interface and finally the
	 * tooltip, so the tooltip ends up on top. The texture id returned by each pass is handed to
	 * the next so that bindTexture can track what is bound.
	 */
	public static void renderWorld() {
		int sx, sy, sz, baseX, baseY, currentTexture, beginX, endX, beginY, endY;
		Point pointerPosition;
		Point3D pointerLocation;
		boolean pointerOverMap = false;
						
		// The view point is the cell drawn at (scrollX, scrollY); sz is the level being viewed.
		sx = GameState.getGame().getViewPoint().x;
		sy = GameState.getGame().getViewPoint().y;
		sz = GameState.getGame().getViewPoint().z;
		
		// With visibleRange 36 and sx 100, endX is 118; 200 is the grid size, so endX is capped at
		// 199.
		endX = sx + visibleRange / 2;
		if (debugEnabled) {
			endX++;
		}
		if (endX >= 200) {
			endX = 199;
		}
		// Each level above sz widens the window by one more cell toward low x and high y.
		// Coordinates below 0 or above 199 are not clamped here; they yield a null cell, which
		// draws nothing but still recurses to the level above.
		beginX = sx - (visibleRange / 2) - (World.depth - sz);
		
		endY = sy + (visibleRange / 2) + 2 + (World.depth - sz);
		// Three extra rows go to the top; beginY is clamped to 0 because, unlike beginX, it never
		// gets the per-level widening.
		beginY = sy - (visibleRange / 2) - 1 - 2;
		if (beginY < 0) {
			beginY = 0;
		}
		
		// A cell (x, y) is later placed at rx = baseX + 32(x + y), r = baseY - 16(x - y). With
		// these bases, cell (sx, sy) gives rx = scrollX and r = scrollY, and each step in x moves
		// 32 px right and 16 px up.
		baseX = -(sx << 5) - (sy << 6) / 2 + scrollX;
		baseY = -(sy << 4) + (sx << 5) / 2 + scrollY;
						
		// LWJGL counts mouse y from the bottom, while drawing counts from the top; with height
		// 600, mouse y 0 becomes 599.
		pointerPosition = new Point(Mouse.getX(), viewHeight - Mouse.getY() - 1);
		pointerLocation = screenToCell(pointerPosition.x, pointerPosition.y, sx, sy, sz);
		
		// Panel 0 is where no interface panel covers the point. Only there does the pointer drive
		// the cursor, the cutaway and the tooltip.
		if (GameState.getInterface().getPanelAt(pointerPosition.x, pointerPosition.y) == 0) {
			pointerOverMap = true;
		}
									
		// The last drawQuad argument comes from Cell.getDepth. GL_LEQUAL lets a quad with the same
		// value as an earlier one draw over it, which is what lets equipment, icons and overlays
		// sharing an entity's depth appear on top of it. Within one value, draw order decides
		// what covers what.
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthFunc(GL11.GL_LEQUAL);

		// Off the map the passes get a null pointer location, which turns off the cursor tile, the
		// cutaway near the pointer and the placement preview.
		if (pointerOverMap) {
			currentTexture = drawCellLayer(sz, beginX, endX, beginY, endY, baseX, baseY, pointerLocation, 0, -1);
			currentTexture = drawCellEntities(sz, beginX, endX, beginY, endY, 1.0f, baseX, baseY, pointerLocation, 0, currentTexture);
			// The preview is given baseY + 32 because its quads sit at floor height.
			drawSelectionHighlight(sz, baseX, baseY + 32, pointerLocation, currentTexture);	
		} else {			
			currentTexture = drawCellLayer(sz, beginX, endX, beginY, endY, baseX, baseY, null, 0, -1);
			currentTexture = drawCellEntities(sz, beginX, endX, beginY, endY, 1.0f, baseX, baseY, null, 0, currentTexture);
			drawSelectionHighlight(sz, baseX, baseY + 32, null, currentTexture);
		}
		
		// Depth testing is turned off before effects and the interface are drawn, so they cover
		// the map regardless of cell depth.
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		
		World.renderEffects();
		GameState.getInterface().render();
		
		// No tooltip appears while a modal overlay is open or in game state 2. Its anchor is the
		// pointer cell's block position, which uses baseY without the floor offset.
		if (pointerOverMap && (pointerLocation != null) && (PanelOverlay.modal == null) && (GameState.getState() != 2)) {
			showTooltip(baseX + ((pointerLocation.x + pointerLocation.y) << 5), baseY - ((pointerLocation.x - pointerLocation.y) << 4), pointerLocation);			
		}
	}
	
	/**
	 * Draws zone or stockpile floor tiles and solid or unexplored terrain blocks for the cell
	 * window of level sz, recursing upward where cells are see-through. tone counts how many
	 * levels above the viewed one this call is and darkens the colours. The returned texture id is
	 * whatever was bound last, for the caller to pass on.
	 */
	private static int drawCellLayer(int sz, int beginX, int endX, int beginY, int endY, int baseX, int baseY, Point3D pointerLocation, int tone, int currentTexture) {
		int x, y, r;
		Zone z;
		ZoneType zt;
		Tile tile;
		int depth;
		Cell c;
		float brightness;
				
		// Cells are visited from high x down and, within each x, from low y up; since r = baseY -
		// 16(x - y), this goes from the top of the screen downward, with screen position breaking
		// ties among cells of equal depth.
		for (x = endX; x >= beginX; x--) {
			for (y = beginY; y <= endY; y++) {
				r = baseY - ((x - y) << 4);
				
				// Rows at or above -64 px lie fully above the screen. Later y values for the same
				// x move down the screen, so the loop keeps going instead of breaking.
				if (r > -64) {
					int rx = baseX + ((x + y) << 5);
										
					if ((x >= 0) && (y >= 0) && (x < 200) && (y < 200)) {
						c = World.getCell(x, y, sz);
					} else {
						c = null;
					}

					// Cells past the left edge or more than 128 px below the bottom are not drawn,
					// but the recursion further down still runs for them.
					if ((c != null) && (rx > -64 && r < viewHeight + 128)) {
						depth = Cell.getDepth(x, y, sz);
						// A zone hides a stockpile on the same cell; only one floor marking is
						// drawn.
						if (c.hasZone()) {
							z = Zone.getZone(c.getZoneId());
							if (z != null) {
								zt = ZoneRegistry.getZoneType(z.getTypeId());
								tile = zt.getTile();
							
								// The viewed level (tone 0) uses 1.0 for lit and 0.7 for shaded
								// cells; any level above it uses 0.7 and 0.5.
								if (c.isShaded()) {
									brightness = (tone <= 0) ? 0.7f : 0.5f;
									GL11.glColor3f(brightness, brightness, brightness);
								} else {
									brightness = (tone <= 0) ? 1.0f : 0.7f;
									GL11.glColor3f(brightness, brightness, brightness);
								}
							
								currentTexture = GLRenderer.bindTexture(tile, currentTexture);
								// Floor markings are drawn 32 px lower than blocks, at the top
								// face of the cell below them.
								GLRenderer.drawQuad(rx, r + 32, rx + tile.getWidth(), r + tile.getHeight() + 32, tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), depth);
							}
						} else if (c.hasStockpile()) {
							tile = World.getStockpileTile();
							if (c.isShaded()) {
								brightness = (tone <= 0) ? 0.7f : 0.5f;
								GL11.glColor3f(brightness, brightness, brightness);
							} else {
								brightness = (tone <= 0) ? 1.0f : 0.7f;
								GL11.glColor3f(brightness, brightness, brightness);
							}

							currentTexture = GLRenderer.bindTexture(tile, currentTexture);
							GLRenderer.drawQuad(rx, r + 32, rx + tile.getWidth(), r + tile.getHeight() + 32, tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), depth);
						}
						
						// Open, discovered cells get no block, leaving the floor and the level
						// above visible; undiscovered cells show the unexplored tile whatever
						// their terrain.
						if (!c.isDiscovered() || !c.isOpen()) {
							if (c.isDiscovered()) {
								if (debugEnabled && (tone == 0)) {
									tile = TerrainRegistry.getXrayTile(c.getTerrain().getTerrainId());
								} else {									
									tile = TerrainRegistry.getTile(c.getTerrain().getTileIndex());
								}
							} else {
								if (debugEnabled && (tone == 0)) {
									tile = World.getUnexploredTileXray();
								} else {									
									tile = World.getUnexploredTile();
								}								
							}
							// Blocks use tone <= 1, so the first level above the viewed one still
							// draws its blocks at full brightness and only higher levels darken.
							if (c.isShaded()) {
								brightness = (tone <= 1) ? 0.7f : 0.5f;
								GL11.glColor3f(brightness, brightness, brightness);
							} else {
								brightness = (tone <= 1) ? 1.0f : 0.7f;
								GL11.glColor3f(brightness, brightness, brightness);
							}
							
							// Blending applies only to the viewed level. It binds the blend
							// texture and leaves GL_MODULATE set, and currentTexture becomes -1 so
							// that the next bindTexture does not match the id it tracked before.
							if (tone == 0) {
								if (GameState.terrainBlending) {
									int blendTexture = GLRenderer.bindBlendTexture(tile);
									GLRenderer.drawQuad(rx, r, rx + tile.getWidth(), r + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), depth);
									GL11.glBindTexture(GL11.GL_TEXTURE_2D, blendTexture);
									GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);									
									currentTexture = -1;
								} else {
									currentTexture = GLRenderer.bindTexture(tile, currentTexture);
									GLRenderer.drawQuad(rx, r, rx + tile.getWidth(), r + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), depth);
								}
							} else {
								currentTexture = GLRenderer.bindTexture(tile, currentTexture);
								GLRenderer.drawQuad(rx, r, rx + tile.getWidth(), r + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), depth);
							}
						}
					}
					
					// the level above is drawn where the cell lets it show through
					if ((c == null) || c.isTransparent() || (highlightEnabled && (tone == 0) && (pointerLocation != null) && isNearCursor(c, pointerLocation))) {
						// The top level has nothing above it, so recursion ends at World.depth -
						// 1.
						if (sz < World.depth - 1) {
							// Cell (x + 1, y - 1) one level up with baseY + 32 gives the same rx
							// and r as (x, y): rx' = baseX + 32(x + y) and r' = baseY + 32 - 16(x
							// - y + 2) = r. Each call draws that single cell and goes on upward
							// from it.
							currentTexture = drawCellLayer(sz + 1, x + 1, x + 1, y - 1, y - 1, baseX, baseY + 32, null, tone + 1, currentTexture); 						
						}
					} else if (debugEnabled && (tone == 0) && (sz < World.depth - 1)) {
						currentTexture = drawCellLayer(sz + 1, x + 1, x + 1, y - 1, y - 1, baseX, baseY + 32, null, tone + 1, currentTexture);						
					}
				
					// Within one x, rx grows with y, so once rx passes the right edge every
					// remaining y is off screen as well.
					if (rx >= viewWidth) {
						break;
					}					
				}					
			}
		}
		
		return currentTexture;
	}
	
	/**
	 * Two passes over the same window as drawCellLayer. The first sets the tint from near and
	 * shading and draws each visible cell's contents through drawSingleCell, recursing upward on
	 * the same terms. The second draws the pointer cursor, cell marks and the grid overlay without
	 * recursion. near is the colour scale for this level's tint.
	 */
	private static int drawCellEntities(int sz, int beginX, int endX, int beginY, int endY, float near, int baseX, int baseY, Point3D pointerLocation, int tone, int currentTexture) {
		int x, y, r;
		
		for (x = endX; x >= beginX; x--) {
			for (y = beginY; y <= endY; y++) {
				r = baseY - ((x - y) << 4);
				if (r > -64) {
					int rx = baseX + ((x + y) << 5);
										
					Cell c;
					
					if ((x >= 0) && (y >= 0) && (x < 200) && (y < 200)) {
						c = World.getCell(x, y, sz);
					} else {
						c = null;
					}
					
					if ((c != null) && (rx > -64 && r < viewHeight + 128)) {
						// This tint is overwritten by the per-quad colours that drawSingleCell
						// passes, which are scaled by the brightness argument instead.
						if (c.isShaded()) {
							GL11.glColor3f(near * 0.7f, near * 0.7f, near * 0.7f);
						} else {
							GL11.glColor3f(near, near, near);
						}
						
						// brightness is 1.0 only for the level being viewed and 0.75 for every
						// level drawn through it.
						currentTexture = drawSingleCell(c, sz, x, y, rx, r + 32, tone, pointerLocation, currentTexture, (tone == 0) ? 1.0f : 0.75f);
					}
					
					// These are the same recursion conditions as in drawCellLayer, so entities and
					// terrain show through exactly the same cells.
					if ((c == null) || c.isTransparent() || (highlightEnabled && (tone == 0) && (pointerLocation != null) && isNearCursor(c, pointerLocation))) {
						if (sz < World.depth - 1) {
							// near is chosen from the caller's tone. The first level up still gets
							// full colour here while its sprites receive brightness 0.75.
							currentTexture = drawCellEntities(sz + 1, x + 1, x + 1, y - 1, y - 1, (tone == 0) ? 1.0f : 0.75f, baseX, baseY + 32, null, tone + 1, currentTexture);																
						}
					} else if (debugEnabled && (tone == 0) && (sz < World.depth - 1)) {
						currentTexture = drawCellEntities(sz + 1, x + 1, x + 1, y - 1, y - 1, (tone == 0) ? 1.0f : 0.75f, baseX, baseY + 32, null, tone + 1, currentTexture);																
					}
						
					if (rx >= viewWidth) {
						break;
					}						
				}												
			}
		}
		
		// The tint is reset to white so the marks and overlays below are drawn unscaled.
		GL11.glColor3f(1.0f, 1.0f, 1.0f);
		
		for (x = endX; x >= beginX; x--) {
			for (y = beginY; y <= endY; y++) {
				r = baseY - ((x - y) << 4);
				if (r > -64) {
					int rx = baseX + ((x + y) << 5);
					Cell c;
					
					// This pass only covers in-grid cells and uses a tighter bottom limit of 32 px
					// below the screen.
					if ((x >= 0) && (y >= 0) && (x < 200) && (y < 200) && (rx > -64 && r < viewHeight + 32)) {
						c = World.getCells()[x][y][sz];
						Tile tile;
						
						// The plain cursor is drawn only on the viewed level and only when no
						// modal is open. It is skipped while an action in state 1 is in phase 2 or
						// 3, because drawSelectionHighlight draws the preview then.
						if ((tone == 0) && (pointerLocation != null) && (PanelOverlay.modal == null) && (((GameState.getState() != 1) || ((GameState.getCurrentAction().getPhase() != 2) && (GameState.getCurrentAction().getPhase() != 3)))) && (pointerLocation.x == x) && (pointerLocation.y == y)) {
							tile = World.getCursorTile(c.isDiscovered() && c.isOpen());
							currentTexture = GLRenderer.bindTexture(tile, currentTexture);
							GLRenderer.drawQuad(rx, r, rx + tile.getWidth(), r + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), Cell.getDepth(x, y, sz));
						}
						
						// Marks are drawn on every level reached here, including levels above the
						// viewed one; in debug view, closed or undiscovered cells on the viewed
						// level get the x-ray mark.
						if (c.isMarked()) {
							if ((tone == 0) && debugEnabled) {
								if (!c.isDiscovered() || !c.isOpen()) {
									tile = World.getMarkTileXray();
								} else {
									tile = World.getMarkTile(true);
								}
							} else {
								tile = World.getMarkTile(c.isDiscovered() && c.isOpen());
							}
							currentTexture = GLRenderer.bindTexture(tile, currentTexture);
							GLRenderer.drawQuad(rx, r, rx + tile.getWidth(), r + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), Cell.getDepth(x, y, sz));
						}
						
						// The overlay covers only open, discovered cells on the viewed level.
						if (gridOverlayEnabled && (tone == 0) && c.isDiscovered() && c.isOpen()) {
							if (!c.isRestricted()) {
								currentTexture = GLRenderer.bindTexture(gridTile, currentTexture);
								GLRenderer.drawQuad(rx, r + 32, rx + gridTile.getWidth(), r + gridTile.getHeight() + 32, gridTile.getU1(), gridTile.getV1(), gridTile.getU2(), gridTile.getV2(), Cell.getDepth(x, y, sz));																				
							} else if (c.getRegionId() != -1) {
								currentTexture = GLRenderer.bindTexture(gridTile, currentTexture);
								GLRenderer.drawQuad(rx, r + 32, rx + gridTile.getWidth(), r + gridTile.getHeight() + 32, gridTile.getU1(), gridTile.getV1(), gridTile.getU2(), gridTile.getV2(), Cell.getDepth(x, y, sz));																			
							} else {
								currentTexture = GLRenderer.bindTexture(unavailableGridTile, currentTexture);
								GLRenderer.drawQuad(rx, r, rx + unavailableGridTile.getWidth(), r + unavailableGridTile.getHeight(), unavailableGridTile.getU1(), unavailableGridTile.getV1(), unavailableGridTile.getU2(), unavailableGridTile.getV2(), Cell.getDepth(x, y, sz));																			
							}							
						}
					}
					
					if (rx >= viewWidth) {
						break;
					}					
				}			
			}			
		}
		
		return currentTexture;
	}
		
	/**
	 * True when the cell lies in the 7 by 7 square centred on the cursor, checking x and y only.
	 * For a cursor at (10, 10), cell (13, 7) is near and (14, 10) is not.
	 */
	private static boolean isNearCursor(Cell c, Point3D cursor) {
		if ((Math.abs(c.getCoordinates().x - cursor.x) > 3) || (Math.abs(c.getCoordinates().y - cursor.y) > 3)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Like isNearCursor, but also requires the tile to be taller than 32 px, so only sprites tall
	 * enough to hide what lies behind them are cut away.
	 */
	private static boolean isNearCursorWithTile(Cell c, Point3D cursor, Tile t) {
		if ((Math.abs(c.getCoordinates().x - cursor.x) > 3) || (Math.abs(c.getCoordinates().y - cursor.y) > 3) || (t.getHeight() <= 32)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Draws everything standing on one open, discovered cell, in this order: highlight,
	 * projectiles, floor item, building, special terrain, then living entities. All quads share
	 * the cell's depth except raised tall items and moving entities, so the drawing order decides
	 * what covers what. Every colour is scaled by brightness.
	 */
	private static int drawSingleCell(Cell c, int sz, int x, int y, int rx, int ry, int tone, Point3D pointerLocation, int currentTexture, float brightness) {
		int i, depth;
		Item in;
		Tile tile;

		if (c.isDiscovered() && c.isOpen()) {
			depth = Cell.getDepth(x, y, sz);
							
			// This cell highlight is taken from the cell's own flag and is separate from the
			// pointer cutaway.
			if (c.isHighlighted()) {
				tile = World.getHighlightTile();
				currentTexture = GLRenderer.bindTexture(tile, currentTexture);
				GLRenderer.drawQuad(rx, ry, rx + tile.getWidth(), ry + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), ColorGL.scale(tile.getColor(), brightness), depth);					
			}
			
			// The per-cell count lets most cells skip a scan of the whole projectile list.
			if (Projectile.getProjectileCounts()[x][y][sz] > 0) {
				for (i = 0; i < GameState.getGame().getProjectiles().size(); i++) {
					Projectile p = GameState.getGame().getProjectiles().get(i);
					if ((p.getPosition().x == x) && (p.getPosition().y == y) && (p.getPosition().z == sz)) {
						// The sprite's bottom is aligned 32 px below ry. A 48 px projectile starts
						// 16 px above ry.
						int pry = ry - (p.getHeight() - 32);
					
						float u1 = p.getU1();
						float u2 = p.getU2();
						float v1 = p.getV1();
						float v2 = p.getV2();
						
						// flag 8 mirrors the sprite horizontally, flag 4 vertically
						if ((p.getFlipFlags() & 8) > 0) {
							float temp = u1;
							u1 = u2;
							u2 = temp;
						}
												
						if ((p.getFlipFlags() & 4) > 0) {
							float temp = v1;
							v1 = v2;
							v2 = temp;
						}
						
						currentTexture = GLRenderer.bindTexture(p, currentTexture);
						
						GLRenderer.drawQuad(rx, pry, rx + p.getWidth(), pry + p.getHeight(), u1, v1, u2, v2, ColorGL.scale(p.getColor(), brightness), depth);					
					}
				}				
			}
			
			in = c.getFloorItem();
			
			if (in != null) {
				Tile it = in;
				boolean specialRender = false;
				
				// Animation advances once per draw, so the frame rate sets the animation speed.
				it.animate();
				if ((pointerLocation != null) && highlightEnabled && isNearCursorWithTile(c, pointerLocation, it)) {
					specialRender = true;
				}
				// The cutaway tile replaces the item sprite only when it is near the pointer and
				// taller than 32 px, or anywhere on the viewed level in debug view, and only if
				// the item type has one.
				if ((specialRender || (debugEnabled && (tone == 0))) && ((tile = ItemRegistry.getCutawayTile(it.getTypeId())) != null)) {
					it = tile;
				}

				// Sprites not 64 px wide are centred on the cell; a 96 px item starts at rx - 16.
				int irx = rx;
				if (it.getWidth() != 64) {
					irx = rx - (it.getWidth() / 2) + 32;
				} 
				// The sprite's bottom edge sits at ry + 32, so a 64 px item starts at ry - 32 and
				// a 128 px item at ry - 96.
				int iry = ry - (it.getHeight() - 32);
				currentTexture = GLRenderer.bindTexture(it, currentTexture);
				// Items taller than 64 px cover cells further back, so their depth is raised one
				// step per extra 32 px. For example, a 128 px item gets depth + 2.
				int extraDepth = (it.getHeight() > 64) ? (it.getHeight() - 64) / 32 : 0;
				if (specialRender) {
					GLRenderer.drawQuad(irx, iry, irx + it.getWidth(), iry + it.getHeight(), it.getU1(), it.getV1(), it.getU2(), it.getV2(), ColorGL.scale(it.getColor(), brightness), 0.4f, depth + extraDepth);
				} else {
					GLRenderer.drawQuad(irx, iry, irx + it.getWidth(), iry + it.getHeight(), it.getU1(), it.getV1(), it.getU2(), it.getV2(), ColorGL.scale(it.getColor(), brightness), depth + extraDepth);
				}
				// The locked overlay is centred vertically on the item and uses the same raised
				// depth and the same cutaway form.
				if (in.hasFlag((byte) 16)) {
					int rly = iry + (it.getHeight() / 2) - (lockedConnectorTile.getHeight() / 2);
					currentTexture = GLRenderer.bindTexture(lockedConnectorTile, currentTexture);
					if (specialRender) {
						GLRenderer.drawQuad(irx, rly, irx + lockedConnectorTile.getWidth(), rly + lockedConnectorTile.getHeight(), lockedConnectorTile.getU1(), lockedConnectorTile.getV1(), lockedConnectorTile.getU2(), lockedConnectorTile.getV2(), ColorGL.scale(lockedConnectorTile.getColor(), brightness), 0.4f, depth + extraDepth);																											
					} else {
						GLRenderer.drawQuad(irx, rly, irx + lockedConnectorTile.getWidth(), rly + lockedConnectorTile.getHeight(), lockedConnectorTile.getU1(), lockedConnectorTile.getV1(), lockedConnectorTile.getU2(), lockedConnectorTile.getV2(), ColorGL.scale(lockedConnectorTile.getColor(), brightness), depth + extraDepth);																								
					}
				}
									
				// Non-operational items get the shade tile over their whole sprite rectangle.
				if (!in.isOperational()) {
					currentTexture = GLRenderer.bindTexture(World.getShadeTile(), currentTexture);
					
					if (specialRender) {
						GLRenderer.drawQuad(irx, iry, irx + it.getWidth(), iry + it.getHeight(), World.getShadeTile().getU1(), World.getShadeTile().getV1(), World.getShadeTile().getU2(), World.getShadeTile().getV2(), ColorGL.scale(World.getShadeTile().getColor(), brightness), 0.4f, depth + extraDepth);							
					} else {
						GLRenderer.drawQuad(irx, iry, irx + it.getWidth(), iry + it.getHeight(), World.getShadeTile().getU1(), World.getShadeTile().getV1(), World.getShadeTile().getU2(), World.getShadeTile().getV2(), ColorGL.scale(World.getShadeTile().getColor(), brightness), depth + extraDepth);							
					}
				}
			}

			// A building covers several cells, and each covered cell points to the same building
			// location.
			if (c.hasBuilding()) {
				Building b = Building.getBuilding(c.getBuildingLocation());
				if (b != null) {
					BuildingType bt = BuildingRegistry.getBuildingType(b.getTypeId());
					// a building is drawn once, from the cell at its front corner
					if (b.getOrigin().x == c.getCoordinates().x) {
						if ((b.getOrigin().y + bt.getLength() - 1) == c.getCoordinates().y) {
							b.animate();
									
							// A building of length 3 starts 64 px left of its front corner cell
							// and 32 px lower than its plain height would place it; getOffsetY
							// adjusts it further.
							int irx = rx - ((bt.getLength() - 1) << 5);
							int iry = ry - b.getHeight() + b.getOffsetY() + ((bt.getLength() - 1) << 5) / 2;
							
							currentTexture = GLRenderer.bindTexture(b, currentTexture);
														
							// The cutaway for buildings is tested on the front corner cell only.
							if (highlightEnabled && (pointerLocation != null) && isNearCursorWithTile(c, pointerLocation, b)) {
								GLRenderer.drawQuad(irx, iry, irx + b.getWidth(), iry + b.getHeight(), b.getU1(), b.getV1(), b.getU2(), b.getV2(), ColorGL.scale(b.getColor(), brightness), 0.4f, depth);								
							} else {
								GLRenderer.drawQuad(irx, iry, irx + b.getWidth(), iry + b.getHeight(), b.getU1(), b.getV1(), b.getU2(), b.getV2(), ColorGL.scale(b.getColor(), brightness), depth);
							}
							
							// The shade quad uses the normal draw form even when the building
							// itself was cut away.
							if (!b.isOperational()) {
								currentTexture = GLRenderer.bindTexture(World.getShadeTile(), currentTexture);
								GLRenderer.drawQuad(irx, iry, irx + b.getWidth(), iry + b.getHeight(), World.getShadeTile().getU1(), World.getShadeTile().getV1(), World.getShadeTile().getU2(), World.getShadeTile().getV2(), ColorGL.scale(World.getShadeTile().getColor(), brightness), depth);									
							}
						}
					}
				}
			}
			
			// The overlay is drawn 32 px higher than the cell's floor position.
			if (c.getTerrain().isSpecial()) {
				int spr = ry - 32;
				
				if (c.getTerrain().getSpecialKind() == 1) {
					// A hazard item on the cell forces overlay index 1 in place of the terrain's
					// own index.
					if ((in != null) && ItemRegistry.getItemType(in.getTypeId()).isHazard()) {
						tile = World.getAnimatedTerrainTile(1);
					} else {
						tile = World.getAnimatedTerrainTile(c.getTerrain().getSpecialIndex());
					}
				} else {
					if ((in != null) && ItemRegistry.getItemType(in.getTypeId()).isHazard()) {
						tile = World.getStaticTerrainTile(1);
					} else {
						tile = World.getStaticTerrainTile(c.getTerrain().getSpecialIndex());
					}
				}
				currentTexture = GLRenderer.bindTexture(tile, currentTexture);
				GLRenderer.drawQuad(rx, spr, rx + tile.getWidth(), spr + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), ColorGL.scale(tile.getColor(), brightness), depth);				
			}
			
			ArrayList<LivingEntity> livings;
			int cc;
			Citizen citizen;
			
			// The list may be null for an empty cell.
			livings = c.getLivings();
			
			if (livings != null)	{		
				for (int u = 0; u < livings.size(); u++) {
					LivingEntity le;
					
					le = livings.get(u);
					// a moving entity is drawn in front of the cell it is heading to
					if (le.getPath().size() == 0) {
						depth = Cell.getDepth(c.getCoordinates().x, c.getCoordinates().y, c.getCoordinates().z);						
					} else {
						Point3DShort ps = le.getPath().get(0);
						// On a diagonal step where both x and y grow, the depth compared is that
						// of (ps.x - 1, ps.y); where both shrink, that of (ps.x, ps.y + 1); any
						// other step compares the target cell itself. The larger depth wins.
						if ((ps.x > c.getCoordinates().x) && (ps.y > c.getCoordinates().y)) {
							depth = Math.max(Cell.getDepth(c.getCoordinates().x, c.getCoordinates().y, c.getCoordinates().z), Cell.getDepth(ps.x - 1, ps.y, ps.z));
						} else if ((ps.x < c.getCoordinates().x) && (ps.y < c.getCoordinates().y)) {
							depth = Math.max(Cell.getDepth(c.getCoordinates().x, c.getCoordinates().y, c.getCoordinates().z), Cell.getDepth(ps.x, ps.y + 1, ps.z));
						} else {
							depth = Math.max(Cell.getDepth(c.getCoordinates().x, c.getCoordinates().y, c.getCoordinates().z), Cell.getDepth(ps.x, ps.y, ps.z));							
						}
					}
																				
					// A moving entity is checked against the floor item of the cell it is heading
					// to.
					if (le.getPath().size() == 0) {
						in = c.getFloorItem();
					} else {
						in = World.getCell(le.getPath().get(0)).getFloorItem();
					}
					// An item taller than 64 px lifts the entity at least to the item's raised
					// depth; a 128 px item gives cell depth + 2. A shorter item with a height
					// percent other than 100 adds one to the depth.
					if (in != null) {
						cc = (in.getHeight() > 64) ? (in.getHeight() - 64) / 32 : 0;
						if (cc > 0) {
							depth = Math.max(depth, Cell.getDepth(c.getCoordinates().x, c.getCoordinates().y, c.getCoordinates().z) + cc);
						} else if (ItemRegistry.getItemType(in.getTypeId()).getHeightPercent() != 100) {
							depth += 1;
						}
					}
															
					int effectCount = le.getLivingData().getEffects().size();
					if (effectCount > 0) {						
						// effect icons take turns, each shown for 8 of 16 ticks
						int effectCounter = le.getEffectCounter();
						effectCounter++;
						// The counter wraps at effectCount*16, so with 2 effects it runs 0..31.
						// Effect 0 shows on 0..7 and effect 1 on 16..23. It also resets if the
						// effect list shrank since the last frame.
						if (effectCounter >= effectCount * 16) {
							le.setEffectCounter(0);
						} else {
							le.setEffectCounter(effectCounter);
						}
						
						int effectIndex = effectCounter / 16;
						// effectIndex < effectCount skips the single tick where effectCounter
						// reached effectCount*16 and the stored counter was just reset.
						if ((effectIndex < effectCount) && ((effectCounter % 16) < 8)) {
							EffectData ed = le.getLivingData().getEffects().get(effectIndex);
							Tile effectIcon = EffectRegistry.getEffectType(ed.getEffectId()).getIcon();
							if (effectIcon != null) {
								// The icon sits two icon heights above ry and follows the entity's
								// draw offset.
								int erx = rx + (int) le.getDrawOffset().x;
								int ery = ry - (effectIcon.getHeight() + effectIcon.getHeight()) + effectIcon.getOffsetY() + (int) le.getDrawOffset().y;
								currentTexture = GLRenderer.bindTexture(effectIcon, currentTexture);
								GLRenderer.drawQuad(erx, ery, erx + effectIcon.getWidth(), ery + effectIcon.getHeight(), effectIcon.getU1(), effectIcon.getV1(), effectIcon.getU2(), effectIcon.getV2(), ColorGL.scale(effectIcon.getColor(), brightness), depth);
							}
						}
					}
														
					// Kind 1 is cast to Citizen, kind 4 to Hero and kind 2 to Enemy; any other
					// kind is drawn as a plain sprite.
					LivingType lt = LivingRegistry.getLivingType(le.getTypeId());
					if (lt.getKind() == 1) {			
						citizen = (Citizen) le;
						
						// One hiding effect is enough to suppress equipment and carried things;
						// the body is still drawn.
						boolean equipmentHidden = false;
						for (cc = 0; cc < citizen.getLivingData().getEffects().size(); cc++) {
							if (citizen.getLivingData().getEffects().get(cc).hidesEquipment()) {
								equipmentHidden = true;
								break;
							}
						}
						
						if (lt.isFlippable()) {							
							byte dir = le.getFacing();
							// Draw order decides stacking because body and attachments share one
							// depth. For facings 1, 3 and 5, the carried things and feet go down
							// first and end up behind the body. For every other facing they are
							// drawn after it and appear in front.
							if ((dir != 1) && (dir != 5) && (dir != 3)) {
								currentTexture = drawCitizenEquipment(citizen, rx, ry, currentTexture, equipmentHidden, brightness, depth);
								if (!equipmentHidden) {
									currentTexture = drawCitizenAttachments(citizen, rx, ry, currentTexture, brightness, depth);
								}
							} else {
								if (!equipmentHidden) {
									currentTexture = drawCitizenAttachments(citizen, rx, ry, currentTexture, brightness, depth);
								}								
								currentTexture = drawCitizenEquipment(citizen, rx, ry, currentTexture, equipmentHidden, brightness, depth);
							}
						} else {
							// Types that cannot flip always draw the body and armour first and the
							// carried things and feet after.
							currentTexture = drawCitizenEquipment(citizen, rx, ry, currentTexture, equipmentHidden, brightness, depth);

							if (!equipmentHidden) {
								currentTexture = drawCitizenAttachments(citizen, rx, ry, currentTexture, brightness, depth);
							}
						}
						
						// The notification icon is aligned like a sprite bottom and follows the
						// draw offset.
						if (citizen.getNotificationCount() > 0) {
							Tile s = World.getNotificationIcon();
							int nry = ry - (s.getHeight() - 32) + s.getOffsetY(); 
							currentTexture = GLRenderer.bindTexture(s, currentTexture);
							GLRenderer.drawQuad(rx + (int) citizen.getDrawOffset().x, nry + (int) citizen.getDrawOffset().y, rx + (int) citizen.getDrawOffset().x + s.getWidth(), nry + (int) citizen.getDrawOffset().y + s.getHeight(), s.getU1(), s.getV1(), s.getU2(), s.getV2(), ColorGL.scale(s.getColor(), brightness), depth);										
						}
						
						// Need and mood icons are only shown above age 5. An urgent need takes
						// priority over unhappiness, which means happiness at or below 0.
						if ((citizen.getCitizenData().getAge() > 5)) {
							tile = null;
							if (citizen.hasUrgentNeed()) {
								tile = World.getUrgentNeedIcon();
							} else if (citizen.getCitizenData().getHappiness() <= 0) {
								tile = World.getUnhappyIcon();
							}
							if (tile != null) {
								int nry = ry - (tile.getHeight() - 32) + tile.getOffsetY() + (int) citizen.getDrawOffset().y;
								int nrx = rx + (int) citizen.getDrawOffset().x;
								// The shade is drawn under the unhappy icon only while happiness
								// is falling and nothing is urgent.
								if (!citizen.hasUrgentNeed() && (citizen.getCitizenData().getHappinessTrend() < 0)) {
									Tile shade = World.getShadeTile();
									currentTexture = GLRenderer.bindTexture(shade, currentTexture);
									GLRenderer.drawQuad(nrx, nry, nrx + shade.getWidth(), nry + shade.getHeight(), shade.getU1(), shade.getV1(), shade.getU2(), shade.getV2(), ColorGL.scale(shade.getColor(), brightness), depth);
								}
								currentTexture = GLRenderer.bindTexture(tile, currentTexture);
								GLRenderer.drawQuad(nrx, nry, nrx + tile.getWidth(), nry + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), ColorGL.scale(tile.getColor(), brightness), depth);																							
							}
						}						
					} else if (lt.getKind() == 4) {
						Hero h = (Hero) le;
						
						boolean equipmentHidden = false;
						for (cc = 0; cc < h.getLivingData().getEffects().size(); cc++) {
							if (h.getLivingData().getEffects().get(cc).hidesEquipment()) {
								equipmentHidden = true;
								break;
							}
						}
						
						byte dir = h.getFacing();
						if (!equipmentHidden && ((dir == 1) || (dir == 5) || (dir == 3))) {
							currentTexture = drawHeroAttachments(h, rx, ry, currentTexture, brightness, depth);
						}
						
						int rnx = rx + (int) h.getDrawOffset().x;
						int rny = ry - (h.getHeight() - 32) + (int) h.getDrawOffset().y;
						
						currentTexture = GLRenderer.bindTexture(h, currentTexture);
						
						// Facings 2, 3 and 7 swap U1 and U2 to mirror the body.
						if (LivingRegistry.getLivingType(h.getTypeId()).isFlippable()) {
							if ((dir != 3) && (dir != 7) && (dir != 2)) {
								GLRenderer.drawQuad(rnx, rny, rnx + h.getWidth(), rny + h.getHeight(), h.getU1(), h.getV1(), h.getU2(), h.getV2(), ColorGL.scale(h.getColor(), brightness), depth);								
							} else {
								GLRenderer.drawQuad(rnx, rny, rnx + h.getWidth(), rny + h.getHeight(), h.getU2(), h.getV1(), h.getU1(), h.getV2(), ColorGL.scale(h.getColor(), brightness), depth);								
							}
						} else {
							GLRenderer.drawQuad(rnx, rny, rnx + h.getWidth(), rny + h.getHeight(), h.getU1(), h.getV1(), h.getU2(), h.getV2(), ColorGL.scale(h.getColor(), brightness), depth);							
						}
						
						if (!equipmentHidden && (dir != 1) && (dir != 5) && (dir != 3)) {
							currentTexture = drawHeroAttachments(h, rx, ry, currentTexture, brightness, depth);							
						}
																								
						if (h.getHeroData().getAge() > 5) {
							tile = null;
							if (h.hasUrgentNeed()) {
								tile = World.getUrgentNeedIcon();
							} else if (h.getHeroData().getHappiness() <= 0) {
								tile = World.getUnhappyIcon();
							}
							if (tile != null) {
								int nrx = rx + (int) h.getDrawOffset().x;
								int nry = ry - (tile.getHeight() - 32) + tile.getOffsetY() + (int) h.getDrawOffset().y;
								if (!h.hasUrgentNeed() && (h.getHeroData().getHappinessTrend() < 0)) {
									Tile shade = World.getShadeTile();
									currentTexture = GLRenderer.bindTexture(shade, currentTexture);
									GLRenderer.drawQuad(nrx, nry, nrx + shade.getWidth(), nry + shade.getHeight(), shade.getU1(), shade.getV1(), shade.getU2(), shade.getV2(), ColorGL.scale(shade.getColor(), brightness), depth);
								}
								currentTexture = GLRenderer.bindTexture(tile, currentTexture);
								GLRenderer.drawQuad(nrx, nry, nrx + tile.getWidth(), nry + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), ColorGL.scale(tile.getColor(), brightness), depth);																							
							}
						}
					} else if (lt.getKind() == 2) {
						// Enemies carry an item or a living through getCarried. A carried thing is
						// drawn before the body for facings 1, 3 and 5 and after it otherwise.
						Enemy e = (Enemy) le;
						
						int orx, rpy;
						
						// Sprites not 64 px wide are centred on the cell, the same way floor items
						// are.
						if (le.getWidth() != 64) {
							orx = rx - (le.getWidth() / 2) + 32 + (int) le.getDrawOffset().x; 
						} else {
							orx = rx + (int) le.getDrawOffset().x;
						}
						rpy = ry - (le.getHeight() - 32) + (int) le.getDrawOffset().y;
						
						if (lt.isFlippable()) {							
							byte dir = le.getFacing();
							if (((dir == 1) || (dir == 5) || (dir == 3)) && (e.getCarried() != null)) {
								if (e.getCarried().getItem() != null) {
									Item carriedItem = e.getCarried().getItem();
									currentTexture = GLRenderer.bindTexture(carriedItem, currentTexture);
									// The carried item is centred under the enemy and shares its
									// bottom edge.
									int itx = orx + (le.getWidth() / 2) - (carriedItem.getWidth() / 2);
									int ity = rpy + le.getHeight() - carriedItem.getHeight();
									GLRenderer.drawQuad(itx, ity, itx + carriedItem.getWidth(), ity + carriedItem.getHeight(), carriedItem.getU1(), carriedItem.getV1(), carriedItem.getU2(), carriedItem.getV2(), ColorGL.scale(carriedItem.getColor(), brightness), depth);										
								}
								if (e.getCarried().getLiving() != null) {
									LivingEntity carriedLiving = e.getCarried().getLiving();
									currentTexture = GLRenderer.bindTexture(carriedLiving, currentTexture);
									int itx = orx + (le.getWidth() / 2) - (carriedLiving.getWidth() / 2);
									int ity = rpy + le.getHeight() - carriedLiving.getHeight();
									// The y values go in reversed order, so the carried living is
									// drawn upside down over the enemy's height.
									GLRenderer.drawQuad(itx, ity + le.getHeight(), itx + carriedLiving.getWidth(), ity, carriedLiving.getU1(), carriedLiving.getV1(), carriedLiving.getU2(), carriedLiving.getV2(), ColorGL.scale(carriedLiving.getColor(), brightness), depth);										
								}
							}
							currentTexture = GLRenderer.bindTexture(le, currentTexture);
							if ((dir != 3) && (dir != 7) && (dir != 2)) {
								GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU1(), le.getV1(), le.getU2(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);
							} else {
								GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU2(), le.getV1(), le.getU1(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);
							}
								
							if ((dir != 1) && (dir != 5) && (dir != 3) && (e.getCarried() != null)) {
								if (e.getCarried().getItem() != null) {
									Item carriedItem = e.getCarried().getItem();
									currentTexture = GLRenderer.bindTexture(carriedItem, currentTexture);
									int itx = orx + (le.getWidth() / 2) - (carriedItem.getWidth() / 2);
									int ity = rpy + le.getHeight() - carriedItem.getHeight();
									GLRenderer.drawQuad(itx, ity, itx + carriedItem.getWidth(), ity + carriedItem.getHeight(), carriedItem.getU1(), carriedItem.getV1(), carriedItem.getU2(), carriedItem.getV2(), ColorGL.scale(carriedItem.getColor(), brightness), depth);											
								}
								if (e.getCarried().getLiving() != null) {
									LivingEntity carriedLiving = e.getCarried().getLiving();
									currentTexture = GLRenderer.bindTexture(carriedLiving, currentTexture);
									int itx = orx + (le.getWidth() / 2) - (carriedLiving.getWidth() / 2);
									int ity = rpy + le.getHeight() - carriedLiving.getHeight();
									GLRenderer.drawQuad(itx, ity + le.getHeight(), itx + carriedLiving.getWidth(), ity, carriedLiving.getU1(), carriedLiving.getV1(), carriedLiving.getU2(), carriedLiving.getV2(), ColorGL.scale(carriedLiving.getColor(), brightness), depth);											
								}
							}
						} else {
							// Enemies that cannot flip draw the body and then only a carried item.
							currentTexture = GLRenderer.bindTexture(le, currentTexture);
							GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU1(), le.getV1(), le.getU2(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);

							if ((e.getCarried() != null) && (e.getCarried().getItem() != null)) {
								Item carriedItem = e.getCarried().getItem();
								currentTexture = GLRenderer.bindTexture(carriedItem, currentTexture);
								int itx = orx + (le.getWidth() / 2) - (carriedItem.getWidth() / 2);
								int ity = rpy + le.getHeight() - carriedItem.getHeight();
								GLRenderer.drawQuad(itx, ity, itx + carriedItem.getWidth(), ity + carriedItem.getHeight(), carriedItem.getU1(), carriedItem.getV1(), carriedItem.getU2(), carriedItem.getV2(), ColorGL.scale(carriedItem.getColor(), brightness), depth);
							}
						}
					} else {
						// The remaining kinds are plain sprites: centred when not 64 px wide, and
						// mirrored for facings 2, 3 and 7 when flippable.
						int orx, rpy;
						if (le.getWidth() != 64) {
							orx = rx - (le.getWidth() / 2) + 32 + (int) le.getDrawOffset().x;
						} else {
							orx = rx + (int) le.getDrawOffset().x;
						}
						rpy = ry - (le.getHeight() - 32) + (int) le.getDrawOffset().y;
						
						currentTexture = GLRenderer.bindTexture(le, currentTexture);
						if (lt.isFlippable()) {							
							byte dir = le.getFacing();
							if ((dir != 3) && (dir != 7) && (dir != 2)) {
								GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU1(), le.getV1(), le.getU2(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);
							} else {
								GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU2(), le.getV1(), le.getU1(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);								
							}
						} else {
							GLRenderer.drawQuad(orx, rpy, orx + le.getWidth(), rpy + le.getHeight(), le.getU1(), le.getV1(), le.getU2(), le.getV2(), ColorGL.scale(le.getColor(), brightness), depth);							
						}
					}
					
					// Animation and movement advance here, once for each time the entity is drawn.
					le.animate();
					le.updateMovement();
				}
			}			
		}
		
		return currentTexture;
	}
	
	/**
	 * Draws the citizen's body and then, unless hidden, armour for slots 2, 1, 4 and 3, using
	 * getHeadItem, getHandsItem, getLegsItem and getChestItem. All quads share one depth, so each
	 * later piece covers earlier ones. Returns the last bound texture id.
	 */
	private static int drawCitizenEquipment(Citizen citizen, int baseX, int baseY, int currentTexture, boolean equipmentHidden, float near, int depth) {
		int rx, ry;
		
		byte dir = citizen.getFacing();
		
		rx = baseX + (int) citizen.getDrawOffset().x;
		// The body's bottom is aligned 32 px below baseY, as with other sprites.
		ry = baseY - (citizen.getHeight() - 32); 
		ry += (int) citizen.getDrawOffset().y;
		
		currentTexture = GLRenderer.bindTexture(citizen, currentTexture);
		
		// facings 2, 3 and 7 use the mirrored sprite
		if ((dir != 3) && (dir != 7) && (dir != 2)) {
			GLRenderer.drawQuad(rx, ry, rx + citizen.getWidth(), ry + citizen.getHeight(), citizen.getU1(), citizen.getV1(), citizen.getU2(), citizen.getV2(), ColorGL.scale(citizen.getColor(), near), depth);			
		} else {
			GLRenderer.drawQuad(rx, ry, rx + citizen.getWidth(), ry + citizen.getHeight(), citizen.getU2(), citizen.getV1(), citizen.getU1(), citizen.getV2(), ColorGL.scale(citizen.getColor(), near), depth);
		}
		
		if (!equipmentHidden) {
			MilitaryItem mi;
					
			EquippedData ed = citizen.getEquipment();
			if (ed.isEquipped(2)) {
				mi = ed.getHeadItem(); 
				currentTexture = GLRenderer.bindTexture(mi, currentTexture);
				
				// Armour sheets hold one frame per facing stacked in V. fs is where the frame for
				// this facing starts and fd is one frame's height, so the V range is fs to fs +
				// fd.
				float fd = mi.getFrameEndV() - mi.getFrameStartV();
				float fs = mi.getFrameV(dir);
				
				// Facings 2, 3 and 7 swap U1 and U2, mirroring the armour just like the body.
				if ((dir != 3) && (dir != 7) && (dir != 2)) {
					GLRenderer.drawQuad(rx + citizen.getHeadOffsetX(), ry + citizen.getHeadOffsetY(), rx + citizen.getHeadOffsetX() + mi.getWidth(), ry + citizen.getHeadOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);										
				} else {
					GLRenderer.drawQuad(rx + citizen.getHeadOffsetX(), ry + citizen.getHeadOffsetY(), rx + citizen.getHeadOffsetX() + mi.getWidth(), ry + citizen.getHeadOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);					
				}
				
				// Each equipped piece animates once per draw.
				mi.animate();				
			}
			if (ed.isEquipped(1)) {
				mi = ed.getHandsItem(); 
				currentTexture = GLRenderer.bindTexture(mi, currentTexture);
				
				float fd = mi.getFrameEndV() - mi.getFrameStartV();
				float fs = mi.getFrameV(dir);
				
				if ((dir != 3) && (dir != 7) && (dir != 2)) {
					GLRenderer.drawQuad(rx + citizen.getHandsOffsetX(), ry + citizen.getHandsOffsetY(), rx + citizen.getHandsOffsetX() + mi.getWidth(), ry + citizen.getHandsOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);					
				} else {
					GLRenderer.drawQuad(rx + citizen.getHandsOffsetX(), ry + citizen.getHandsOffsetY(), rx + citizen.getHandsOffsetX() + mi.getWidth(), ry + citizen.getHandsOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);					
				}				
		
				mi.animate();				
			}
			if (ed.isEquipped(4)) {
				mi = ed.getLegsItem(); 
				currentTexture = GLRenderer.bindTexture(mi, currentTexture);

				float fd = mi.getFrameEndV() - mi.getFrameStartV();
				float fs = mi.getFrameV(dir);
				
				if ((dir != 3) && (dir != 7) && (dir != 2)) {
					GLRenderer.drawQuad(rx + citizen.getLegsOffsetX(), ry + citizen.getLegsOffsetY(), rx + citizen.getLegsOffsetX() + mi.getWidth(), ry + citizen.getLegsOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);										
				} else {
					GLRenderer.drawQuad(rx + citizen.getLegsOffsetX(), ry + citizen.getLegsOffsetY(), rx + citizen.getLegsOffsetX() + mi.getWidth(), ry + citizen.getLegsOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);										
				}				

				mi.animate();				
			}
			if (ed.isEquipped(3)) {
				mi = ed.getChestItem(); 
				currentTexture = GLRenderer.bindTexture(mi, currentTexture);
				
				float fd = mi.getFrameEndV() - mi.getFrameStartV();
				float fs = mi.getFrameV(dir);

				if ((dir != 3) && (dir != 7) && (dir != 2)) {
					GLRenderer.drawQuad(rx + citizen.getChestOffsetX(), ry + citizen.getChestOffsetY(), rx + citizen.getChestOffsetX() + mi.getWidth(), ry + citizen.getChestOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);										
				} else {
					GLRenderer.drawQuad(rx + citizen.getChestOffsetX(), ry + citizen.getChestOffsetY(), rx + citizen.getChestOffsetX() + mi.getWidth(), ry + citizen.getChestOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);										
				}				

				mi.animate();				
			}
		}
		
		return currentTexture;
	}
	
	/**
	 * Draws what the citizen carries and the feet item (slot 5); drawSingleCell calls this before
	 * or after the body depending on facing. A carried item animates here, but a carried living
	 * does not.
	 */
	private static int drawCitizenAttachments(Citizen citizen, int baseX, int baseY, int currentTexture, float near, int depth) {
		MilitaryItem mi;
		int rx, ry;
		
		byte dir = citizen.getFacing();
				
		if (citizen.getCarriedItem() != null) {
			rx = baseX + citizen.getCarryOffsetX();
			// The carried sprite's bottom is aligned with the carry offset applied, then shifted
			// by the citizen's draw offset.
			ry = baseY - (citizen.getCarriedItem().getHeight() - 32) + citizen.getCarryOffsetY(); 
			rx += (int) citizen.getDrawOffset().x;
			ry += (int) citizen.getDrawOffset().y;
			
			currentTexture = GLRenderer.bindTexture(citizen.getCarriedItem(), currentTexture);
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				GLRenderer.drawQuad(rx, ry, rx + citizen.getCarriedItem().getWidth(), ry + citizen.getCarriedItem().getHeight(), citizen.getCarriedItem().getU1(), citizen.getCarriedItem().getV1(), citizen.getCarriedItem().getU2(), citizen.getCarriedItem().getV2(), ColorGL.scale(citizen.getCarriedItem().getColor(), near), depth);								
			} else {
				GLRenderer.drawQuad(rx, ry, rx + citizen.getCarriedItem().getWidth(), ry + citizen.getCarriedItem().getHeight(), citizen.getCarriedItem().getU2(), citizen.getCarriedItem().getV1(), citizen.getCarriedItem().getU1(), citizen.getCarriedItem().getV2(), ColorGL.scale(citizen.getCarriedItem().getColor(), near), depth);
			}
			citizen.getCarriedItem().animate();
		}
		
		if (citizen.getCarriedLiving() != null) {
			rx = baseX + citizen.getCarryOffsetX();
			ry = baseY - (citizen.getCarriedLiving().getHeight() - 32) + citizen.getCarryOffsetY(); 
			rx += (int) citizen.getDrawOffset().x;
			ry += (int) citizen.getDrawOffset().y;

			currentTexture = GLRenderer.bindTexture(citizen.getCarriedLiving(), currentTexture);
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				// The y values are passed in reverse order, so the carried living is drawn upside
				// down.
				GLRenderer.drawQuad(rx, ry + citizen.getCarriedLiving().getHeight(), rx + citizen.getCarriedLiving().getWidth(), ry, citizen.getCarriedLiving().getU1(), citizen.getCarriedLiving().getV1(), citizen.getCarriedLiving().getU2(), citizen.getCarriedLiving().getV2(), ColorGL.scale(citizen.getCarriedLiving().getColor(), near), depth);								
			} else {
				GLRenderer.drawQuad(rx, ry + citizen.getCarriedLiving().getHeight(), rx + citizen.getCarriedLiving().getWidth(), ry, citizen.getCarriedLiving().getU2(), citizen.getCarriedLiving().getV1(), citizen.getCarriedLiving().getU1(), citizen.getCarriedLiving().getV2(), ColorGL.scale(citizen.getCarriedLiving().getColor(), near), depth);
			}
		}

		EquippedData ed = citizen.getEquipment();
		if (ed.isEquipped(5)) {
			// Feet use the body's anchor plus the feet offset, not the carry anchor.
			rx = baseX + (int) citizen.getDrawOffset().x;
			ry = baseY - (citizen.getHeight() - 32); 
			ry += (int) citizen.getDrawOffset().y;
			
			mi = ed.getFeetItem(); 
			currentTexture = GLRenderer.bindTexture(mi, currentTexture);
						
			float fd = mi.getFrameEndV() - mi.getFrameStartV();
			float fs = mi.getFrameV(dir);
						
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				GLRenderer.drawQuad(rx + citizen.getFeetOffsetX(), ry + citizen.getFeetOffsetY(), rx + citizen.getFeetOffsetX() + mi.getWidth(), ry + citizen.getFeetOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);														
			} else {
				GLRenderer.drawQuad(rx + citizen.getFeetOffsetX(), ry + citizen.getFeetOffsetY(), rx + citizen.getFeetOffsetX() + mi.getWidth(), ry + citizen.getFeetOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);														
			}				

			mi.animate();				
		}
		
		return currentTexture;
	}

	/**
	 * Does for heroes what drawCitizenAttachments does for citizens: carried item, carried living,
	 * then the feet item in slot 5, mirrored for facings 2, 3 and 7.
	 */
	private static int drawHeroAttachments(Hero hero, int baseX, int baseY, int currentTexture, float near, int depth) {
		MilitaryItem mi;

		int rx, ry;
		
		byte dir = hero.getFacing();
		
		if (hero.getCarriedItem() != null) {
			rx = baseX + hero.getCarryOffsetX();
			ry = baseY - (hero.getCarriedItem().getHeight() - 32) + hero.getCarryOffsetY(); 
			rx += (int) hero.getDrawOffset().x;
			ry += (int) hero.getDrawOffset().y;
			
			currentTexture = GLRenderer.bindTexture(hero.getCarriedItem(), currentTexture);
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				GLRenderer.drawQuad(rx, ry, rx + hero.getCarriedItem().getWidth(), ry + hero.getCarriedItem().getHeight(), hero.getCarriedItem().getU1(), hero.getCarriedItem().getV1(), hero.getCarriedItem().getU2(), hero.getCarriedItem().getV2(), ColorGL.scale(hero.getCarriedItem().getColor(), near), depth);								
			} else {
				GLRenderer.drawQuad(rx, ry, rx + hero.getCarriedItem().getWidth(), ry + hero.getCarriedItem().getHeight(), hero.getCarriedItem().getU2(), hero.getCarriedItem().getV1(), hero.getCarriedItem().getU1(), hero.getCarriedItem().getV2(), ColorGL.scale(hero.getCarriedItem().getColor(), near), depth);
			}
			hero.getCarriedItem().animate();
		}
		if (hero.getCarriedLiving() != null) {
			rx = baseX + hero.getCarryOffsetX();
			ry = baseY - (hero.getCarriedLiving().getHeight() - 32) + hero.getCarryOffsetY(); 
			rx += (int) hero.getDrawOffset().x;
			ry += (int) hero.getDrawOffset().y;

			currentTexture = GLRenderer.bindTexture(hero.getCarriedLiving(), currentTexture);
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				GLRenderer.drawQuad(rx, ry + hero.getCarriedLiving().getHeight(), rx + hero.getCarriedLiving().getWidth(), ry, hero.getCarriedLiving().getU1(), hero.getCarriedLiving().getV1(), hero.getCarriedLiving().getU2(), hero.getCarriedLiving().getV2(), ColorGL.scale(hero.getCarriedLiving().getColor(), near), depth);								
			} else {
				GLRenderer.drawQuad(rx, ry + hero.getCarriedLiving().getHeight(), rx + hero.getCarriedLiving().getWidth(), ry, hero.getCarriedLiving().getU2(), hero.getCarriedLiving().getV1(), hero.getCarriedLiving().getU1(), hero.getCarriedLiving().getV2(), ColorGL.scale(hero.getCarriedLiving().getColor(), near), depth);
			}
		}

		EquippedData ed = hero.getEquipment();
		if (ed.isEquipped(5)) {
			rx = baseX + (int) hero.getDrawOffset().x;
			ry = baseY - (hero.getHeight() - 32); 
			ry += (int) hero.getDrawOffset().y;
			
			mi = ed.getFeetItem(); 
			currentTexture = GLRenderer.bindTexture(mi, currentTexture);
						
			float fd = mi.getFrameEndV() - mi.getFrameStartV();
			float fs = mi.getFrameV(dir);
						
			if ((dir != 3) && (dir != 7) && (dir != 2)) {
				GLRenderer.drawQuad(rx + hero.getFeetOffsetX(), ry + hero.getFeetOffsetY(), rx + hero.getFeetOffsetX() + mi.getWidth(), ry + hero.getFeetOffsetY() + mi.getHeight(), mi.getU1(), fs, mi.getU2(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);														
			} else {
				GLRenderer.drawQuad(rx + hero.getFeetOffsetX(), ry + hero.getFeetOffsetY(), rx + hero.getFeetOffsetX() + mi.getWidth(), ry + hero.getFeetOffsetY() + mi.getHeight(), mi.getU2(), fs, mi.getU1(), fs + fd, ColorGL.scale(mi.getColor(), near), depth);														
			}				

			mi.animate();				
		}
		
		return currentTexture;
	}
	
	/**
	 * Draws the placement preview while an action in game state 1 is in phase 2, a drag from a
	 * start point to the pointer, or phase 3, a footprint at the pointer. Each covered cell gets a
	 * cursor tile or a blocked one. GLRenderer.end runs whether or not anything was drawn.
	 */
	private static void drawSelectionHighlight(int sz, int baseX, int baseY, Point3D pointerLocation, int currentTexture) {
		if (pointerLocation != null) {
			int rx, ry;
			Tile tile;
			boolean valid = true;
			boolean buildMode = false;
			boolean itemMode = false;
			boolean stockpileMode = false;
			boolean zoneMode = false;
			boolean terrainMode = false;
			boolean mosaicMode = false;
			Zone zone = null;
			boolean itemInHandMode = false;
			boolean drawLine = false;
			boolean horizontal = false;
			ZoneType zt = null;
			Cell cursorCell;
			
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			if ((GameState.getState() == 1) && ((GameState.getCurrentAction().getPhase() == 2) || (GameState.getCurrentAction().getPhase() == 3))) {
				int beginX = -1, beginY = -1, endX = -1, endY = -1;
				
				if (GameState.getCurrentAction().getPhase() == 2) {
					// In phase 2, the action id selects the check. 50 is stockpile, 56 and 58 are
					// zone (58 with an existing zone's id as parameter), 45 and 83 are a
					// one-cell-wide line of items (83 takes the item from the secondary
					// parameter), 4 and 7 are terrain, 3 is mosaic, and anything else is a
					// discovered-only check.
					if (GameState.getCurrentAction().getActionId() == 50) {
						stockpileMode = true;
					} else if (GameState.getCurrentAction().getActionId() == 56) {
						zoneMode = true;
						zt = ZoneRegistry.getZoneType(GameState.getCurrentAction().getParameter());
					} else if (GameState.getCurrentAction().getActionId() == 58) {
						zoneMode = true;
						zone = Zone.getZone(Integer.parseInt(GameState.getCurrentAction().getParameter()));
						zt = ZoneRegistry.getZoneType(zone.getTypeId());
					} else if ((GameState.getCurrentAction().getActionId() == 45) || (GameState.getCurrentAction().getActionId() == 83)) {
						drawLine = true;
						itemMode = true;
						if (GameState.getCurrentAction().getActionId() == 83) {
							itemInHandMode = true;
						}
					} else if ((GameState.getCurrentAction().getActionId() == 4) || (GameState.getCurrentAction().getActionId() == 7)) {
						terrainMode = true;
					} else if (GameState.getCurrentAction().getActionId() == 3) {
						mosaicMode = true;
					}
					// The drag runs from the action's start point to the pointer; the corners are
					// put in order further down.
					beginX = GameState.getCurrentAction().getStartPoint().x;
					beginY = GameState.getCurrentAction().getStartPoint().y;
					endX = pointerLocation.x;
					endY = pointerLocation.y;
				} else if (GameState.getCurrentAction().getPhase() == 3) {
					if ((GameState.getCurrentAction().getActionId() == 25) || (GameState.getCurrentAction().getActionId() == 40) || (GameState.getCurrentAction().getActionId() == 82)) {
						if (GameState.getCurrentAction().getActionId() == 25) {
							buildMode = true;
						} else {
							itemMode = true;
							if (GameState.getCurrentAction().getActionId() == 82) {
								itemInHandMode = true;
							}
						}
						
						// In phase 3, the footprint's top corner sits at the pointer and its size
						// comes from the building or item type; an unknown type gives one cell.
						beginX = pointerLocation.x;
						beginY = pointerLocation.y;
									
						if (GameState.getCurrentAction().getActionId() == 25) {
							BuildingType bt = BuildingRegistry.getBuildingType(GameState.getCurrentAction().getParameter());
							
							if (bt != null) {
								// A building 3 wide and 2 long at pointer (50, 60) covers x 50..52
								// and y 60..61.
								endX = beginX + bt.getWidth() - 1;
								endY = beginY + bt.getLength() - 1;
							} else {
								endX = beginX;
								endY = beginY;
							}
						} else {
							ItemType loi;
							if (itemInHandMode) {
								loi = ItemRegistry.getItemType(GameState.getCurrentAction().getSecondaryParameter());
							} else {
								loi = ItemRegistry.getItemType(GameState.getCurrentAction().getParameter());
							}
							if (loi != null) {
								endX = beginX + loi.getWidth() - 1;
								endY = beginY + loi.getLength() - 1;
							} else {
								endX = beginX;
								endY = beginY;
							}
						}
							
						// A footprint past the grid's last index is clamped to 199, and valid =
						// false suppresses every preview quad.
						if (endX >= 200) {
							endX = 199;
							valid = false;
						}
						if (endY >= 200) {
							endY = 199;
							valid = false;
						}
					} else {
						// Phase 3 with any other action id shows a single cell and writes a level
						// 2 log entry with the id.
						endX = beginX = pointerLocation.x;
						endY = beginY = pointerLocation.y;
						ActionLog.log(2, Localizer.get("MainPanel.3") + GameState.getCurrentAction().getActionId() + "]", "MainPanel");
					}
				}
				
				// The corners are swapped so the loops run from low to high, whichever way the
				// drag went.
				if (beginX > endX) {
					int t;
					
					t = beginX;
					beginX = endX;
					endX = t;
				}

				if (beginY > endY) {
					int t;
					
					t = beginY;
					beginY = endY;
					endY = t;
				}
				
				if (drawLine) {
					// A line runs along x when its x span is at least its y span, so a square drag
					// counts as along x.
					if (endX - beginX >= endY - beginY) {
						horizontal = true;
					}
				}

				BuildingType bt = null;
				ItemType loi = null;
				boolean buildValid = false;
				if (buildMode) {
					bt = BuildingRegistry.getBuildingType(GameState.getCurrentAction().getParameter());
					buildValid = (bt != null);
				} else if (itemMode) {
					if (itemInHandMode) {
						loi = ItemRegistry.getItemType(GameState.getCurrentAction().getSecondaryParameter());
					} else {
						loi = ItemRegistry.getItemType(GameState.getCurrentAction().getParameter());
					}
				}
				
				boolean zoneValid = false;
				if (zoneMode) {
					// Zone validity is checked once for the whole rectangle, so either every cell
					// is blocked or none is.
					zoneValid = Zone.isValidArea(zt, beginX, beginY, endX, endY, sz, zone);
				}
												
				for (int x = beginX; x <= endX; x++) {
					for (int y = beginY; y <= endY; y++) {						
						boolean fill = true;
						boolean restrict = false;
												
						if (!valid) {
							continue;
						}
						
						// A line keeps only the cells on the start point's row (along x) or column
						// (along y).
						if (drawLine) {
							if (horizontal) {
								if (y != GameState.getCurrentAction().getStartPoint().y) {
									continue;
								}
							} else {
								if (x != GameState.getCurrentAction().getStartPoint().x) {
									continue;
								}
							}
						}
						
						cursorCell = World.getCells()[x][y][sz];

						if (buildMode) {
							if (!buildValid) {
								restrict = true;
							} else {
								// The schema is read row by row, width characters per row. For
								// width 3, the cell at beginX + 1, beginY + 2 reads index 2 * 3 +
								// 1 = 7.
								char sc = bt.getSchema().charAt((y - beginY) * bt.getWidth() + (x - beginX));
								if (sc == Building.IGNORABLE_SCHEMA) {
									fill = false;
								} else if (!Building.canBuildAt(bt, x, y, sz)) {
									restrict = true;
								}
							}
						} else if (itemMode) {
							if (!Item.canPlaceAt(loi, x, y, sz, true, true)) {
								restrict = true;
							} else if (loi.requiresAdjacentRegion()) {
								// the item needs a cell of some region next to it
								boolean invalid = true;
								search:
								for (int xx = x - 1; xx <= x + 1; xx++) {
									for (int yy = y - 1; yy <= y + 1; yy++) {
										for (int zz = sz - 1; zz <= sz + 1; zz++) {
											if ((Bounds.isInside(xx, yy, zz)) && (World.getCell(xx, yy, zz).getRegionId() != -1)) {
												invalid = false;
												break search;
											}
										}
									}
								}																
								if (invalid) {
									restrict = true;
								}
							}
						} else if (stockpileMode) {
							if (!Stockpile.canPlaceAt(x, y, sz)) {
								restrict = true;
							}
						} else if (zoneMode) {
							if (!zoneValid) {
								restrict = true;
							}
						} else if (terrainMode) {
							// Terrain actions are blocked on cells already open and discovered.
							if (cursorCell.isDiscovered() && cursorCell.isOpen()) {
								restrict = true;
							}
						} else if (mosaicMode) {
							// Mosaic is blocked only where a cell is neither discovered nor
							// excavated.
							if (!cursorCell.isDiscovered() && !cursorCell.isExcavated()) {
								restrict = true;
							}
						} else {
							if (!cursorCell.isDiscovered()) {
								restrict = true;
							}
						}
						
						if (!fill) {
							continue;
						}
						
						// Undiscovered cells always use the non-x-ray tiles; discovered closed
						// cells use x-ray tiles in debug view.
						if (cursorCell.isDiscovered()) {
							if (restrict) {
								if (debugEnabled && !cursorCell.isOpen()) {
									tile = World.getBlockedCursorTileXray();
								} else {									
									tile = World.getBlockedCursorTile(cursorCell.isOpen());
								}
							} else {
								if (debugEnabled && !cursorCell.isOpen()) {
									tile = World.getCursorTileXray();
								} else {																		
									tile = World.getCursorTile(cursorCell.isOpen());
								}
							}
						} else {
							if (restrict) {
								tile = World.getBlockedCursorTile(false);
							} else {
								tile = World.getCursorTile(false);
							}
						}
						// The tile is placed at the cell's screen position, bottom-aligned using
						// its height and offsets; baseY already includes the +32 floor offset from
						// renderWorld.
						rx = baseX + ((x + y) << 5) + tile.getOffsetX();
						ry = baseY - ((x - y) << 4) - tile.getHeight() - tile.getOffsetY() + 32;																							
						currentTexture = GLRenderer.bindTexture(tile, currentTexture);
						GLRenderer.drawQuad(rx, ry, rx + tile.getWidth(), ry + tile.getHeight(), tile.getU1(), tile.getV1(), tile.getU2(), tile.getV2(), Cell.getDepth(x, y, sz));				
					}
				}
			}
		}

		GLRenderer.end();
	}
	
	/**
	 * Builds the tooltip for the pointer cell and draws it. Lines are a title (zone, stockpile,
	 * special terrain or terrain), then item or building and container contents, then one or more
	 * lines per living on the cell. names and colors are parallel lists with one colour per line.
	 */
	private static void showTooltip(int x, int y, Point3D pointer) {
		int i;
		Cell c;
		ColorGL cl;
		Stockpile s;
		String name = null;
		Container cont;
		ArrayList<String> contents;
		Zone zone;
		ZoneType zt;
		Citizen ce;
			
		ArrayList<LivingEntity> occupants;
		ArrayList names = new ArrayList();
		ArrayList colors = new ArrayList();
		
		c = World.getCell(pointer);
		
		if (c.isDiscovered()) {
			if (c.hasZone()) {
				zone = Zone.getZone(c.getZoneId());
				Hero h;
				if (zone != null) {
					zt = ZoneRegistry.getZoneType(zone.getTypeId());
					// Personal and hero room zones are titled with their owner's name; barracks
					// with their group's name if the group id is 0..7. Otherwise the zone's
					// toString is used.
					if (zt.getKind() == ZoneType.PERSONAL) {
						i = ((ZonePersonal) zone).getOwnerId();
						if (i != -1) {
							ce = (Citizen) World.getLivingEntity(i);
							if (ce != null) {
								StringBuffer sb = new StringBuffer(Localizer.get("Zone.6"));
								sb.append(ce.getCitizenData().getName());
								sb.append(Localizer.get("Zone.7"));
								name = sb.toString();
							}
						}
					} else if (zt.getKind() == ZoneType.HERO_ROOM) {
						i = ((ZoneHeroRoom) zone).getOwnerId();
						if (i != -1) {
							h = (Hero) World.getLivingEntity(i);
							if (h != null) {
								StringBuffer sb = new StringBuffer(Localizer.get("Zone.6"));
								sb.append(h.getHeroData().getName());
								sb.append(Localizer.get("Zone.7"));
								name = sb.toString();
							}
						}
					} else if (zt.getKind() == ZoneType.BARRACKS) {
						i = ((ZoneBarracks) zone).getGroupId();						
						if ((i != -1) && (i >= 0) && (i < 8)) {
							SoldierGroupData sgd = GameState.getGame().getSoldierGroups().getGroup(i);
							StringBuffer sb = new StringBuffer(Localizer.get("Zone.8"));
							sb.append(sgd.getName());
							sb.append(Localizer.get("Zone.9"));
							name = sb.toString();																																
						}
					}
					if (name == null) {
						name = zone.toString();
					}
					// Only the first character is upper-cased; the rest keeps its case.
					name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
				}
			} else if (c.hasStockpile()) {
				// The stockpile title is the display name of its configured type; without settings
				// or a type it adds no title.
				s = Stockpile.getStockpileAt(c.getCoordinates());
				if (s != null) {
					if ((s.getSettings() != null) && (s.getSettings().getType() != null)) {
						name = Type.getDisplayName(s.getSettings().getType()); 
					}
				}
			} else if (c.getTerrain().isSpecial()) {
				if (c.getTerrain().getSpecialKind() == 1) {
					name = SpecialTerrainType.getName();
				} else {
					name = SpecialTerrainNames.getName();
				}
			} else if (c.isOpen() && (pointer.z < World.depth - 1)) {
				name = TerrainRegistry.getTerrainType(World.getCell(pointer.x, pointer.y, pointer.z + 1).getTerrain().getTerrainId()).getName();
			} else {
				name = TerrainRegistry.getTerrainType(c.getTerrain().getTerrainId()).getName();
			}
		} else {
			// Undiscovered cells get only this line, since every later block needs the cell
			// discovered.
			name = Localizer.get("MainPanel.6");
		}
		if (name != null) {
			names.add(name);
			colors.add(ColorGL.TOOLTIP_TITLE);
		}
		
		if (c.isDiscovered()) {
			name = null;
			
			cl = null;			
			// A military item's line is tinted by its quality colour; other item lines get a null
			// colour entry.
			if (c.hasItem()) {
				if (c.getItem() instanceof MilitaryItem) {
					name = ((MilitaryItem) c.getItem()).getFullName();
					cl = new ColorGL(((MilitaryItem) c.getItem()).getQualityColor());
				} else {
					name = c.getItem().getDisplayName();
				}
			} else if (c.hasBuilding()) {
				// from here on the building's own cell is described
				c = World.getCell(c.getBuildingLocation());
				if (c.hasItem()) {
					name = c.getItem().getDisplayName();
				}
			}
			if (name != null) {
				names.add(name);
				colors.add(cl);						
			}
			
			// Contents are listed only for a placed item whose type is a container and which the
			// game knows as a container.
			if (c.hasPlacedItem() && ItemRegistry.getItemType(c.getItem().getTypeId()).isContainer()) {
				cont = GameState.getGame().getContainer(c.getItem().getId());
				if (cont != null) {
					contents = cont.getContentNames();
					for (i = 0; i < contents.size(); i++) {
						name = contents.get(i);
						names.add(name);
						colors.add(ColorGL.TOOLTIP_DETAIL);
					}
				}
			}
		}

		if (c.isDiscovered()) {
			occupants = c.getLivings();
			if (occupants != null) {
				Hero h;
				LivingType lt;
				LivingEntity occupant;
				
				for (i = 0; i < occupants.size(); i++)	{								
					occupant = occupants.get(i);
					lt = LivingRegistry.getLivingType(occupant.getTypeId());
					if (lt.getKind() == 1) {
						Citizen cv = (Citizen) occupant;
						// Soldiers in soldier state 4 with a group id of 0..7 also show the group
						// name.
						if (cv.getSoldierData().isSoldier() && (cv.getSoldierData().getState() == 4) && (cv.getSoldierData().getGroupId() >= 0) && (cv.getSoldierData().getGroupId() < 8)) {
							name = cv.getCitizenData().getName() + " (" + cv.getLivingData().getLevel() + ") (" + GameState.getGame().getSoldierGroups().getGroup(cv.getSoldierData().getGroupId()).getName() + ")";
							names.add(name);
							colors.add(ColorGL.TOOLTIP_LIVING);
						} else {						
							name = cv.getCitizenData().getName() + " (" + cv.getLivingData().getLevel() + ")";
							names.add(name);
							colors.add(ColorGL.TOOLTIP_LIVING);
						}
					} else if (lt.getKind() == 4) {
						h = (Hero) occupant;
						name = h.getHeroData().getName() + " (" + occupant.getLivingData().getLevel() + ")";
						names.add(name);
						colors.add(ColorGL.TOOLTIP_LIVING);
						name = Localizer.get("Hero.4") + h.getExperienceData().getLevel() + " (" + h.getExperienceData().getExperience() + Localizer.get("Hero.5") + h.getExperienceData().getProgressPercent() + "%)";
						names.add(name);
						colors.add(ColorGL.TOOLTIP_TITLE);
						MilitaryItem thing;
						if ((thing = h.getEquipment().getHandsItem()) != null) {
							name = ItemRegistry.getItemType(thing.getTypeId()).getName();
							names.add(name);
							colors.add(ColorGL.TOOLTIP_DETAIL);
						}
						if ((thing = h.getEquipment().getHeadItem()) != null) {
							name = ItemRegistry.getItemType(thing.getTypeId()).getName();
							names.add(name);
							colors.add(ColorGL.TOOLTIP_DETAIL);
						}
						if ((thing = h.getEquipment().getChestItem()) != null) {
							name = ItemRegistry.getItemType(thing.getTypeId()).getName();
							names.add(name);
							colors.add(ColorGL.TOOLTIP_DETAIL);
						}
						if ((thing = h.getEquipment().getLegsItem()) != null) {
							name = ItemRegistry.getItemType(thing.getTypeId()).getName();
							names.add(name);
							colors.add(ColorGL.TOOLTIP_DETAIL);
						}
						if ((thing = h.getEquipment().getFeetItem()) != null) {
							name = ItemRegistry.getItemType(thing.getTypeId()).getName();
							names.add(name);
							colors.add(ColorGL.TOOLTIP_DETAIL);
						}
					} else if (lt.getFixedName() != null) {
						name = occupant.getLivingData().getName();
						names.add(name);
						colors.add(ColorGL.TOOLTIP_LIVING);
					} else {
						name = occupant.getLivingData().getName() + " (" + occupant.getLivingData().getLevel() + ")";
						names.add(name);
						colors.add(ColorGL.TOOLTIP_LIVING);
					}
					
					// All effects go on one line, joined with ", ".
					if (occupant.getLivingData().getEffects().size() > 0) {
						StringBuffer sb = new StringBuffer();						
						for (int z = 0; z < occupant.getLivingData().getEffects().size(); z++) {
							sb.append(EffectRegistry.getEffectType(occupant.getLivingData().getEffects().get(z).getEffectId()).getName());
							if (z + 1 < occupant.getLivingData().getEffects().size()) {
								sb.append(", ");
							}
						}
						name = Localizer.get("LivingEntity.7") + sb.toString();
						names.add(name);
						colors.add(ColorGL.TOOLTIP_EFFECTS);
					}
				}
			}
		}
		
		// The box opens 64 px to the right of the cell's screen position.
		drawTooltipBox(x, y, viewWidth, viewHeight, 64, names, colors);
	}

	/**
	 * Draws a tooltip frame sized to the widest line and the line count, then the text, with array
	 * and color read as parallel lists of strings and ColorGL. An empty list draws nothing. The
	 * box moves left or up to stay inside maxX and maxY.
	 */
	public static void drawTooltipBox(int x, int y, int maxX, int maxY, int offsetX, ArrayList array, ArrayList color) {
		int i, br, bx, by, j, w;
		
		if (array.size() > 0) {
			w = TextMetrics.getWidth((String) array.get(0));
			for (i = 1; i < array.size(); i++) {
				int temp = TextMetrics.getWidth((String) array.get(i));
				if (w < temp) {
					w = temp;
				}
			}
			bx = x + offsetX;
			by = y;
			// Each line takes lineHeight + 5 px with no gap after the last; three lines at
			// lineHeight 12 give 3 * 17 - 5 = 46.
			br = array.size() * (TextMetrics.lineHeight + 5) - 5;
			
			// flip to the left of the pointer when the box would leave the screen
			if (bx + w >= maxX) {
				// Moving left puts the box's right edge at the pointer: bx = x + offsetX - w -
				// offsetX = x - w, clamped at 0.
				bx = bx - w - offsetX;
				if (bx < 0) {
					bx = 0;
				}				
			}
			// The box is raised until its bottom meets maxY; with y 580, height 46 and maxY 600,
			// by becomes 554.
			if (y + br >= maxY) {
				by = y - (y + br - maxY);
			}
			
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
			// The frame and the text are drawn as two quad batches, since each needs its own
			// texture bound.
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, PanelOverlay.tooltipFrame.getTextureId());
			GLRenderer.begin(GL11.GL_QUADS);
			GLRenderer.drawQuad(bx, by, bx + w, by + br, PanelOverlay.tooltipFrame.getU1(), PanelOverlay.tooltipFrame.getV1(), PanelOverlay.tooltipFrame.getU2(), PanelOverlay.tooltipFrame.getV2());
			GLRenderer.end();

			GL11.glBindTexture(GL11.GL_TEXTURE_2D, GameState.fontTexture);
			GLRenderer.begin(GL11.GL_QUADS);
			for (j = 0; j < array.size(); j++) {
				GLRenderer.drawText((String) array.get(j), bx, by + j * (TextMetrics.lineHeight + 5), (ColorGL) color.get(j));
			}
			GLRenderer.end();		
		}		
	}
	
	/**
	 * Sends a map click to the current action. Nothing happens while a modal is open, when the
	 * point is off the grid, or outside game state 1.
	 */
	public static void onClick(int x, int y) {
		if (PanelOverlay.modal != null) {
			return;
		}
		Point3D viewPoint = GameState.getGame().getViewPoint();
		Point3D cursor = screenToCell(x, y, viewPoint.x, viewPoint.y, viewPoint.z);
	
		if (cursor == null) {
			return;
		}
		
		if (GameState.getState() == 1) {			
			GameState.getCurrentAction().onCellClicked(cursor);
		}
	}
	
	/**
	 * Turns a screen point into a cell on level sz at the view point, or returns null when the
	 * cell lies outside the 200 by 200 grid. Trace at 1024 by 600 (originOffsetX -1, originOffsetY
	 * 17): pixel (544, 320) gives y 288, x-offset (272 - 288) / 32 = 0 moved to -1, y-offset (272
	 * + 288) / 32 = 17, so the cell is (sx, sy).
	 */
	private static Point3D screenToCell(int x, int y, int sx, int sy, int sz) {
		// The 32 px shift matches the floor height, where the terrain pass draws floors.
		y -= 32;
		int cellOffsetX = (x / 2 - y ) / 32;
		// Java division rounds toward zero, so a negative sum is moved down by one; the y offset
		// needs no such step.
		if ((x / 2 - y) < 0) {
			cellOffsetX--;
		}
		int cellOffsetY = (x / 2 + y ) / 32;
		Point3D position = new Point3D(sx + cellOffsetX - originOffsetX, sy + cellOffsetY - originOffsetY, sz);
		if ((position.x < 0) || (position.x >= 200) || (position.y < 0) || (position.y >= 200)) {
			return null;
		}
		
		return position;
	}
	
	/**
	 * Builds the right-click menu for the map cell under (x, y). Returns null over an interface
	 * panel, off the grid, or when no filler adds an item.
	 */
	public static ContextMenu buildContextMenu(int x, int y) {
		int i;
		
		i = GameState.getInterface().getPanelAt(x, y);
		if (i != 0) {
			return null;
		}

		Point3D viewPoint = GameState.getGame().getViewPoint();
		Point3D cursor = screenToCell(x, y, viewPoint.x, viewPoint.y, viewPoint.z);
	
		if (cursor == null) {
			return null;
		}
		
		SmartMenu contextMenu = new SmartMenu();
		Cell targetCell;
		
		targetCell = World.getCells()[cursor.x][cursor.y][cursor.z];
		
		if (targetCell.isDiscovered()) {
			// The fillers run in this order, so living entries come first and zone entries last;
			// an undiscovered cell gets no entries.
			LivingEntity.fillContextMenu(targetCell, contextMenu);
			Terrain.fillContextMenu(targetCell, contextMenu);
			Building.fillContextMenu(targetCell, contextMenu);
			Item.fillContextMenu(targetCell, contextMenu);
			Stockpile.fillContextMenu(targetCell, contextMenu);
			Zone.fillContextMenu(targetCell, contextMenu);
		}
		
		if (contextMenu.getItems().size() > 0) {			
			// The close entry is appended last, and only when there is something else to show.
			contextMenu.addItem(new SmartMenu(2, Localizer.get("MainPanel.57"), null, "CLOSECONTEXT", null));
			
			ContextMenu cm = new ContextMenu();
			// The menu opens 16 px right of the click.
			cm.setX(x + 16);
			cm.setY(y);
			cm.setMenu(contextMenu);
			
			return cm;
		}
		
		return null;
	}
	
	/**
	 * Stores the screen size and derives the window width, the view point's screen position and
	 * the origin offsets that screenToCell uses; it must run before anything is drawn or clicked.
	 */
	public static void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		visibleRange = (viewWidth / 64) + (viewHeight / 32) + 2;
		// scrollX snaps the middle to a 64 px step and scrollY to a 32 px step minus 16. For 1024
		// by 600 this gives 512 and 9 * 32 - 16 = 272.
		scrollX = (viewWidth / 2 / 64) * 64;
		scrollY = ((viewHeight / 2 / 32) * 32) - 16;
		// For 1024 by 600: originOffsetX = (256 - 288) / 32 = -1 and originOffsetY = (256 + 288) /
		// 32 = 17.
		originOffsetX = (((scrollX / 2) - (scrollY + 16)) / 32);
		originOffsetY = (((scrollX / 2) + (scrollY + 16)) / 32);
	}
	
	public static void clearState() {
	}
	
}
