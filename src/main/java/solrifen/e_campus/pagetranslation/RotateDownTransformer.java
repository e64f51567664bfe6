/*
 * Swings each page about its bottom centre by -15 × -1.25 = 18.75° per unit of position, so a page
 * at -1 leans -18.75° and one at 0.5 leans 9.375°.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class RotateDownTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;


    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();

        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);

    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
