package br.com.mibevel.utils.data;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filters and sorts a list off the main thread, then hands the result to the listener on the main
 * thread. A cancelled filter reports nothing.
 */
public class AsyncFilter<T> extends AsyncTask<Void, Void, List<T>> {

    public interface Listener<T> {
        void onFilterFinished(@Nullable List<T> items);
    }

    public interface Filter<T> {
        boolean filter(T item);
    }

    private final Listener<T> listener;
    private Filter<T> filter;
    private Comparator<T> order;
    private List<T> origin;

    public AsyncFilter(Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * Without a filter every item is kept.
     */
    public void setFilter(Filter<T> filter) {
        this.filter = filter;
    }

    /**
     * Without an order the items keep the order of the origin list.
     */
    public void setOrder(Comparator<T> order) {
        this.order = order;
    }

    public List<T> getOrigin() {
        return origin;
    }

    public void setOrigin(List<T> origin) {
        this.origin = origin;
    }

    @Override
    protected List<T> doInBackground(Void... voids) {
        List<T> result = new ArrayList<>();
        if (origin == null) {
            return result;
        }

        for (T item : origin) {
            if (isCancelled()) {
                return null;
            }
            if (filter == null || filter.filter(item)) {
                result.add(item);
            }
        }

        if (order != null) {
            Collections.sort(result, order);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<T> items) {
        if (listener != null) {
            listener.onFilterFinished(items);
        }
    }
}
