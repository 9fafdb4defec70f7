package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Animated sprite node: plays frame sequences as the game ticks,
// draws attached child nodes, floating texts and labels
public final class AnimatedNode
{
	public static byte dirUp = 2,
						   dirDown = 4,
						   dirLeft = 6,
						   dirRight = 7;
	// sprite set containing animation frames
	public ModelFile spriteSet;
	// installed as MapLayer.tileSet while this node renders
	public Widget layer;
	// floating texts like damage numbers
	private Vector particles;
	// table of frame sequences, one per animation
	private Sprite[] sprites;
	// the sequence currently playing
	public Sprite currentSprite;
	// index of the current animation in sprites
	public int state;
	// which frame in the sequence we're on
	public int frameIndex;
	// state to switch to after current sequence finishes
	// -1 means nothing, -10 marks for removal, -11 means removed
	public int pendingState;
	// tick counter for advancing frames
	private int frameTick;

	// nodes drawn and updated along with this one
	public Vector children;
	// extra node drawn after the children; dropped when ProgressBar.duration < 0
	public AnimatedNode parent;

	// labels drawn above the sprite
	public Vector labels;

	public boolean holdLastFrame;

	public AnimatedNode()
	{
		particles = null;
		frameIndex = 0;
		pendingState = -1;
		children = new Vector(1);
		holdLastFrame = false;
	}

	public final void ensureLayer()
	{
		if (layer != null)
		{
			return;
		}

		layer = new Widget();
		layer.init();
	}

	// attach sprite set and grab first animation
	public final void setSpriteSet(ModelFile modelFile)
	{
		if (modelFile == null)
		{
			return;
		}

		spriteSet = modelFile;
		sprites = spriteSet.actions;
		if (sprites == null)
		{
			return;
		}
		// Assumes actions has at least one entry.
		currentSprite = spriteSet.actions[0];
	}

	public final void draw(Graphics graphics, int x, int y, boolean flipped)
	{
		render(graphics, x, y, flipped, true);
	}

	// tick particle lifetimes
	public final void updateParticles()
	{
		int i;
		FloatingText particle;
		if (particles == null)
		{
			return;
		}
		// removal steps the index back so no particle is skipped
		i = particles.size();
		// A particle's age sits in align; it moves only while align is 1 to 3 and is dropped once
		// align reaches maxChars.
		for (int i2 = 0; i2 < i; i2++)
		{
			particle = (FloatingText) particles.elementAt(i2);
			particle.align++;
			if (particle.align < 4)
			{
				// With the spawn values offsetY -30, spacing 2, reserved 2 and offsetX 20, it ends
				// at offsetY -36 and offsetX 26.
				particle.offsetY -= particle.spacing;
				particle.offsetX += particle.reserved;
			}
			// lifetime reached, drop it
			if (particle.align >= particle.maxChars)
			{
				particles.removeElementAt(i2);
				i2--;
				i--;
			}
		}
	}

	// draw sprite + children + particles at pixel coords
	// flipped = mirror horizontally when facing left
	public final void render(Graphics graphics, int x, int y, boolean flipped, boolean drawLabels)
	{
		// Swap this node's layer into the shared MapLayer.tileSet for the whole draw; the old
		// value is restored at the end, so nested children restore their parent's layer in turn.
		Widget tileSet = MapLayer.tileSet;
		MapLayer.tileSet = layer;
		if (currentSprite != null)
		{
			if (currentSprite.frames.length != 0)
			{
				// An out-of-range frameIndex draws a fixed text marker instead of throwing.
				if (frameIndex >= currentSprite.frames.length)
				{
					graphics.drawString("AIOFBE", x, y, 0);
				} else
				{
					currentSprite.frames[frameIndex].draw(graphics, x, y, 0, flipped);
				}
			}
		}
		if (drawLabels)
		{
			drawLabels(graphics, x, y);
		}
		// draw every child node recursively
		int n = children.size();
		for (int i = 0; i < n; i++)
		{
			((AnimatedNode) children.elementAt(i)).draw(graphics, x, y, flipped);
		}
		if (parent != null)
		{
			parent.draw(graphics, x, y, flipped);
		}
		// draw particles on top
		if (particles != null)
		{
			int i = particles.size();
			for (int i2 = 0; i2 < i; i2++)
			{
				FloatingText particle = (FloatingText) particles.elementAt(i2);
				// Style 6 texts get the same vertical offset as labels.
				if (particle.style == 6 && currentSprite != null)
				{
					particle.drawLabel(graphics, x, y + currentSprite.speed, flipped);
				} else
				{
					particle.drawLabel(graphics, x, y, flipped);
				}
			}
		}
		// Must run after every child and particle draw, or later nodes would render with this
		// node's layer.
		MapLayer.tileSet = tileSet;
	}

	// draw name labels with small icons above
	public final void drawLabels(Graphics graphics, int x, int y)
	{
		if (labels == null || labels.size() == 0)
		{
			return;
		}
		// offset labels above the sprite head
		if (currentSprite != null)
		{
			y += currentSprite.speed;
		} else
		{
			y -= 10;
		}
		int n = labels.size();
		// Labels stack upward, so the last one sits at y; with 3 labels the first starts 2
		// lineHeights above.
		int drawY = y - (n - 1) * GraphicUtil.lineHeight;
		int drawX = x - 5;
		for (int i = 0; i < n; i++)
		{
			ItemInfo label = (ItemInfo) labels.elementAt(i);
			int textX = drawX + SpriteDrawer.drawSprite(label.kind, graphics, drawX - label.slot, drawY - 4, -1, label.count, label.quality, true);
			// A black copy one pixel down-right gives the text a shadow.
			graphics.setColor(0);
			graphics.drawString(label.itemName, textX + 1, drawY + 1, label.count);
			graphics.setColor(label.color);
			graphics.drawString(label.itemName, textX, drawY, label.count);
			drawY += GraphicUtil.lineHeight;
		}
	}

