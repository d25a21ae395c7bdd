/*
 * Shows a section title with a themed divider and can switch its subtitle to a promotion
 * countdown. init inflates the layout, keeps references to the title, subtitle, divider and
 * promotion views, and colours the divider from the store theme (a mocked theme in the layout
 * editor). The two verify methods take the end date and then the start date. Each shifts the end
 * date, checks it against the current time and the start date, and on success shows the countdown
 * text and hides the promotion view. When a check fails, they leave the views as they were.
 */
package br.com.mibevel.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.formatter.DateFormatter;

import java.util.Calendar;
import java.util.Date;

public class MibevelTitle extends RelativeLayout {

    private TextView titleText;
    private TextView subtitleText;
    private View divisor;
    private View showPromotion;
    /**
     * Kept for inflation in init, which runs from each constructor right after super.
     */
    private Context context;

    public MibevelTitle(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MibevelTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setText(String text) {
        this.titleText.setText(text);
    }

    /**
     * Inicializa os componentes
     */
    private void init() {
        inflate(context, R.layout.widget_title_default, this);

        this.titleText = findViewById(R.id.titleText);
        this.subtitleText = findViewById(R.id.subtitleText);
        this.divisor = findViewById(R.id.widgetDivider);
        this.showPromotion = findViewById(R.id.showPromotion);

        // In edit mode the mocked theme is used, so the layout preview renders without the
        // StoreTheme singleton.
        MibevelTheme theme = (isInEditMode() ? StoreTheme.getMockedTheme() : StoreTheme.getInstance(getContext()).getMibevelTheme());

        this.divisor.setBackgroundColor(theme.getDetailColor().getFormattedColor());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void verifyEndPromotionDates(@Nullable Date Date2, @Nullable Date Date3){
        if (Date2 != null && Date3 != null) {
            Date2.setHours(Date2.getHours()-2);
            Date2 = DateFormatter.formatToTimeZone(Date2);
            DateFormatter.Diff dateDiff1 = new DateFormatter.Diff(Date2, Calendar.getInstance().getTime());
            Boolean dateDiff2 = DateFormatter.isFuture(Date3);
            DateFormatter.Diff dateDiff3 = new DateFormatter.Diff(Date2);
            if (dateDiff1.getDiff() > 0 && !dateDiff2 && dateDiff3.getDiff() > 0) {
                String dueDate = dateDiff1.format(getContext(), dateDiff1.getMaximumTimeUnit().orMaximum(DateFormatter.TimeUnit.DAYS), false);
                this.subtitleText.setText(getContext().getString(R.string.mibevel_title_count_down_time, dueDate));
                this.subtitleText.setVisibility(View.VISIBLE);
                this.showPromotion.setVisibility(View.GONE);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void verifyEndPromotionDatesRounding(@Nullable Date Date2, @Nullable Date Date3){
        if (Date2 != null && Date3 != null) {
            Date2.setHours(Date2.getHours()-2);
            Date Date4 = DateFormatter.formatToTimeZone(Date2);
            String dateDiff1 = DateFormatter.formatToRoundTime(Calendar.getInstance().getTime(), Date4);
            Boolean dateDiff2 = DateFormatter.isFuture(Date3);
            DateFormatter.Diff dateDiff3 = new DateFormatter.Diff(Date4);
            if (!dateDiff2 && dateDiff3.getDiff() > 0 && dateDiff1 != "") {
                this.subtitleText.setText(getContext().getString(R.string.mibevel_title_count_down_time, dateDiff1));
                this.subtitleText.setVisibility(View.VISIBLE);
                this.showPromotion.setVisibility(View.GONE);
            }
        }
    }

}
