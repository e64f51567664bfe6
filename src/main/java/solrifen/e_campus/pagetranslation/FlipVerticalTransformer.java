/*
 * Flips each page about its horizontal centre line by -180° per unit of position and hides it past
 * ±90°; position 0.6 gives -108° and alpha 0.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float rotation = -180f * position;

        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
