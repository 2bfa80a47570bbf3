/*
 * Plays one-shot glitter animations centred on given points and removes each sprite once its
 * animation ends. addGlitter creates the sprite and registers this entity as its animation
 * listener. onAnimationFinished only records the finished sprite, and the next onManagedUpdate
 * detaches the recorded sprites before the normal child update runs.
 */
package viral.farkle.farklemobile.components.game;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import viral.farkle.farklemobile.managers.BitmapManager;

public class Glitters extends Entity implements IGameComponent, AnimatedSprite.IAnimationListener {

    private TiledTextureRegion sprite;
    private VertexBufferObjectManager vbom;
    /**
     * Holds sprites whose animation has ended. onAnimationFinished fills it and onManagedUpdate
     * empties it.
     */
    private ArrayList<AnimatedSprite> toDetach = new ArrayList<AnimatedSprite>();

    public Glitters() {

    }

    @Override
    public void destroy() {

    }

    public Glitters(TiledTextureRegion glittersTR, VertexBufferObjectManager vbom) {
        this.sprite = glittersTR;
        this.vbom = vbom;
    }

    @Override
    public void draw(float frames, Canvas c) {

    }

    public void clear() {
        this.detachChildren();
    }

    @Override
    public Boolean onTouch(float xPos, float yPos, int action) {
        return null;
    }

    @Override
    public void setGameListener(IGameListener gameListener) {

    }

    public void addGlitter(Point pos) {
        // The position is shifted by half the region's width and height, so the sprite's centre
        // lands on pos. For example, a 64x64 region at (300, 200) is placed at (268, 168).
        AnimatedSprite glitters = new AnimatedSprite(pos.x - sprite.getWidth() / 2, pos.y - sprite.getHeight() / 2, sprite, vbom);
        // Each frame lasts 33 ms and the animation does not loop, so onAnimationFinished fires
        // once per sprite.
        glitters.animate(33, false, this);
        this.attachChild(glitters);
    }

    public void loadBitmaps(BitmapManager bmr) {

    }

    @Override
    public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

    }

    @Override
    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

    }

    @Override
    public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

    }

    @Override
    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
        // The sprite is only recorded here; onManagedUpdate detaches it in the next update, not
        // inside the animation callback.
        toDetach.add(pAnimatedSprite);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        // Finished sprites are detached before super.onManagedUpdate, so they get no further
        // update. The list is then cleared so each sprite is detached once.
        int size = toDetach.size();
        for (int i = 0; i < size; i++)
            toDetach.get(i).detachSelf();
        toDetach.clear();
        super.onManagedUpdate(pSecondsElapsed);
    }
}
