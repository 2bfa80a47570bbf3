/*
 * Runs a daily prize wheel whose result is fixed before the spin. When the scene is populated, the
 * target segment index is read from StateManager. The user's swipe only sets the spin direction
 * and starting speed. onSceneTouchEvent and onUpdate share the rotation, speed and wheelState
 * fields, and wheelState drives a small state machine. A drag inside the wheel turns it by hand.
 * On release, the averaged drag speed starts an automatic spin that is steered onto the target
 * segment. The result panel then appears, and its CONTINUE button opens DailyChips.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.util.FloatMath;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.texturepack.TexturePack;
import org.andengine.util.texturepack.TexturePackLoader;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;
import org.andengine.util.texturepack.exception.TexturePackParseException;

import viral.farkle.farklemobile.components.CenteredText;
import viral.farkle.farklemobile.components.FarkleBaseGameActivity;
import viral.farkle.farklemobile.components.StyledFont;
import viral.farkle.farklemobile.components.StyledFontFactory;
import viral.farkle.farklemobile.components.StyledGameButton;
import viral.farkle.farklemobile.components.WheelOfFortuneWinnersPanel;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.sheets.wheel;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class WheelOfFortune extends FarkleBaseGameActivity implements IUpdateHandler, IOnSceneTouchListener
{
	private ITextureRegion bgTR;
	private Texture backTexture;
	private ITextureRegion backTR;
	private TexturePack texturePack;
	private TexturePackTextureRegionLibrary tpl;
	private Sound tickSound;
	private Sound rotateSound;
	private StyledFont font;
	private StyledFont chipsFont;
	private Sound farkleSound;
	private Sound wheelWinSound;
	
	 /**
	  * Prize for each of the 24 wheel segments of 15 degrees, indexed by the segment number
	  * computed in onUpdate. A 0 entry leads to the no-win texts and the farkle sound instead of
	  * chips and geysers.
	  */
	 private int[] values = { 
			 5000  ,
			 200   ,
			 100   ,
			 900   ,
			 300   ,
			 3000  ,
			 500   ,
			 600   ,
			 1000  ,
			 400   ,
			 700   ,
			 100   ,
			 2000  ,
			 0     ,
			 800   ,
			 300   ,
			 500   ,
			 900   ,
			 400   ,
			 600   ,
			 700   ,
			 4000  ,
			 800   ,
			 100   };
	private WheelOfFortuneWinnersPanel panel;
	
	@Override
	public EngineOptions onCreateEngineOptions() 
	{
		// All positions in this class use this fixed 800x480 landscape space, such as the wheel
		// center at (230, 230) and the result text column centered at x = 620.
		EngineOptions eo = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(800.0f, 480.0f), new Camera(0, 0, 800.0f, 480.0f));
		 eo.getAudioOptions().setNeedsSound(true);
		 return eo;
	}
	
	private ITextureRegion wheelTR;
	private ITextureRegion borderTR;
	private ITextureRegion bulletsTR;
	private ITextureRegion arrowTR;
	private ITextureRegion lightTR;

	private ITextureRegion logoTR;

	private ITextureRegion chipTR;

	private ITextureRegion handTR;

	private ITextureRegion petkoTR;

	private ITextureRegion photoBorderTR;

	private ITextureRegion buttonTR;

	private TiledTextureRegion geyserTR;

	
	@Override
	public void onCreateResources( OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {

		font = StyledFontFactory.createFromAsset(getFontManager(), getTextureManager(), getAssets(), "fonts/Plakata.ttf", 36, false);
		font.load();
		
		chipsFont = StyledFontFactory.createFromAsset(getFontManager(), getTextureManager(), getAssets(), "fonts/Plakata.ttf", 36, true);
		chipsFont.load();
		
		SoundFactory.setAssetBasePath("sfx/");
		SoundManager sm = this.getSoundManager();
		tickSound  = SoundFactory.createSoundFromAsset(sm, this, "final_count.ogg");
		rotateSound  = SoundFactory.createSoundFromAsset(sm, this, "wheel_rotate.ogg");
		farkleSound = SoundFactory.createSoundFromAsset(sm, this, "farkle.mp3");
		wheelWinSound = SoundFactory.createSoundFromAsset(sm, this, "wheel_win.mp3");
		
		try {
			 
			texturePack = new TexturePackLoader(getAssets(), getTextureManager()).loadFromAsset("wheel.xml", "gfx/");
			texturePack.loadTexture();
			tpl = texturePack.getTexturePackTextureRegionLibrary();
			
		} catch (TexturePackParseException e) {
			e.printStackTrace();
		}
		
		// Each region is looked up by its id in the wheel sheet, from the library set by the pack
		// load above.
		backTR = tpl.get(wheel.WHEEL_BG_ID);
		wheelTR = tpl.get(wheel.WHEEL_CIRCLE_ID);
		borderTR = tpl.get(wheel.WHEEL_BORDER_ID);
		bulletsTR = tpl.get(wheel.WHEEL_BULLETS_ID);
		arrowTR = tpl.get(wheel.WHEEL_ARROW_ID);
		lightTR = tpl.get(wheel.WHEEL_LIGHT_ID);
		logoTR = tpl.get(wheel.WHEEL_LOGO_ID);
		chipTR = tpl.get(wheel.WHEEL_CHIP_ID);
		handTR = tpl.get(wheel.WHEEL_HAND_ID);
		petkoTR = tpl.get(wheel.PETKO_ID);
		photoBorderTR = tpl.get(wheel.PHOTO_BORDER_ID);
		buttonTR = tpl.get(wheel.BUTTON_BIG_ID);
		
		geyserTR = Animations.createTiled(tpl.get(wheel.SPRITE_CHIPS_GEYSER_ID), 6, 5);
		
		try 
		{
			backTexture = new BitmapTexture(this.getTextureManager(),
					new IInputStreamOpener() {
						public InputStream open() throws IOException {
							return getAssets().open("gfx/intro_bg.png");
						}
					});
			backTexture.load();
			bgTR = TextureRegionFactory.extractFromTexture(backTexture);
		} catch (final IOException e) { 
			Debug.e(e);
		}
		
		 // If the app-wide mute flag is set, the engine master volume becomes 0; otherwise the
		 // current master volume is written back unchanged.
		 WheelOfFortune.this.getSoundManager().setMasterVolume(viral.farkle.farklemobile.managers.SoundManager.getInstance().getMuted() ?  0 : WheelOfFortune.this.getSoundManager().getMasterVolume());
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}	
	@Override
	public void onCreateScene( OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Scene scene = new Scene();
		Sprite back = new Sprite(0.0f, 0.0f, bgTR , this.getVertexBufferObjectManager());
        
		scene.setBackground(new SpriteBackground(back));
		// Routes every scene touch to onSceneTouchEvent, which turns the swipe into wheel motion.
		scene.setOnSceneTouchListener(this);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
		
	}
	@Override
	public void onPopulateScene( Scene pScene,   OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// finalPos is fixed before any spin and indexes values; onUpdate later steers the wheel so
		// that it stops on this segment.
		finalPos  = StateManager.getInstance().getWheelOfFortuneId();
		 
		Sprite  back = new Sprite(0.0f, 0.0f, backTR , this.getVertexBufferObjectManager());
		pScene.attachChild(back);
		
		// The eight lights start hidden and sit below the wheel in draw order; onUpdate places
		// them on a 196-pixel circle and chooses which ones show.
		for( int i = 0; i < 8; i++)
		{
			 Sprite light = new Sprite(0.0f, 0.0f, lightTR , this.getVertexBufferObjectManager());
			light.setVisible(false);
			 lights[i] = light; 
			pScene.attachChild(light);
		}
		
		wheell = new Sprite(0.0f, 0.0f, wheelTR , this.getVertexBufferObjectManager());
		// Rotating about the middle makes the wheel spin in place; bullets uses the same center
		// and copies the wheel's rotation every update.
		wheell.setRotationCenter(wheell.getWidth() / 2, wheell.getHeight() / 2);
		pScene.attachChild(wheell);
		
		Sprite  border = new Sprite(0.0f, 0.0f, borderTR, this.getVertexBufferObjectManager());
		pScene.attachChild(border);
		
		bullets = new Sprite(0.0f, 0.0f, bulletsTR , this.getVertexBufferObjectManager());
		bullets.setRotationCenter(bullets.getWidth() / 2, bullets.getHeight() / 2);
		pScene.attachChild(bullets);
		
		arrow = new Sprite(210.0f, 10.0f, arrowTR , this.getVertexBufferObjectManager());
		arrow.setRotationCenter(20.0f, 20.0f);
		pScene.attachChild(arrow);
		
		Sprite  chip = new Sprite(157.0f, 156.0f, chipTR, this.getVertexBufferObjectManager());
		pScene.attachChild(chip);
		
 		Sprite 	logo = new Sprite(470.0f, 20.0f, logoTR, this.getVertexBufferObjectManager());
		pScene.attachChild(logo);
		
		panel =	new WheelOfFortuneWinnersPanel(this.getVertexBufferObjectManager(), font, chipsFont, petkoTR, photoBorderTR);
		panel.setPosition(420 + 120.0f, 290);
		pScene.attachChild(panel);
		
		// Each geyser gets its own copy of the tiled region, so each animation keeps its own
		// current tile.
		geyser1 = new AnimatedSprite(160, 165, geyserTR.deepCopy(), this.getVertexBufferObjectManager());
		geyser1.setVisible(false);
		pScene.attachChild(geyser1);
		
		geyser2 = new AnimatedSprite(175, 170, geyserTR.deepCopy(), this.getVertexBufferObjectManager());
		geyser2.setVisible(false);
		pScene.attachChild(geyser2);
		
		geyser3 = new AnimatedSprite(165, 165, geyserTR.deepCopy(), this.getVertexBufferObjectManager());
		geyser3.setVisible(false);
		pScene.attachChild(geyser3);
		
		// holder groups the result texts and the CONTINUE button so that they appear together when
		// the spin stops; at that moment the winners panel is hidden.
		holder = new Entity();
		
		if(values[finalPos]==0)
		{ 
				Text text = new CenteredText( 420.0f + 200.0f , 250.0f, font, "Oh no!", this.getVertexBufferObjectManager());
				holder.attachChild(text);
				
				Text text2 = new CenteredText( 420.0f + 200.0f, 280.0f, font, "No win today", this.getVertexBufferObjectManager());
				text2.setColor(0.63f, 0.8f, 0.59f );
				holder.attachChild(text2);
				
				Text text3 = new CenteredText( 420.0f + 200.0f, 310.0f, font, "it will be better tomorrow", this.getVertexBufferObjectManager());
				text3.setColor(0.63f, 0.8f, 0.59f );
				holder.attachChild(text3);
				
				Text text4 = new CenteredText(420.0f + 200.0f, 375, font, "Next win - tomorrow", this.getVertexBufferObjectManager());
				text4.setColor(0.63f, 0.8f, 0.59f );
				holder.attachChild(text4);
		}
		else
		{
			Text text = new CenteredText( 420.0f + 200.0f , 250.0f, font, "CONGRATULATIONS!", this.getVertexBufferObjectManager());
			holder.attachChild(text);
			Text text2 = new CenteredText(420.0f + 200.0f, 375, font, "Next win - tomorrow", this.getVertexBufferObjectManager());
			holder.attachChild(text2);
			
			Text text3 = new Text( 0.0f , 280.0f, font, "You won", this.getVertexBufferObjectManager());
			Text text4 = new Text( 0.0f , 280.0f, chipsFont, ScoreFormatter.format(values[finalPos]) + " chips.", this.getVertexBufferObjectManager());
			
			 // Centers "You won" plus a 5-pixel gap plus the amount on x = 620. For example,
			 // widths of 100 and 80 give 620 - 185 / 2 = 527.5, and the amount starts at 632.5.
			 float wonTextX = (420.0f + 200.0f) - (text3.getWidth() + text4.getWidth() + 5.0f) / 2; 
			 text3.setX(wonTextX);
			 text4.setX(wonTextX + 5.0f + text3.getWidth());
			
			holder.attachChild(text3);	
			holder.attachChild(text4);	
			
			// chipsText exists only in the win branch; onUpdate touches it only when the prize is
			// non-zero.
			chipsText = new CenteredText(230, 230, chipsFont, ScoreFormatter.format(values[finalPos]), this.getVertexBufferObjectManager());
			chipsText.setScaleCenter(chipsText.getWidth() / 2, chipsText.getHeight() / 2);
			holder.attachChild(chipsText);
		}
		
		StyledGameButton button = new StyledGameButton(420.0f + 200.0f, 425.0f, buttonTR, font, "CONTINUE", this.getVertexBufferObjectManager()) 
		{
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{ 
				// Touches are ignored until the spin has finished (state 5). Moving to state 6
				// first stops a repeated touch from starting DailyChips twice.
				if(wheelState == 5)
				{
					wheelState = 6;
					   Intent mainIntent = new Intent(WheelOfFortune.this, DailyChips.class);
					   WheelOfFortune.this.startActivity(mainIntent);
					   WheelOfFortune.this.finish();
					   return true;
				}
				else return false;
				
			}
		};
		
		pScene.registerTouchArea(button);
		holder.attachChild(button);
		
		pScene.attachChild( holder);
		holder.setVisible(false);
		
		// geyser4 is attached after holder, so it draws over the result texts; the hand is
		// attached last and draws over everything.
		geyser4 = new AnimatedSprite(160, 165, geyserTR.deepCopy(), this.getVertexBufferObjectManager());
		geyser4.setVisible(false);
		pScene.attachChild(geyser4);
		
		hand = new Sprite(0.0f, 0.0f, handTR, this.getVertexBufferObjectManager());
		pScene.attachChild(hand);
		
		pScene.registerUpdateHandler(this);
		// Reports the predetermined prize both as the event label and as its value.
		StateManager.getInstance().trackEvent("WheelOfFortune", Integer.toString(values[finalPos]), values[finalPos]);
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	private Sprite wheell;
	private Sprite bullets;
	private Sprite arrow;
	private AnimatedSprite geyser1;
	private AnimatedSprite geyser2;
	private AnimatedSprite geyser3;
	private Entity holder;
	private AnimatedSprite geyser4;
	private CenteredText chipsText;
	private Sprite hand;
	@Override
	public void onUpdate(float pSecondsElapsed) 
	{   	
		// frame advances by elapsed milliseconds divided by 60, so 0.016 s adds about 0.27; the
		// light, blink and hand timing all derive from it.
		float frames =(float) (1000 *  pSecondsElapsed / 60.0);
		
		frame += frames;
		
		if(wheelState == 1 || wheelState == 2 || wheelState == 3)
		{ 
			// While the wheel spins, one light runs around the rim. Its angle, in radians, steps
			// by 0.2 every 2 frame units, and lightDirection makes it follow the spin direction.
			float ang = FloatMath.floor(frame / 2.0f) / 5.0f;
			lights[0].setPosition( 230.0f + FloatMath.sin( lightDirection * ang ) * 196.0f - 40.0f, 230.0f + FloatMath.cos(lightDirection *   ang ) * 196.0f - 40.0f);
			for( int i =0; i<8; i++ ){lights[i].setVisible(i==0);}
		}else
		if(wheelState == 4 || wheelState == 5)
		{
			// After the spin, all eight lights stand pi/4 apart and advance 0.5 rad every 10 frame
			// units. They show when frame % 10 exceeds 3, which is 6 units out of every 10.
			float ang = FloatMath.floor(frame / 10.0f) / 2.0f;
			
			for( int i =0; i<8; i++ ) 
			{
				 
				lights[i].setPosition( 230.0f + FloatMath.sin(ang) * 196.0f - 40.0f, 230.0f + FloatMath.cos(ang) * 196.0f - 40.0f);
				
				lights[i].setVisible(frame % 10 > 3);
				
				ang +=step;
			}
			
		}
		
		// The hand swings along the upper right of the wheel. The abs calls keep its x offset
		// between 0 and 130 and its y offset between 0 and -150.
		hand.setPosition(230.0f +  Math.abs( FloatMath.sin(frame / 20.0f) * 130.0f) - 40.0f, 230.0f + (- Math.abs(FloatMath.cos(frame / 20.0f) * 150.0f)));
		 
		
		// During a drag, the wheel follows the finger by the angle change since the previous
		// update. initRotation is reset to actRotation at the end of this method, so each change
		// is added once.
		if(!autoRotate) rotation  += actRotation - initRotation;
		else {
			
			// Adds speed in degrees per update, then shrinks it by slowDown (0.99 until the
			// steering step switches to a slower decay).
			rotation += speed;
			speed *= slowDown;
			 
			// When the decaying speed falls below okSpeed in state 1, or on any update in state 2,
			// the speed is held at okSpeed. The wheel then turns a steady 5 degrees per update, in
			// the launch direction, until it reaches the entry segment.
			if( (Math.abs(speed) < Math.abs(okSpeed) && wheelState == 1) || wheelState == 2)
			{
				speed = okSpeed;
				wheelState = 2;
			} 
			else
			if(Math.abs(speed) < 0.1)
			{
				// The spin ends once the speed is below 0.1 degree per update; state 3 waits for
				// this exact 0.
				speed = 0;
				autoRotate = false;
			}
		}
		float tmpRot = rotation;
		 
		// Brings the angle into 0..360; exactly 360 stays, which gives pos 24, and the % 24 below
		// wraps that to 0.
		while(tmpRot > 360.0f){ tmpRot -= 360.0f;} 
		while(tmpRot < 0){ tmpRot += 360.0f;} 
		
		// Each segment spans 15 degrees, and adding half a segment rounds to the nearest one: 352
		// gives 359.5 / 15 = 23, while 353 gives 24, which wraps to 0.
		int pos = (int) ((tmpRot + 7.5f)  / 15.0f);
		
		// Uses the unnormalized rotation, so passing the 0/360 seam still counts as a one-segment
		// step for the arrow kick.
		int newPos = (int) ((rotation + 7.5f) / 15.0f);
		
		if(prevPos > newPos) 
		{	 
			// Each segment boundary kicks the arrow 5 degrees against the motion, capped at ±10.
			arrowAngle += 5f;
			arrowAngle = Math.min( arrowAngle, 10.0f);
		}
		else if(prevPos < newPos) 
		{	 
			arrowAngle -= 5f;
			arrowAngle = Math.max( arrowAngle, -10.0f);
		}			
			
		// Ticks are played only while the wheel is dragged by hand in state 0.
		if(prevPos != newPos && wheelState == 0) tickSound.play();
		prevPos  = newPos;
		
		// Above 10 degrees per update, about one update in five snaps the arrow back to rest.
		if(Math.abs(speed) > 10.0f && Math.random() < 0.2) arrowAngle = 0.0f;
		
		arrow.setRotation(arrowAngle);
		
		// The arrow eases 15% toward rest on each update.
		arrowAngle*=0.85;

		if(pos < 0) pos += 24;
		pos%= 24;
		
		// In state 2 the wheel turns at ±5 until it enters the segment 13 ahead of the target
		// (forward) or 11 ahead (backward). Rotation then snaps to that segment and slowDown
		// becomes 0.99446. From speed 5, that factor coasts about 5 × 0.98 / 0.00554 ≈ 884 degrees
		// before the speed drops below 0.1. That is two turns plus about 11 segments, which brings
		// pos onto finalPos.
		if(wheelState == 2 && 
				((speed > 0 && pos == ((finalPos + 13))%24)  || 
				 (speed < 0 && pos == ((finalPos + 11))%24)))
		{  
			 rotation = pos * 15.0f;
			 wheelState = 3;
			 slowDown = 0.99446f;
		}
		
		// The spin has ended; now the result effects start.
		if(wheelState == 3 && speed == 0 )
		{
			rotateSound.stop();
			
			if(values[finalPos] == 0) farkleSound.play();
			else 
			{
				wheelWinSound.play();
				
				// The geysers start in a staggered sequence through delay modifiers whose shared
				// listener runs each animation.
				geyser1.registerEntityModifier(new DelayModifier(0.1f, geyserStartListener));
				geyser2.registerEntityModifier(new DelayModifier(0.5f, geyserStartListener));
				geyser3.registerEntityModifier(new DelayModifier(0.8f, geyserStartListener));
				geyser4.registerEntityModifier(new DelayModifier(1.3f, geyserStartListener));
				
				chipsText.registerEntityModifier(new ScaleModifier(1f, 1.5f ,1f));
				chipsText.registerEntityModifier(new AlphaModifier(0.5f, 0 ,1));
				
				
			}
			
			panel.setVisible(false);
			
			holder.setVisible(true); 
			
			// State 5 arms the CONTINUE button and makes onSceneTouchEvent ignore touches on the
			// wheel.
			wheelState = 5;
		}
		
		wheell.setRotation(rotation);
		bullets.setRotation(wheell.getRotation());
		
		 // Marks the current finger angle as counted, for the next update.
		 initRotation = actRotation;
	}

	@Override
	public void reset() { }
	
	private float frame = 0.0f;
	private float rotation = 0f;
	private Sprite[] lights = new Sprite[8];
	
	private int lightDirection;
	/**
	 * Angular spacing between the eight lights: a full circle divided by 8.
	 */
	private float step = (float) (Math.PI / 4.0f);
	
	private boolean lastLightsState = true;
	/**
	 * Offset 90 matches getRotation's +90, so a touch straight above the center reads as 0.
	 */
	private float initRotation = 90.0f;
	private float actRotation = 90.0f;
	private float speed = 0.0f;
	/**
	 * Hold speed during steering; its sign is set at launch from holdSpeed.
	 */
	private float okSpeed  = 5.0f;
	private float holdSpeed  = 5.0f;
	
	private float slowDown = 0.99f;
	private int finalPos;
	
	
	private float getRotation(float x, float y )
	{
		// Angle of the point around the wheel center, in degrees, in -180..180. For example, (460,
		// 230) gives 0 and (230, 0) gives -90; callers then add 90.
		return (float)( Math.atan2(y - 230, x -230) * 180 / Math.PI);
	}

	private float arrowAngle = 0.0f;
	private IEntityModifier.IEntityModifierListener geyserStartListener = new IEntityModifier.IEntityModifierListener()
	{
		@Override 
		public  void onModifierStarted( final IModifier<IEntity> pEntityModifier, final IEntity pEntity) {}
 
		@Override 
		public  void onModifierFinished( final IModifier<IEntity> pEntityModifier,final IEntity pEntity)
		{  
			AnimatedSprite as = ((AnimatedSprite)pEntity);
			// Plays the geyser tiles at 33 ms each, with a loop count of 0, and makes the sprite
			// visible.
			as.animate(   33,0);
			as.setVisible(true);
		}
	};	


	private boolean touched = false;
	private int wheelState = 0; //0 - prepare, 1 - rotating, 2 - moving to correct, 3 - slowing down, 4 - lights, 5 - show panel, 6 - leaving
	private  boolean isDown = false;
	
	private int prevPos;
	private boolean autoRotate = false;
	/**
	 * Holds the most recent per-update drag deltas, seven at most, which are averaged into the
	 * launch speed.
	 */
	private ArrayList<Float> speeds = new ArrayList<Float>();
	

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
	{
		int action = pSceneTouchEvent.getAction();
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		
		// Only touches within 230 pixels of the wheel center can start a drag, and none are taken
		// once the result shows.
		if(wheelState != 5 && Math.sqrt(Math.pow(230-x, 2) + Math.pow(230-y, 2)) < 230)
		{
			if(wheelState == 0 &&  action == TouchEvent.ACTION_DOWN)
			{ 	
				 touched = true;
				 isDown = true;
				 speeds.clear();
				 autoRotate = false;
				 // Drag angles are measured with the same +90 offset as rotation, so their
				 // differences turn the wheel directly.
				 initRotation = 90.0f + getRotation(x, y);
				 actRotation = initRotation; 
			}
			
		}
		
		if(isDown && wheelState  == 0)
		{
			if(action == TouchEvent.ACTION_MOVE && !autoRotate )
			{
				actRotation =90.0f + getRotation(x, y);
				// Deltas above 120 degrees, such as the near-360 jump when the finger crosses
				// atan2's ±180 seam, are kept out of the speed samples.
				if(Math.abs(actRotation - initRotation) <= 120.0f)
				speeds.add(actRotation - initRotation);
				// Dropping the oldest sample when the list reaches 8 keeps a window of the last
				// seven moves.
				if(speeds.size() == 8) speeds.remove(0);
			}else
			if(action == TouchEvent.ACTION_UP)
			{
				// the last two samples are dropped, so at least one must remain for the average
				if(speeds.size() < 3) speeds.clear();
				else
				{
					speeds.remove(speeds.size() - 1);
					speeds.remove(speeds.size() - 1);
					 
					float avg = 0;
					for(int i = 0; i < speeds.size(); i++ ){ avg += speeds.get(i);}
					
					// The launch speed is the mean delta in degrees per update; for example,
					// samples 10, 12 and 14 give 12.
					speed = avg / speeds.size();
					
					Log.d("sp", ""+speed);
					
					// Averages whose magnitude is below 7.5 are replaced by 15.
					if(Math.abs(speed) < 7.5f) speed = 15.0f;
								
					// okSpeed and lightDirection take the sign of the launch speed, so the steady
					// phase and the running light keep the spin direction.
					okSpeed = speed < 0 ? holdSpeed * (-1) : holdSpeed;
					lightDirection = speed < 0 ? -1 : 1;
					
					// Launches the automatic spin. From here onUpdate owns the rotation, and later
					// drags are ignored because wheelState is no longer 0.
					wheelState = 1;
					autoRotate = true;
					rotateSound.setLooping(true);
					rotateSound.play();
					hand.registerEntityModifier(new AlphaModifier(0.5f, 1, 0));
					isDown = false;
					
				}
			} 
		}
		
		return true;
	}
	
	@Override
	public void onDestroyResources() throws Exception 
	{
		super.onDestroyResources();
		// Releases both fonts, the wheel texture pack and the background texture loaded in
		// onCreateResources.
		this.getEngine().getFontManager().unloadFonts(font, chipsFont);
		 
		texturePack.unloadTexture();
		backTexture.unload();
	}
	 
}
