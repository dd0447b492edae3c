package norletra.core.slidemenu;

import android.view.animation.Animation;

/**
 * Controller interface for managing animation effects and touch handling of a container.
 */
public interface ContainerController {

    /**
     * Sets the animation effects.
     * @param anim Resource id of an animation resource
     * @see ContainerController#setEffects(Animation)
     */
    void setEffects(int anim);

    /**
     * Sets the animation effects.
     * @param anim Instance of {@link Animation}
     * @see #getEffects()
     * @see ContainerController#setEffects(int)
     */
    void setEffects(Animation anim);

    /**
     * Gets the currently set effects.
     * @return Array containing the set animation effects
     * @see #setEffects(int)
     * @see EffectsController
     * @see EffectsController.Effect
     */
    EffectsController.Effect[] getEffects();

    /**
     * Set if touch events should be ignored.
     * @param ignore Set to <code>true</code> to ignore all touch events, and to <code>false</code> to stop ignoring touch events
     * @see #isIgnoringTouchEvents()
     */
    void setIgnoreTouchEvents(boolean ignore);

    /**
     * Gets if touch events are being ignored.
     * @return Whether touch events are ignored
     * @see #setIgnoreTouchEvents(boolean)
     */
    boolean isIgnoringTouchEvents();

}
