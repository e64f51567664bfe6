/*
 * Lets the current page slide away while pages at position ≥ 0 are shifted back by width ×
 * position, e.g. -500 px at 0.5 for width 1000.
 */
package solrifen.e_campus.pagetranslation;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0? 0: -view.getWidth()*position);
    }
}
