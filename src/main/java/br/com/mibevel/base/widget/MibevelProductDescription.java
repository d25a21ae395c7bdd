/*
 * Shows a product's description, clipped to 150dp when its estimated height is larger, and lets
 * the user switch between clipped and full height. setDescription must be called first: it renders
 * the text, decides whether clipping and the fade gradient apply, and installs the click handler
 * on the show-more group. That handler reads the current label to choose expand or collapse. Each
 * of those swaps the label and arrow icon and animates the TextView's layout height between 150dp
 * and its measured full height.
 */
package br.com.mibevel.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Product;

@SuppressLint("ViewConstructor")
public class MibevelProductDescription extends FrameLayout {
    private TextView description;
    private TextView moreText;
    private ImageView moreIcon;
    private View gradient;
    private View moreGroup;

    public MibevelProductDescription(@NonNull Context context, boolean hideSeparator) {
        super(context);
        final View view = inflate(context, R.layout.widget_product_description, this);
        description = view.findViewById(R.id.product_description_text);
        gradient = view.findViewById(R.id.product_description_show_more_gradient);
        moreGroup = view.findViewById(R.id.product_description_show_more_container);
        moreText = view.findViewById(R.id.product_description_show_more);
        moreIcon = view.findViewById(R.id.product_description_show_more_image);

        if (hideSeparator) {
            view.findViewById(R.id.product_separator).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.product_separator).setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(final Product product) {
        // Newlines become <br> because Html.fromHtml folds plain newlines into whitespace; the
        // same converted string also feeds the height estimate below.
        String content = product.getDescription().replaceAll("\n", "<br>");
        // The fromHtml overload that takes a mode flag exists only from API 24 (N), so older
        // devices use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            description.setText(Html.fromHtml(content));
        }

        // Estimated full text height in pixels, compared with 150dp converted to pixels, for
        // example 450px on a screen of density 3.
        float h = Methods.getTextViewHeight(getContext(), content, description.getTextSize());

        int h150 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        // Long text is fixed at exactly 150dp under the gradient; short text shows in full with
        // the gradient and show-more group both hidden, so the click handler cannot be reached.
        if (h > h150) {
            ViewGroup.LayoutParams params = description.getLayoutParams();
            params.height = h150;
            description.setLayoutParams(params);
            gradient.setVisibility(VISIBLE);
        } else {
            gradient.setVisibility(GONE);
            moreGroup.setVisibility(GONE);
        }


        moreGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as the toggle state: while it reads show_more the text is
                // clipped and a click expands it; any other label means it is expanded.
                if (moreText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_more))) {
                    expand(product);
                } else {
                    collapse();
                }
            }
        });
    }

    private void expand(Product product) {
        // Measuring at the current width with a huge AT_MOST height gives the text's natural
        // height, which becomes the animation target; the start is the 150dp clip.
        description.measure(MeasureSpec.makeMeasureSpec(description.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000000, MeasureSpec.AT_MOST));
        int finalHeight = description.getMeasuredHeight();
        int initialHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        moreText.setText(getResources().getString(R.string.show_less));
        moreIcon.setImageResource(R.drawable.seta_cima);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The gradient stays during the animation and is removed only once
                // interpolatedTime reaches 1.
                if (1f <= interpolatedTime)
                    gradient.setVisibility(GONE);
                ViewGroup.LayoutParams lp = description.getLayoutParams();
                // Linear interpolation: from 300px toward 700px, t = 0.5 gives 300 - (-400 * 0.5)
                // = 500px.
                lp.height = initialHeight - (int) ((initialHeight - finalHeight) * interpolatedTime);
                description.requestLayout();
            }
        };

        // The duration in milliseconds equals the height change in dp, e.g. 400px at density 2
        // gives 200ms; Math.max keeps it at least 1 when the full height is not above the clip.
        a.setDuration(Math.max(1, (int) ((finalHeight - initialHeight) / getContext().getResources().getDisplayMetrics().density)));
        description.startAnimation(a);

        // Reports the expansion with the product's real id and name.
        ExternalApis.INSTANCE.seeMore(product.getRealId(), product.Name);
    }

    private void collapse() {
        // The full height is measured again so the shrink starts from the current text rather than
        // from a stored value.
        description.measure(MeasureSpec.makeMeasureSpec(description.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000000, MeasureSpec.AT_MOST));
        int initialHeight = description.getMeasuredHeight();
        int finalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

        // The gradient returns as collapsing starts, unlike expand, which removes it only at the
        // end.
        gradient.setVisibility(VISIBLE);
        moreText.setText(getResources().getString(R.string.show_more));
        moreIcon.setImageResource(R.drawable.seta_baixo);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams lp = description.getLayoutParams();
                lp.height = initialHeight - (int) ((initialHeight - finalHeight) * interpolatedTime);
                description.requestLayout();
            }
        };

        a.setDuration(Math.max(1, (int) ((initialHeight - finalHeight) / getContext().getResources().getDisplayMetrics().density)));
        a.start();
        description.startAnimation(a);
    }
}
