/*
 * Shows a browsable picture screen. entryState stacks a centered background animation, two arrow
 * sprites at the side edges and one picture from AMAMIDlet.gmg_images chosen by the static
 * AMAMIDlet.GMG_CURRENT, then registers for key presses. Left and right keys step that shared
 * index with wraparound and swap the picture into the same control, so the position survives
 * leaving and re-entering the state. The right soft key returns to the state captured from Menu.
 * Fire or the left soft key, only when AMAMIDlet.hasIGA is set, opens the matching entry of
 * AMAMIDlet.urls, saves and calls destroyApp. disposeState unregisters the key processor.
 */
package usercode.states;

import com.garsazo.engine.AMAMIDlet;
import com.garsazo.engine.EventArgs;
import com.garsazo.engine.Rectangle;
import com.garsazo.engine.ResourceManager;
import com.garsazo.engine.WindowManager;
import com.garsazo.lcdui.Image;
import com.garsazo.lcdui.RawAnimation;
import com.garsazo.sapi.Animation;
import com.garsazo.sapi.SpriteControl;
import com.garsazo.states.IStateBuilder;
import com.garsazo.states.State;
import com.garsazo.states.StateMachine;
import com.garsazo.utils.Utils;

import usercode.General;

public class GMGState extends State {

    /**
     * Registered once when the class initializes; the returned id is what StateMachine.transitTo
     * takes to enter this screen, and the builder below hands out a new GMGState on each call.
     */
    public static int stateHandler = StateMachine.registerState(getStateCreator());

    public static IStateBuilder getStateCreator() {
        return new IStateBuilder() {
            public State getState() {
                return new GMGState();
            }
        };
    }

    protected void setResourceHandler() {
        resourceHandler = 1903;
    }
    /**
     * Copied once at class initialization, so it holds whatever Menu.stateHandler is at that
     * moment; the right soft key transits there.
     */
    private static int returnStateHandler = Menu.stateHandler;
    SpriteControl _arrowLeft;
    SpriteControl _arrowRight;
    SpriteControl gmgPicture;

    public void entryState() {
        this.inputMode = 23;

        //background
        RawAnimation bkgAniData = (RawAnimation) ResourceManager.getResourceItem(1810);
        Rectangle bkgRect = bkgAniData.getControl(0, 0).getBounds();
        // Half of the amount by which the background exceeds the screen; moving the bounds by its
        // negative centers the animation, e.g. a 260-wide background on a 240-wide screen gives 10
        // and a left edge of -10.
        int xOffset = (bkgRect.width - Utils.SCREEN_WIDTH) >> 1;
        int yOffset = (bkgRect.height - Utils.SCREEN_HEIGHT) >> 1;
        bkgRect.move(-xOffset, -yOffset);
        Animation bkgAni = new Animation(bkgAniData, bkgRect);
        parentControl.addChildControl(bkgAni);
        bkgAni.alignToParent(7, true);

        Rectangle _leftRectangle = new Rectangle(0, 0, ResourceManager.getSprite(526).getWidth(), ResourceManager.getSprite(526).getHeight());
        _arrowLeft = new SpriteControl(_leftRectangle, ResourceManager.getSprite(526));
        _arrowLeft.bounds.move(0, Utils.SCREEN_HEIGHT / 2);
        parentControl.addChildControl(_arrowLeft);
        _arrowLeft.alignToParent(4, true);

        Rectangle _rightRectangle = new Rectangle(0, 0, ResourceManager.getSprite(527).getWidth(), ResourceManager.getSprite(527).getHeight());
        _arrowRight = new SpriteControl(_rightRectangle, ResourceManager.getSprite(527));
        // Puts the right arrow flush with the right screen edge, e.g. 240 - 16 = 224 for a 16-wide
        // sprite, at the same vertical middle as the left arrow.
        _arrowRight.bounds.move(Utils.screenBounds.width - _arrowRight.bounds.width, Utils.SCREEN_HEIGHT / 2);
        parentControl.addChildControl(_arrowRight);
        _arrowRight.alignToParent(8, true);

        Image img = (Image) AMAMIDlet.gmg_images.elementAt(AMAMIDlet.GMG_CURRENT);
        // Centers the picture on the screen at its natural size, e.g. a 200x100 image on a 240x320
        // screen lands at (20, 110); the key handler repeats this formula on each change.
        Rectangle gmgRect = new Rectangle((Utils.screenBounds.width - img.width) / 2, (Utils.screenBounds.height - img.height) / 2, img.width, img.height);

        gmgPicture = new SpriteControl(gmgRect, img);
        parentControl.addChildControl(gmgPicture);
        gmgPicture.alignToParent(3, true);

        setSoftButtons(1115 + GameMap.selLanguage, 1099 + GameMap.selLanguage);

        // Registered last, after gmgPicture exists, because processEvent dereferences it on left
        // and right presses.
        WindowManager.KEY_PRESSED_EVENT.addProcessor(this);
    }

