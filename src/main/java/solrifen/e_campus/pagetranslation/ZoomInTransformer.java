/*
 * Zooms pages about their centre: scale is position + 1 left of centre and |1 − position|
 * otherwise, so ±0.5 both give 0.5; pages beyond ±1 get alpha 0.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        final float scale = position < 0? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha((position < -1f || position > 1f)? 0 : 1 - (scale - 1));

    }

}
