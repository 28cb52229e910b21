/*
 * Animates ViewPager page changes in one of five styles, chosen at construction. ViewPager calls
 * transformPage for each page as it scrolls, with position 0 for the centred page, -1 for one page
 * to the left and 1 for one page to the right. Each style sets rotation, translation, scale or
 * alpha from that value.
 */
package day.cloudy.apps.mru.view;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPageTransformer implements ViewPager.PageTransformer
{
    private final TransformType transformType;

    public ViewPageTransformer (TransformType transformType)
    {
        this.transformType = transformType;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position)
    {
        switch (transformType)
        {
            case FLOW:
                // A page half a page to the right (0.5) turns -15 degrees about its vertical axis.
                view.setRotationY(-30f * position);
                break;

            case SLIDE_OVER:
                float translationX = 0;
                float alpha = 1;
                float scaleX = 1;

                // Only the page sliding out to the left is moved: translating by -width × position
                // cancels its scroll, so it stays put while the next page slides over it; with
                // width 1000 at -0.4 it shifts 400 right.
                if (position < 0 && position > -1)
                {
                    float translationAmount = -view.getWidth() * position;

                    if (translationAmount > -view.getWidth())
                    {
                        translationX = translationAmount;
                    }
                }

                // Other pages get identity values, which undoes earlier transforms on reused
                // views.
                view.setAlpha(alpha);
                view.setTranslationX(translationX);
                view.setScaleX(scaleX);
                view.setScaleY(scaleX);
                break;

            case DEPTH:
                float x = 0;
                alpha = 1;
                scaleX = 1;

                // The incoming page from the right is held in place while it shrinks and fades: at
                // 0.5 with width 1000 it scales to 0.875, shifts -500 and has alpha 0.5.
                if (position > 0 && position < 1)
                {
                    scaleX = 0.75f + 0.25f * (1 - Math.abs(position));
                    x = view.getWidth() * -position;
                    alpha = 1 - position;
                }

                view.setTranslationX(x);
                view.setScaleX(scaleX);
                view.setScaleY(scaleX);
                view.setAlpha(alpha);
                break;

            case ZOOM:
                translationX = 0;
                alpha = 1;
                scaleX = 1;

                if (position >= -1 && position <= 1)
                {
                    // Scale falls with distance but not below 0.85, and alpha maps scale 0.85..1
                    // onto 0.5..1: at 0.1 the scale is 0.9 and alpha is about 0.67.
                    scaleX = Math.max(0.85f, 1 - Math.abs(position));
                    float scaleDif = 1 - 0.85f;
                    float vertMargin = view.getHeight() * (1 - scaleX) / 2;
                    float horzMargin = view.getWidth() * (1 - scaleX) / 2;
                    // Moves the shrunken page back toward the centre by the horizontal gap that
                    // scaling leaves, less half the vertical gap.
                    translationX = position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2;
                    alpha = (0.5f + (scaleX - 0.85f) / scaleDif * 0.5f);
                }

                view.setAlpha(alpha);
                view.setTranslationX(translationX);
                view.setScaleX(scaleX);
                view.setScaleY(scaleX);
                break;

            case FADE:
                // Pages a full page or more away are hidden and not clickable; in between, alpha
                // falls linearly and clickability is left as it was.
                if (position <= -1 || position >= 1)
                {
                    view.setAlpha(0);
                    view.setClickable(false);
                }
                else if (position == 0)
                {
                    view.setAlpha(1);
                    view.setClickable(true);
                }
                else
                {
                    view.setAlpha(1 - Math.abs(position));
                }

                break;
        }
    }

    public enum TransformType
    {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER,
        FADE
    }
}