	// tick children, drop removed ones, advance frames
	public final void update()
	{
		if (children != null)
		{
			int n = children.size();
			for (int i = 0; i < n; i++)
			{
				AnimatedNode child = (AnimatedNode) children.elementAt(i);
				child.update();
				// Children are updated before the check, so one that just finished its removal
				// pass is dropped in the same tick.
				if (child.pendingState == -11)
				{
					children.removeElementAt(i);
					n--;
					i--;
				}
			}
		}
		if (parent != null)
		{
			parent.update();
			// The parent is updated once more before being detached.
			if (ProgressBar.duration < 0 && parent != null)
			{
				parent = null;
			}
		}
		if (currentSprite == null || currentSprite.frames == null || currentSprite.frames.length == 0)
		{
			return;
		}
		// safety: frameIndex out of bounds = reset
		if (frameIndex >= currentSprite.frames.length)
		{
			frameIndex = 0;
			return;
		}
		frameTick++;
		// advance to next frame when tick count reached
		if (frameTick >= currentSprite.frames[frameIndex].duration)
		{
			frameIndex++;
			frameTick = 0;
			if (frameIndex >= currentSprite.frames.length)
			{
				// last frame played, decide what's next
				if (holdLastFrame)
				{
					// Held sequences stay on their last frame and never reach the pendingState
					// handling.
					frameIndex--;
					return;
				}
				if (pendingState != -11)
				{
					// -10 plays one more full pass, becomes -11, then loops at frame 0 until a
					// parent removes it.
					if (pendingState == -10)
					{
						pendingState = -11;
					} else if (pendingState != -1)
					{
						state = pendingState;
						pendingState = -1;
						applyState();
						return;
					}
				}
				frameIndex = 0;
			}
		}
	}

	// change state + reset to frame 0
	public final void setState(int newState)
	{
		// Setting the same state does not restart the animation.
		if (newState == state)
		{
			return;
		}
		state = newState;
		applyState();
	}

	// grab the right sprite from spriteSet for current state
	// an out-of-range state is reset to 0 without switching sprites
	public final void applyState()
	{
		if (sprites == null)
		{
			return;
		}
		// An out-of-range state keeps the old sprite and frame position.
		if (state >= sprites.length || state < 0)
		{
			state = 0;
			return;
		}
		currentSprite = sprites[state];
		frameIndex = 0;
		frameTick = 0;
		holdLastFrame = false;
	}

	// add visual particle to this node
	private void addParticle(FloatingText floatingText)
	{
		if (particles == null)
		{
			particles = new Vector();
		}
		particles.addElement(floatingText);
	}

	// create a floating label with custom style
	public final FloatingText spawnEffect(String str, byte style)
	{
		FloatingText floatingText = new FloatingText();
		floatingText.text = str;
		floatingText.style = style;
		floatingText.offsetY = -30;
		floatingText.offsetX = 20;
		floatingText.spacing = 2;
		floatingText.reserved = 2;
		addParticle(floatingText);
		return floatingText;
	}

	// default style effect (number pops up)
	public final FloatingText spawnDefaultEffect(String str)
	{
		FloatingText floatingText = new FloatingText();
		floatingText.text = str;
		floatingText.style = 5;
		floatingText.offsetY = -30;
		floatingText.offsetX = 20;
		floatingText.reserved = 2;
		floatingText.spacing = 2;
		addParticle(floatingText);
		return floatingText;
	}

	// add label drawn above the sprite
	public final void addLabel(ItemInfo label)
	{
		label.slot = GraphicUtil.measureText(label.itemName) / 2;
		if (labels == null)
		{
			labels = new Vector(1);
		}
		labels.addElement(label);
	}

	// remove all labels
	public final void clearLabels()
	{
		if (labels == null)
		{
			return;
		}
		labels.removeAllElements();
	}

	// pick the state for the current direction,
	// adding 15 when GameItemManager.canEquipSlot accepts the character
	public final void setStateForTarget(Character character)
	{
		byte b;
		// Adding 15 keeps the direction readable: 15, 16, 17 give state % 3 of 0, 1, 2.
		int newState = b = getDirection();
		if (GameItemManager.canEquipSlot(character))
		{
			newState += 15;
		}
		setState(newState);
	}

	// play the second pose state for the current direction once,
	// then fall back to the plain direction state
	public final void queueTransition()
	{
		byte dir = getDirection();
		// Set before setState, which leaves pendingState alone; direction 1 plays state 12 once,
		// then returns to state 1.
		pendingState = getDirection();
		setState(9 + (dir << 1) + 1);
	}

	// switch to the pose state for current direction
	// holdLastFrame keeps it on its last frame once played
	public final void holdState()
	{
		// Direction 1 gives state 11, whose getDirection is (11-9)/2 = 1.
		setState((getDirection() << 1) + 9);
		holdLastFrame = true;
	}

	// pull facing direction from animation state
	// pose states 9-14: direction = (state-9)/2
	// all other states: direction = state % 3
	public final byte getDirection()
	{
		if (state > 8 && state < 15)
		{
			return (byte) ((state - 9) / 2);
		}
		return (byte) (state % 3);
	}
}
