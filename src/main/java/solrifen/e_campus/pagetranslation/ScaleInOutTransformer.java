/*
 * Shrinks each page to 1 − |position|, anchored on its outer vertical edge (left edge left of
 * centre, right edge otherwise); position 0.25 gives scale 0.75.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class ScaleInOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2f);

        float scale = position < 0 ? 1 + position : 1 - position;
        view.setScaleX(scale);
        view.setScaleY(scale);

    }

}
