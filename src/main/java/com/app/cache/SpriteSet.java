/*
 * Loads a sprite's images and binary animation data, keeps both in static 25-slot caches keyed by
 * path, and plays and draws the animation piece by piece. load fetches images through loadImage
 * and data through loadData, then parses frame groups, per-image cell rectangles and parts, where
 * each part is a list of placed pieces with a body box and an optional attack box. setGroup and
 * setFrame pick the current frame, and each draw call steps through that frame's entries, chooses
 * a part and blits its pieces with drawPart. isInView and collidesWith combine posX/posY with the
 * parts' boxes. The static ready flag is shared by every instance; any load failure clears it, and
 * load copies it into loaded.
 */
package com.app.cache;

import com.galvilin.ActorList;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSet extends GameGlobals {
	private Image[] images;
	/**
	 * Source rectangles indexed as [image][cell]; a piece code picks the image and the cell.
	 */
	private ShortRect[][] cells;
	private FrameGroup[] groups;
	private Grid[] parts;
	private byte cellRows;
	private FrameGroup currentGroup;
	private ShortBlock currentFrame; // 当前帧
	public Grid currentPart;
	/**
	 * Index into currentFrame.data; each entry holds a part index in value/100 and a duration in
	 * draw calls in value%10.
	 */
	public byte sequenceIndex; // 当前序列索引
	public byte frameIndex = 0; // 帧索引
	private static byte imageCount;
	private static byte dataCount;
	/**
	 * Parallel key and image tables; imageCount marks how many leading slots are filled.
	 */
	private static String[] imageKeys = new String[25];
	private static Image[] imageCache = new Image[25];
	private static byte[][] dataCache = new byte[25][];
	private static String[] dataKeys = new String[25];
	private byte frameTick = 0; // 帧计数
	public int hp, attack;	
	private int tickOffset = 0;	
	private static boolean drawInit = false;
	private static boolean debugFlag = false;
	public byte drawOrder;
	private static boolean useDirectGraphics = false;
	private static String resourcePath = "/res";
	
	/**
	 * Static, so shared by all sprites; load sets it true, and loadImage, loadData and
	 * readResource clear it on failure.
	 */
	private static boolean ready;
	public boolean loaded;
	
	public final void load(String[] imageNames, String dataPath, ResourcePack resourcePack, int mode) {
		ready = true;
		this.images = new Image[imageNames.length];
		for(int i=0; i < this.images.length; i++) {
			this.images[i] = loadImage(imageNames[i], resourcePack, 0);
		}
		byte[] data = loadData(dataPath, resourcePack);
		if(data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				// The first byte is read and ignored.
				dis.readByte();
				// Must equal imageNames.length, as checked once parsing ends.
				this.cellRows = dis.readByte();
				byte groupLength = dis.readByte();
				this.groups = new FrameGroup[groupLength];
				int i, j;
				for(i=0; i < groupLength; i++) {
					// Read as a signed byte, so a group holds at most 127 frames; a negative count
					// makes the array allocation throw, and the catch clears ready.
					short groupDataLength = (short)dis.readByte(); // 获取动画组数据长度
					this.groups[i] = new FrameGroup();
					this.groups[i].index = i;
					this.groups[i].frames = new ShortBlock[groupDataLength];
					for(j=0; j < groupDataLength; j++) {
						byte dataLength = dis.readByte();
						this.groups[i].frames[j] = new ShortBlock(dataLength);
						for(int k=0; k < this.groups[i].frames[j].data.length; k++) {
							this.groups[i].frames[j].data[k] = dis.readShort();
						}
					}
				}
				short[] cellRowCounts = new short[this.cellRows];
				this.cells = new ShortRect[this.cellRows][];
				for(i=0; i < this.cellRows; i++) {
					cellRowCounts[i] = dis.readShort();
					this.cells[i] = new ShortRect[cellRowCounts[i]];
					for(j=0; j  < cellRowCounts[i]; j++) {
						this.cells[i][j] = new ShortRect();
						// Three decimal fields packed in one int, e.g. 32016008 gives x 8, y 16
						// and width 32, so x and y must stay below 1000.
						int c = dis.readInt();
						this.cells[i][j].x = (short) (c % 1000);
						this.cells[i][j].y = (short) ((c / 1000) % 1000);
						this.cells[i][j].width = (short) (c / 1000000);
						this.cells[i][j].height = dis.readShort();
					}
				}
				short arrLength = dis.readShort();
				this.parts = new Grid[arrLength];
				for(i=0; i < arrLength; i++) {
					short gridLength = dis.readShort();
					this.parts[i] = new Grid(gridLength);
					for(j=0; j < this.parts[i].size; j++) {
						this.parts[i].pieceX[j] = dis.readShort();
						this.parts[i].pieceY[j] = dis.readShort();
						this.parts[i].pieceCodes[j] = dis.readShort();
					}
					// hasAttackBox为true时接着读出攻击范围
					this.parts[i].hasAttackBox = dis.readBoolean();
					if(this.parts[i].hasAttackBox) {
						this.parts[i].attackBox = new ShortRect();
						this.parts[i].attackBox.x = dis.readShort();
						this.parts[i].attackBox.y = dis.readShort();
						this.parts[i].attackBox.width = dis.readShort();
						this.parts[i].attackBox.height = dis.readShort();
					}
					// Every part carries a body box, read whether or not an attack box was
					// present.
					this.parts[i].bodyBox.x = dis.readShort();
					this.parts[i].bodyBox.y = dis.readShort();
					this.parts[i].bodyBox.width = dis.readShort();
					this.parts[i].bodyBox.height = dis.readShort();
				}
				dis.close();
				bais.close();
			} catch (Exception e) {
				ready = false;
			}					
		} else {
			ready = false;
		} 	
		// Checked even after a clean parse, so a count mismatch still marks the load as failed.
		if(this.cellRows != imageNames.length) {
			ready = false;
			System.out.println("资源图片的数量有问题"+ dataPath);
		}			
		if(ready) {
			// Selects group 0 and keeps the existing frameIndex, clamped, and sets part 0 so hit
			// and view queries work before the first draw.
			this.setGroup(0);
			this.currentPart = this.parts[0];
		}
		this.loaded = ready;
	}
	
	public static void enableDirectGraphics(boolean enable) {
		useDirectGraphics = enable;
	}
	
	private int hitMargin = 40;
	
	/**
	 * 设置碰撞范围的扩大
	 * @param margin
	 */
	public final void setHitMargin(int margin) {
		hitMargin = margin;
	}
	
	private boolean frameChanged = false;
	
	/**
	 * 是否发生了切换
	 */
	public final boolean isFrameChanged() {
		return frameChanged;
	}
	
	/**
	 * 是不是最后一帧
	 * @return
	 */
	public final boolean isLastFrame() {
		// Compares the position within the current frame's entry sequence, not frameIndex within
		// the group.
		if(sequenceIndex >= this.currentFrame.data.length - 1) {
			return true;
		} 
		return false;
	}
	
	public final int getFrameCount() {
		return this.currentGroup.frames.length;
	}
	
	public final int getGroupIndex() {
		return this.currentGroup.index;
	}
	
	/**
	 * 当前块的碰撞矩形宽度
	 */
	public final int getHitWidth() {
		return this.currentPart.bodyBox.width;
	}
	
	/**
	 * 当前块的碰撞矩形高度
	 */
	public final int getHitHeight() {
		return this.currentPart.bodyBox.height;
	}
	
	public int posX;
	public int posY;
	public int id;
	public int actorKind = 0;
	public byte type = 0;

	/**
	 * 1.根据当前动画组的 序列索引确定当前帧的信息 2.调用画碎图的方法
	 * 
	 * @param gc
	 * @param x
	 * @param y
	 */
	public final void draw(Graphics gc, int x, int y) {
		if(this.currentFrame == null) {
			return;
		}
		// frameTick counts draw calls spent on the current entry.
		frameTick++;
		// setFrame may switch to a shorter sequence, so the index is pulled back into range before
		// it is used.
		if(sequenceIndex > this.currentFrame.data.length - 1) {
			sequenceIndex = 0;
		}
		frameChanged = false;
		// Entry 305 means part 3 held for 5 calls; on the fifth call the index advances, wraps to
		// 0 past the end, and the tick restarts at 0.
		if(frameTick >= this.currentFrame.data[sequenceIndex] % 10) {
			sequenceIndex++;		
			if(sequenceIndex > this.currentFrame.data.length - 1) {
				sequenceIndex = 0;		
			}	
			frameTick = 0;
		}
		// True on the call just before the next advance; with a next duration of 1 it is already
		// true on the advancing call.
		if(frameTick == (this.currentFrame.data[sequenceIndex] % 10) - 1) {
			frameChanged = true;
		}
		currentPart = parts[currentFrame.data[sequenceIndex] / 100];
		if (currentPart != null && images != null) {
			for (short i = 0; i < currentPart.size; i++) {
				// Piece code 1523 means cell 15 of image 2 drawn with transform 3.
				int imageIndex = currentPart.pieceCodes[i] / 10 % 10; // 第几张图片
				int cellIndex = currentPart.pieceCodes[i] / 100; // 第几个碎图块
				int transform = currentPart.pieceCodes[i] % 10; // 变换方式
				int dx = x + currentPart.pieceX[i];
				int dy = y + currentPart.pieceY[i];
				ShortRect cell = cells[imageIndex][cellIndex];
				// The transform goes to drawRegion as a MIDP Sprite transform code from 0 to 7.
				drawPart(gc, images[imageIndex], cell.x, cell.y, cell.width, cell.height, transform, dx, dy);
			}
		}
	}

	/**
	 * 设置当前动画组
	 * 
	 * @param groupIndex
	 */
	public final void setGroup(int groupIndex) {
		// groups stays null when the data failed to load, and any call is then ignored.
		if (this.groups == null) {
			return;
		}
		if (groupIndex > groups.length - 1) {
			groupIndex = groups.length - 1;
		}
		if (groupIndex < 0) {
			groupIndex = 0;
		}
		this.currentGroup = this.groups[groupIndex];
		// frameIndex is kept across group changes and clamped to the new group's frame count;
		// sequenceIndex and frameTick are not reset here.
		if (frameIndex > this.currentGroup.frames.length - 1) {
			frameIndex = (byte) (this.currentGroup.frames.length - 1);
		}
		if (frameIndex < 0) {
			frameIndex = 0;
		}
		this.currentFrame = this.currentGroup.frames[frameIndex];
	}

	public final void reset(int frameIndex, int groupIndex) {
		// The group is set first so setFrame clamps against the new group's frame count.
		setGroup(groupIndex);
		setFrame(frameIndex);
	}

	/**
	 * 设置当前帧
	 * 
	 * @param frameIndex
	 */
	public final void setFrame(int frameIndex) {
		// Needs a current group, which only a successful load or setGroup provides.
		if (frameIndex > this.currentGroup.frames.length - 1) {
			frameIndex = this.currentGroup.frames.length - 1;
		}
		if (frameIndex < 0) {
			frameIndex = 0;
		}
		this.frameIndex = (byte) frameIndex;
		this.currentFrame = this.currentGroup.frames[this.frameIndex];

	}

	/**
	 * 画图片中的一块碎图
	 * @param gc
	 * @param resource 图片
	 * @param x 碎图在图片中的x
	 * @param y 碎图在图片中的y
	 * @param width
	 * @param height
	 * @param transform 变换方式
	 * @param dx
	 * @param dy
	 */
	public static void drawPart(Graphics gc, Image resource, int x, int y, int width, int height, int transform, int dx, int dy) {
		if (resource != null && width - x <= resource.getWidth()
				&& height - y <= resource.getHeight() && x >= 0 && y >= 0) {
			// surface clip
			if (transform < 4) {
				gc.setClip(dx, dy, width, height);
				gc.clipRect(dx, dy, width, height);
			} else {
				gc.setClip(dx, dy, height, width);
				gc.clipRect(dx, dy, height, width);
			}
			if(!useDirectGraphics) {
				// Anchor 0 is treated by MIDP as top-left.
				gc.drawRegion(resource, x, y, width, height, transform, dx, dy,
						0);
			} else {
				// The whole image is drawn, offset so the cell lands at dx,dy, and the clip hides
				// the rest; when flipped, the offset counts from the far edge, e.g. image width
				// 100 with cell x 10 and width 20 gives dx - 70 for a horizontal flip.
				DirectGraphics dg = DirectUtils.getDirectGraphics(gc);
				switch (transform) {
		        case 1:
		            dg.drawImage(resource, dx - x, dy - (resource.getHeight() - height - y), 0, DirectGraphics.FLIP_VERTICAL);
		            break;
		        case 2:
		            dg.drawImage(resource, dx - (resource.getWidth() - width - x), dy - y, 0, DirectGraphics.FLIP_HORIZONTAL);
		            break;
		        case 3:
		            dg.drawImage(resource, dx - (resource.getWidth() - width - x), dy - (resource.getHeight() - height - y), 0, 180);
		            break;
		        case 4:
		            dg.drawImage(resource, dx - y, dy - x, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
		            break;
		        case 5:
		            dg.drawImage(resource, dx - (resource.getHeight() - height - y), dy - x, 0, 270);
		            break;
		        case 6:
		            dg.drawImage(resource, dx - y, dy - (resource.getWidth() - width - x), 0, 90);
		            break;
		        case 7:
		            dg.drawImage(resource, dx - (resource.getHeight() - height - y), dy - (resource.getWidth() - width - x), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
		            break;
		        default:
		            dg.drawImage(resource, dx - x, dy - y, 0, 0);
				}
			}
			// The clip goes back to the full screen so later drawing is not cut to this cell.
			gc.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * 判断是不是在世界地图显示之内
	 * @return
	 */
	public final boolean isInView() {
		// Uses part 0's body box whatever part is current, widened on each side by hitMargin.
		int x = this.posX + hitMargin + this.parts[0].bodyBox.width;
		int y = this.posY + hitMargin + this.parts[0].bodyBox.height;
		int n = hitMargin;
		// With margin 40, offsetX -200 and screen width 240, the sprite passes on x when posX + 40
		// + width > 200 and posX < 480.
		if (x > Math.abs(world.offsetX) && y > Math.abs(world.offsetY)) {
			if (this.posX < Math.abs(world.offsetX) + screenWidth + n
					&& this.posY < Math.abs(world.offsetY) + screenHeight + n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 碰撞检测
	 * @param target
	 * @return
	 */
	public final boolean collidesWith(SpriteSet target) {
		// Only a sprite whose current part has an attack box can hit; it is tested against the
		// target's body box.
		if ((target == null) || (target.currentPart == null)
				|| (this.currentPart == null) || (!this.currentPart.hasAttackBox)) {
			return false;
		}

		int x = this.posX + this.currentPart.attackBox.x;
		int y = this.posY + this.currentPart.attackBox.y;
		short w = this.currentPart.attackBox.width;
		short h = this.currentPart.attackBox.height;

		int x1 = target.posX + target.currentPart.bodyBox.x;
		int y1 = target.posY + target.currentPart.bodyBox.y;
		short w1 = target.currentPart.bodyBox.width;
		short h1 = target.currentPart.bodyBox.height;
		
		// 检查y轴重叠
		if (y1 + h1 >= y && y1 <= y + h) {
			// 检查x轴重叠
			if (x1 + w1 >= x && x1 <= x + w) {
				return true;
			}
		}
		return false;
	}
	
	public static void clearCache() {
		imageKeys = null;
		imageCache = null;
		dataCache = null;
		System.gc();
		// Cache tables are reallocated empty and the counts restart, so dataKeys entries get
		// overwritten as new data loads; ActorList is cleared too.
		imageKeys = new String[25];
		imageCache = new Image[25];
		dataCache = new byte[25][];
		imageCount = 0;
		dataCount = 0;
		ActorList.clear();
	}

	private static byte[] loadData(final String filePath, final ResourcePack resourcePack) {
		byte[] bytes;
		try {
			// Scans all 25 slots; empty slots are skipped before the key is compared, so stale
			// keys are never matched.
			for(int i=0; i < dataCache.length; i++) {
				if(dataCache[i] != null && filePath.compareTo(dataKeys[i]) == 0) {
					return dataCache[i];
				}
			}
			bytes = null;
			// A resource pack is tried first, then the classpath under resourcePath.
			if(resourcePack!=null) {
				bytes = resourcePack.getBytes(filePath);
			}
			if(bytes == null) {
	            bytes = readResource(resourcePath + filePath);
			}			
			if(bytes != null) {
				// New data goes in slot dataCount; filling the last slot clears ready, and storing
				// one more throws, is caught, and returns null.
				dataCache[dataCount] = bytes;
				dataKeys[dataCount] = filePath;
				dataCount++;
				if(dataCount >= dataCache.length) {
					ready = false;
					System.out.println("当前地图npc的数量种类已经上线了25");
				}
				return dataCache[dataCount-1];
			}
			return null;        
		} catch (Exception e) {
			ready = false;
			System.out.println(filePath + "--里的数据有问题");
			return null;
		}		
	}

	private static byte[] readResource(String name) {
		try {
			// Any class works for an absolute path; a missing resource gives a null stream, whose
			// exception is caught, clearing ready and returning null.
			InputStream input = "o".getClass().getResourceAsStream(name);
			int length = 0;
			// The first pass only counts bytes to size the array, and the stream is then reopened
			// to read them in full.
			while (input.read() != -1) {
				length++;
			}
			byte[] bytes = new byte[length];
			input.close();
			input = "o".getClass().getResourceAsStream(name);
			new DataInputStream(input).readFully(bytes);
			input.close();
			return bytes;
		} catch (Exception e) {
			ready = false;
			return null;
		}
	}

	private static Image loadImage(String key, ResourcePack resourcePack , int mode) {
		// Only the filled slots are searched; compareTo returning 0 means the strings are equal.
		for(int i=0; i < imageCount; i++) {			
			if(key.compareTo(imageKeys[i]) == 0) {
				return imageCache[i];
			}
		}	
		Image resource = null;
		if(resourcePack != null) {
			resource = resourcePack.getImage(key);
		}
		if(resource == null) {
			try {
				resource = Image.createImage(resourcePath + key);
			} catch (Exception e) {
				ready = false; 
			}
		}
		// Only mode 0 caches, and only while slots remain; otherwise the image is returned
		// uncached.
		if(mode == 0 && imageCount < imageCache.length) {
			imageKeys[imageCount] = key;
			imageCache[imageCount] = resource;
			imageCount++;	
		}		
		return resource;
	}
}
