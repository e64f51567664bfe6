/*
 * Turns each pager page about the vertical edge nearest the centre page, at mid height, by 90° per
 * unit of position, so at ±1 it stands edge-on.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * .5f);
        view.setRotationY(90 * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
