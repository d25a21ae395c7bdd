/*
 * Renders one product specification as a title, an HTML value, an optional bottom separator and,
 * for type 1, a tinted button that opens the value as a URI. Images in the HTML first show a
 * placeholder LevelListDrawable. A LoadImage task per image then fetches the bitmap in the
 * background, adds it as level 1, sizes it to fit the screen width and re-sets the text so the
 * TextView lays out again. The theme is read in the constructor before init, because the button
 * tint in init uses it.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.OrderSpecification;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * custom view used to display a product's specification
 */
public class MibevelSpecification extends RelativeLayout {

    private OrderSpecification specification;
    private MibevelTheme mibevelTheme;

    public MibevelSpecification(Context context, OrderSpecification specification, boolean hideLastBorder) {
        super(context);
        this.specification = specification;
        mibevelTheme = StoreTheme.getInstance(context).getMibevelTheme();
        init(hideLastBorder);
    }

    private void init(boolean hideLastBorder) {
        TextView text;
        MibevelButton btnOpen;
        View rootView = inflate(getContext(), R.layout.widget_product_specification, this);

        btnOpen = (MibevelButton) rootView.findViewById(R.id.btn_open);
        TextView textTitle = (TextView) rootView.findViewById(R.id.widget_product_specification_title);

        // Horizontally scrolling specifications write their value into a separate text view from
        // the layout.
        if (specification.isHorizontalScroll()) {
            text = (TextView) rootView.findViewById(R.id.widget_product_specification_text_scroll);
        } else {
            text = (TextView) rootView.findViewById(R.id.widget_product_specification_text);
        }

        /* if this border is the last border, it will be hidden */
        if (hideLastBorder) {
            rootView.findViewById(R.id.product_separator).setVisibility(GONE);
        } else {
            rootView.findViewById(R.id.product_separator).setVisibility(VISIBLE);
        }

        textTitle.setText(specification.getName());

        // The anonymous image getter can only capture a final reference, so the chosen view is
        // copied here.
        final TextView finalText = text;
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                LevelListDrawable d = new LevelListDrawable();
                Drawable empty = getResources().getDrawable(R.drawable.placeholder_grid_color);
                // The placeholder is level 0 and sized to its intrinsic size, so layout reserves
                // space until the real image replaces it.
                d.addLevel(0, 0, empty);
                d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                // One background task starts for each image tag. The argument order (source,
                // drawable to update, view to refresh) is what doInBackground unpacks.
                new LoadImage().execute(source, d, finalText);

                return d;
            }
        };


        if (specification.getValue() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A space is added after each closing strong tag so that a bold label does not run
                // into the text after it.
                Spanned spanned = Html.fromHtml(specification.getValue().replaceAll("</strong>", "</strong> "), Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
                text.setText(spanned);

                // Any value containing "http", which includes https values, turns on link
                // detection.
                if (specification.getValue().contains("http") || specification.getValue().contains("https")) {
                    try {
                        String defaultScheme = specification.getValue().contains("http://") ? "http://" : "https://";
                        // Web addresses in the rendered text are matched with the platform URL
                        // pattern; an error here is only logged and no links are added.
                        Pattern pattern = Patterns.WEB_URL;
                        Linkify.addLinks(text, pattern, defaultScheme);
                    } catch (PatternSyntaxException ex) {
                        Log.e("product_specification", "product_specification_web_link_error", ex);
                    }
                }
            } else {
                // Older platforms get plain HTML rendering without the strong-tag spacing or link
                // detection.
                text.setText(Html.fromHtml(specification.getValue(), imgGetter, null));
            }

        } else {
            // A null value clears any text the view already holds.
            text.setText(null);
        }

        // Types other than 0 and 1 keep the visibilities set in the layout.
        switch (specification.getSpecificationType()) {
            case 0:
                //dont show BTN
                text.setVisibility(VISIBLE);
                btnOpen.setVisibility(GONE);
                break;

            case 1:
                //show BTN
                btnOpen.setVisibility(VISIBLE);
                /* set the theme color */
                Drawable wrappedDrawable = DrawableCompat.wrap(btnOpen.getCompoundDrawables()[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    wrappedDrawable.mutate().setTint(mibevelTheme.getButtonPrimaryColor().getFormattedColor());
                } else {
                    DrawableCompat.setTint(wrappedDrawable.mutate(), mibevelTheme.getButtonPrimaryColor().getFormattedColor());
                }

                btnOpen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw value is used as the URI to view, so type 1 values are expected
                        // to be addresses.
                        MibevelSpecification.this.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(specification.getValue())));
                    }
                });
                break;
        }
    }

    /**
     * Loads an image inside a textview containing an image tag
     */
    final class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;
        private TextView textView;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String url = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            textView = (TextView) args[2];

            /* completes urls that come without a scheme */
            if (url != null && !url.contains("http")) {
                if (url.contains("/arquivos")) {
                    url = "https://" + MibevelServiceConfig.getScope() + ".vtexcommercestable.com.br" + url;
                } else {
                    url = "https:" + url;
                }
            }

            InputStream is = null;
            try {

                is = new URL(url).openStream();
                // Any exception below falls through to return null. The stream is closed in
                // finally whether decoding succeeded or not.
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed load leaves the placeholder level in place.
            if (bitmap != null) {

                BitmapDrawable d = new BitmapDrawable(bitmap);

                // Starting from the screen density, the width is cut in steps of 0.1. For example,
                // a 400 px bitmap at density 3 is 1200 px; on a 1080 px screen the scale drops to
                // about 2.7, giving a width of about 1080.
                float scale = getContext().getResources().getDisplayMetrics().density;

                int width = getContext().getResources().getDisplayMetrics().widthPixels;
                float newWidth = bitmap.getWidth() * scale;
                float newHeight = bitmap.getHeight() * scale;

                // shrink the scale until the image fits the screen width in px
                while (newWidth > width) {
                    scale -= 0.1f;
                    newWidth = bitmap.getWidth() * scale;
                    newHeight = bitmap.getHeight() * scale;

                }

                // The loaded bitmap becomes level 1, and switching to that level hides the
                // placeholder.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, Math.round(newWidth), Math.round(newHeight));
                mDrawable.setLevel(1);
                // Setting the same text again makes the TextView measure the image spans again
                // with their new bounds.
                CharSequence t = textView.getText();
                textView.setText(t);

            }
        }
    }

}