    public void disposeState() {
        WindowManager.KEY_PRESSED_EVENT.removeProcessor(this);
    }

    public void processEvent(EventArgs args) {//process key pressed
        if (args.event == WindowManager.KEY_PRESSED_EVENT) {
            switch (args.keyCode) {
                case WindowManager.KEY_RIGHT:
                    AMAMIDlet.GMG_CURRENT++;
                    // Wraps to the first picture once the index passes the last position of
                    // AMAMIDlet.images, e.g. with three entries 2 steps to 3 and resets to 0.
                    if (AMAMIDlet.GMG_CURRENT > AMAMIDlet.images.size() - 1) {
                        AMAMIDlet.GMG_CURRENT = 0;
                    }
                    Image img = (Image) AMAMIDlet.gmg_images.elementAt(AMAMIDlet.GMG_CURRENT);
                    Rectangle gmgRect = new Rectangle((Utils.screenBounds.width - img.width) / 2, (Utils.screenBounds.height - img.height) / 2, img.width, img.height);
                    // The existing control is reused: its bounds and image are replaced and it is
                    // painted, then the canvas is refreshed and flushed so the change shows at
                    // once.
                    gmgPicture.bounds = gmgRect;
                    gmgPicture.image = img;
                    gmgPicture.paint();
                    WindowManager.refreshCanvas();
                    WindowManager.flushCanvas();
                    break;
                case WindowManager.KEY_LEFT:
                    // Stepping left from 0 wraps to the last position of AMAMIDlet.images.
                    AMAMIDlet.GMG_CURRENT--;
                    if (AMAMIDlet.GMG_CURRENT < 0) {
                        AMAMIDlet.GMG_CURRENT = AMAMIDlet.images.size() - 1;
                    }
                    img = (Image) AMAMIDlet.gmg_images.elementAt(AMAMIDlet.GMG_CURRENT);
                    gmgRect = new Rectangle((Utils.screenBounds.width - img.width) / 2, (Utils.screenBounds.height - img.height) / 2, img.width, img.height);
                    gmgPicture.bounds = gmgRect;
                    gmgPicture.image = img;
                    gmgPicture.paint();
                    WindowManager.refreshCanvas();
                    WindowManager.flushCanvas();
                    break;
                case WindowManager.KEY_SOFT_RIGHT:
                    StateMachine.transitTo(returnStateHandler, true);
                    break;
                // Fire shares the left soft key's branch; when hasIGA is false both keys do
                // nothing.
                case WindowManager.KEY_FIRE:
                case WindowManager.KEY_SOFT_LEFT:
                    if (AMAMIDlet.hasIGA) {
                        try {
                            // The url list is indexed by the same GMG_CURRENT as the pictures, so
                            // the shown picture selects its url; a failing request is only printed
                            // and the save and destroyApp still run.
                            AMAMIDlet.theMidlet.platformRequest(AMAMIDlet.urls.elementAt(AMAMIDlet.GMG_CURRENT).toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Progress is saved before destroyApp(true) is called.
                        General.saveToRMS();
                        AMAMIDlet.theMidlet.destroyApp(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
