/*
 * Pivots each pager page on its inner vertical edge and turns it -90° per unit of position, so a
 * page at position 1 stands edge-on.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {

        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90 * position);

    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
