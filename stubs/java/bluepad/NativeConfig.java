/*
 * Stand-in for the built-in pinpad vendor SDK's screen configuration (touch, gestures and the
 * screen areas kept from the pinpad's secure input), built with its Builder.
 */
package bluepad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeConfig {
    private final boolean exclusionRects;
    private final boolean touchEnabled;
    private final boolean gesturesEnabled;
    private final List<int[]> rects;

    private NativeConfig(Builder builder) {
        this.exclusionRects = builder.exclusionRects;
        this.touchEnabled = builder.touchEnabled;
        this.gesturesEnabled = builder.gesturesEnabled;
        this.rects = Collections.unmodifiableList(new ArrayList<>(builder.rects));
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public static final class Builder {
        private boolean exclusionRects;
        private boolean touchEnabled;
        private boolean gesturesEnabled;
        private final List<int[]> rects = new ArrayList<>();

        public Builder setExclusionRects(boolean enabled) {
            this.exclusionRects = enabled;
            return this;
        }

        public Builder setTouchEnabled(boolean enabled) {
            this.touchEnabled = enabled;
            return this;
        }

        public Builder setGesturesEnabled(boolean enabled) {
            this.gesturesEnabled = enabled;
            return this;
        }

        public Builder addRect(int left, int top, int right, int bottom) {
            rects.add(new int[] {left, top, right, bottom});
            return this;
        }

        public NativeConfig build() {
            return new NativeConfig(this);
        }
    }
}
