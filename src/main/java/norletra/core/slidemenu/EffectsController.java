package norletra.core.slidemenu;

import android.view.animation.Animation;

/**
 * 描述：容器的动画效果
 */
public class EffectsController {

    /**
     * One animation effect of a container.
     */
    public static class Effect {
        public final Animation animation;

        public Effect(Animation animation) {
            this.animation = animation;
        }
    }
}
