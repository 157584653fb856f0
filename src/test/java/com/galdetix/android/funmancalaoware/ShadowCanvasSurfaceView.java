// Test-only stand-in for the host: a device surface for GameView (see README, "What stands in for what").
package com.galdetix.android.funmancalaoware;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test-only stand-in for the host's part of a SurfaceView: its holder hands out a Canvas over a
 * 1280x800 Bitmap, as a device's surface would, where Robolectric's gives none.
 */
@Implements(SurfaceView.class)
public class ShadowCanvasSurfaceView extends ShadowSurfaceView {

    final Bitmap screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
