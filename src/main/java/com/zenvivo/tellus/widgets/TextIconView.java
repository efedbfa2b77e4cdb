/*
 * Shows text with one icon configured from XML attributes, placed as a compound drawable on the
 * side chosen by position. The constructor reads the attributes, onFinishInflate loads the icon at
 * iconWidth by iconHeight, and setDrawable swaps it at runtime. When iconGravity is 0 or 1,
 * onMeasure re-bounds the left or top icon so it sits centred with the text. setText re-centres
 * the left icon every time. setCompoundDrawables replaces all four sides on each call, so only one
 * side carries an icon at a time.
 */
package com.zenvivo.tellus.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivo.tellus.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextIconView extends AppCompatTextView {
    public Drawable bottomDrawable;
    public Drawable rightDrawable;
    public Drawable topDrawable;
    public Drawable leftDrawable;

    public int iconWidth;
    public int iconHeight;
    /**
     * 0 centres the left icon during measure and 1 centres the top icon; the attribute default of
     * -1, or any other value, keeps the bounds set when the icon was loaded.
     */
    public int iconGravity;
    /**
     * 0 is left, 1 top, 2 right and 3 bottom; any other value shows no icon.
     */
    public int position;
    /**
     * Drawable resource id from the icon attribute; -1 means none.
     */
    public int icon;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The icon is loaded only once inflation is done, after the constructor has filled the
        // attribute fields.
        updateDrawables();
    }

    public final Drawable getLeftDrawable() {
        return leftDrawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        switch (iconGravity) {
            case 0: {
                layoutLeftDrawable();
                return;
            }
            case 1: {
                layoutTopDrawable();
                return;
            }
            default: {
            }
        }
    }

    @Override
    public void setText(@Nullable CharSequence charSequence, @Nullable TextView.BufferType bufferType) {
        super.setText(charSequence, bufferType);
        // The re-centring runs whatever iconGravity is, using the width from the last measure
        // pass; until a left drawable exists it only measures the text.
        layoutLeftDrawable();
    }

    public final void layoutLeftDrawable() {
        Drawable drawable;
        if (position == 0) {
            Rect bounds = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);
            // Centres icon, padding and text as one block; a width of 200, text of 80, icon of 24
            // and padding of 8 give left = (200-80-24-8)/2 = 44.
            int left = ((getMeasuredWidth() - bounds.width()) - iconWidth) - getCompoundDrawablePadding();
            left /= 2;
            int top = getPaddingTop();
            drawable = leftDrawable;
            if (drawable != null) {
                drawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            }
        }
    }

    public final void layoutTopDrawable() {
        Drawable drawable;
        if (position == 1) {
            // Centres the icon vertically, less the top padding; a height of 100, icon of 24 and
            // paddingTop of 10 give top = 38-10 = 28.
            int top = (getMeasuredHeight() - iconHeight) / 2 - getPaddingTop();
            drawable = topDrawable;
            if (drawable != null) {
                drawable.setBounds(0, top, iconWidth, top + iconHeight);
            }
        }
    }

    public final void updateDrawables() {
        // Needs a resource id and positive sizes; with the one-argument constructor both sizes
        // stay 0, so nothing is loaded.
        if (this.icon != -1 && iconWidth > 0 && iconHeight > 0) {
            largeLabel:
            {
                Drawable drawable;
                switch (position) {
                    case 0: {
                        leftDrawable = AppCompatResources.getDrawable(getContext(), icon);
                        drawable = leftDrawable;
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                        }
                        // setCompoundDrawables uses the bounds already set, which is why each case
                        // calls setBounds first; the other three sides are cleared.
                        setCompoundDrawables(leftDrawable, null, null, null);
                        break largeLabel;
                    }
                    case 1: {
                        topDrawable = AppCompatResources.getDrawable(getContext(), icon);
                        drawable = topDrawable;
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                        }
                        setCompoundDrawables(null, topDrawable, null, null);
                        break largeLabel;
                    }
                    case 2: {
                        rightDrawable = AppCompatResources.getDrawable(getContext(), icon);
                        drawable = rightDrawable;
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                        }
                        setCompoundDrawables(null, null, rightDrawable, null);
                        break largeLabel;
                    }
                    case 3: {
                        bottomDrawable = AppCompatResources.getDrawable(getContext(), icon);
                        drawable = bottomDrawable;
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                        }
                        setCompoundDrawables(null, null, null, bottomDrawable);
                    }
                }
            }
        }
    }

    /**
     * Places the given icon on the current position side without checking the sizes; with zero
     * sizes its bounds are empty.
     */
    public final void setDrawable(@NotNull Drawable drawable) {
        Drawable drawable1;
        switch (position) {
            case 0: {
                leftDrawable = drawable;
                drawable1 = leftDrawable;
                if (drawable1 != null)
                    drawable1.setBounds(0, 0, iconWidth, iconHeight);
                setCompoundDrawables(leftDrawable, null, null, null);
                break;
            }
            case 1: {
                topDrawable = drawable;
                drawable1 = topDrawable;
                if (drawable1 != null)
                    drawable1.setBounds(0, 0, iconWidth, iconHeight);
                setCompoundDrawables(null, topDrawable, null, null);
                break;
            }
            case 2: {
                rightDrawable = drawable;
                drawable1 = rightDrawable;
                if (drawable1 != null)
                    drawable1.setBounds(0, 0, iconWidth, iconHeight);
                setCompoundDrawables(null, null, rightDrawable, null);
                break;
            }
            case 3: {
                bottomDrawable = drawable;
                drawable1 = bottomDrawable;
                if (drawable1 != null)
                    drawable1.setBounds(0, 0, iconWidth, iconHeight);
                setCompoundDrawables(null, null, null, bottomDrawable);
            }
        }
    }

    public final void setDrawable(int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), drawableId);
        // An id that resolves to no drawable leaves the current icon unchanged.
        if (drawable != null) {
            setDrawable(drawable);
        }
    }

    public TextIconView(Context context) {
        super(context);
    }

    public TextIconView(@Nullable Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray;
        if (context != null) {
            typedArray = context.obtainStyledAttributes(attributeSet, com.zenvivo.tellus.R.styleable.TextIconView);
        } else {
            typedArray = null;
        }
        if (typedArray != null) {
            // Defaults are position 0, no icon, zero sizes, iconGravity -1 and no background.
            this.position = typedArray.getInteger(R.styleable.TextIconView_position, 0);
            this.icon = typedArray.getResourceId(R.styleable.TextIconView_icon, -1);
            this.iconWidth = typedArray.getDimensionPixelOffset(R.styleable.TextIconView_iconWidth, 0);
            this.iconHeight = typedArray.getDimensionPixelOffset(R.styleable.TextIconView_iconHeight, 0);
            this.iconGravity = typedArray.getInteger(R.styleable.TextIconView_iconGravity, -1);
            int background = typedArray.getResourceId(R.styleable.TextIconView_viewBackground, -1);
            if (background != -1) {
                // The background drawable is resolved with the application context, so its theme
                // attributes come from the application theme rather than this view's context.
                Context applicationContext = context.getApplicationContext();
                setBackground(AppCompatResources.getDrawable(applicationContext, background));
            }
            // Every attribute read happens before recycle, since the TypedArray cannot be used
            // after it.
            typedArray.recycle();
        }
    }
}
